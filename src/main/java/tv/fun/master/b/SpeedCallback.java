package tv.fun.master.b;

/**
 * Results of a speed test, delivered on the main thread.
 */
public interface SpeedCallback {

    /**
     * 测速过程中的实时速度
     * 
     * @param speed
     *            当前数据
     */
    void onSpeedChanged(int speed);

    /**
     * 测速结束回调，回调求出的平均速度
     * 
     * @param avgSpeed
     *            速度
     */
    void onSpeedResult(int avgSpeed);

    /**
     * 测速异常
     */
    void onFailed();

}
