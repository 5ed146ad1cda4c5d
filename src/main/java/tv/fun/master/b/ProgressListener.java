package tv.fun.master.b;

/**
 * Progress and state callbacks for a cleaning run.
 */
public interface ProgressListener {
	void onItem(String cleaningItem);

	void onStart();

	void onTotal(long totalSize);

	void onProgress(long progress, int total);
	
	/**
     * 清理暂停状态回调
     */
	void onPause();
	
	/**
     * 清理恢复状态回调
     */
	void onResume2();

	/**
     * 清理取消状态回调
     */
	void onCancel();

	/**
     * 清理失败状态回调
     */
	void onError();

	/**
     * 清理完成状态回调
     */
	void onFinish();

}
