/*
 * Keeps one shared speed-test task in a static field. start replaces that field with a new task
 * bound to the given handler and starts it. stop flags the current task as stopped, sends message
 * 303 (arg1 3) to its handler, and then stops it.
 */
package tv.fun.master.network;

import android.os.Handler;

public final class SpeedTestUtils
{
    static String testImageUrl = "http://img.example/pictures/ott/img/test.png";

    static SpeedTestTask speedTestTask = null;

    public static SpeedTestTask getSpeedTestTask()
    {
        return speedTestTask;
    }

    public static void start(Handler handler)
    {
        speedTestTask = new SpeedTestTask(handler);
        speedTestTask.start();
    }

    public static void stop()
    {
        if (speedTestTask != null)
        {
            SpeedTestTask task = speedTestTask;
            task.stopped = true;
            task.handler.obtainMessage(303, 3, 0).sendToTarget();
            task.stop();
        }
    }
}
