/*
 * Runs one download-speed measurement. start registers a network receiver and calls startDownload.
 * That launches five SpeedDownloadThread instances on the shared test URL, spins until each has
 * started or finished, and then schedules a sampling task and a timeout task on a Timer. The
 * volatile flags and counters are public so that the timer tasks and the receiver, on other
 * threads, can share them. stop is the single teardown path: it stops every thread, cancels the
 * timer, unregisters the receiver and clears SpeedTestUtils.speedTestTask.
 */
package tv.fun.master.network;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.util.Timer;

import tv.fun.master.MasterApplication;

import unnamed.SpeedDownloadThread;
import unnamed.SpeedSampleTask;
import unnamed.SpeedTimeoutTask;

/**
 * One speed measurement running five parallel downloads of the test image, sampled by a timer and
 * reported through the handler as message 303.
 */
public final class SpeedTestTask
{
    /**
     * A new one is created by each successful startDownload; cancelling it in stop ends both
     * scheduled tasks.
     */
    private Timer timer;

    /**
     * Checked by startDownload on entry and on every pass of its wait loop, so a stop from another
     * thread ends the wait.
     */
    public volatile boolean stopped = false;
    /**
     * stopped is volatile like the counters, so the wait loop sees a stop set on another thread.
     */
    private volatile int status = 0;

    public volatile int sampleCount = 0;

    public volatile int lastSample = 0;

    public int result = -1;

    /**
     * Always five slots; every loop here except isFinished hard-codes 5 instead of reading the
     * length.
     */
    private SpeedDownloadThread[] downloadThreads = new SpeedDownloadThread[5];

    public Handler handler;

    /**
     * Non-null exactly while registered, so start and stop use it as the registration flag.
     */
    BroadcastReceiver networkReceiver;

    public SpeedTestTask(Handler handler)
    {
        this.handler = handler;
    }

    public final void start()
    {
        // Registers the receiver only once per task, so a repeated start() does not register it
        // twice.
        if (this.networkReceiver == null)
        {
            this.networkReceiver = new SpeedTestNetworkReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("network.state.changed");
            LocalBroadcastManager.getInstance(MasterApplication.getInstance()).registerReceiver(this.networkReceiver, filter);
        }
        // Any exception thrown by startDownload is caught here, including the IOException raised
        // when every thread finishes early.
        try
        {
            startDownload();
            return;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // arg1 4 with arg2 4 reports a failure to start, including the case where every
            // download finished before any started.
            this.handler.obtainMessage(303, 4, 4).sendToTarget();
            stop();
        }
    }

    /**
     * Idempotent: every step checks for null, and it also clears the static task reference so
     * getSpeedTestTask() returns null afterwards.
     */
    public final void stop()
    {
        // Set first so that a startDownload loop spinning on another thread leaves on its next
        // pass.
        this.stopped = true;
        for (int i = 0; i < 5; i++)
        {
            SpeedDownloadThread thread = this.downloadThreads[i];
            if (thread != null)
                SpeedDownloadThread.stopDownload(thread);
        }
        if (this.timer != null)
        {
            // cancel prevents further runs of both tasks, and purge removes the cancelled tasks
            // from the timer's queue.
            this.timer.cancel();
            this.timer.purge();
        }
        if (this.networkReceiver != null)
        {
            LocalBroadcastManager.getInstance(MasterApplication.getInstance()).unregisterReceiver(this.networkReceiver);
            this.networkReceiver = null;
        }
        SpeedTestUtils.speedTestTask = null;
    }

    public final void startDownload()
            throws IOException
    {

        // A stopped task never launches threads.
        if (this.stopped)
        {
            return;
        }
        // Threads are created even when an earlier slot already holds one; the old ones are
        // dropped without being stopped.
        for (int i = 0; i < 5; i++)
        {
            this.downloadThreads[i] = new SpeedDownloadThread(SpeedTestUtils.testImageUrl);
            this.downloadThreads[i].start();
        }
        // Start time of the measurement, or -1 when the test was stopped while waiting
        long startTime;

        boolean startedAll = false;

        // Busy-wait until every download thread has either started or finished
        while (true)
        {
            if (startedAll)
            {
                // The clock starts once the last thread has started, not when the threads were
                // created.
                startTime = System.currentTimeMillis();
                break;
            }
            // A stop during the wait sets startTime to -1, and no timer task is scheduled then.
            if (this.stopped)
            {
                // stop runs again here so that threads created after an earlier stop are stopped
                // too.
                stop();
                startTime = -1L;
                break;
            }
            // Reset on every pass; it stays true only if all five threads report done.
            boolean allBad = true;

            // startedAll becomes true only if every thread is either done or started; one still
            // pending keeps the loop spinning.
            for (int k = 0; ; k++)
            {
                if (k >= 5)
                {
                    startedAll = true;
                    break;
                }
                if ((!SpeedDownloadThread.isDone(this.downloadThreads[k])) && (!SpeedDownloadThread.isStarted(this.downloadThreads[k])))
                {
                    startedAll = false;
                    break;
                }
            }

            // Trace with all five threads already done: the first loop finds no pending thread and
            // sets startedAll to true, this loop leaves allBad true, and the throw below fires
            // before the next pass could break.
            for (int k = 0; k < 5; k++)
            {
                if (!SpeedDownloadThread.isDone(this.downloadThreads[k]))
                {
                    allBad = false;
                    break;
                }
            }

            // If all five finished in the same pass, the measurement cannot be taken and start()
            // handles the exception.
            if (allBad)
            {
                throw new IOException("all download thread are bad");
            }
        }
        // Only the stopped branch sets -1, so here it means the test was stopped.
        if (startTime == -1L)
        {
            return;
        }

        // A Timer runs its tasks on one thread, so a slow sample pushes back the next sample and
        // the timeout.
        this.timer = new Timer();
        // The timeout fires 15000 ms after scheduling; the samples run at once and every 500 ms,
        // about 30 samples before it.
        this.timer.schedule(new SpeedTimeoutTask(this, startTime), 15000L);
        this.timer.schedule(new SpeedSampleTask(this), 0L, 500L);
    }

    public boolean isFinished()
    {
        // Null slots count as done, so a task that never started downloads reports finished.
        for (int i = 0; i < this.downloadThreads.length; i++)
        {
            // A single live, unfinished thread makes the answer false.
            if (this.downloadThreads[i] != null && !SpeedDownloadThread.isDone(this.downloadThreads[i]))
                return false;
        }
        return true;
    }

    /**
     * Each thread's count is read once without locking, so the sum is a snapshot. Null slots add
     * nothing.
     */
    public int getDownloadedBytes()
    {
        // Summed in an int, so the total wraps past about 2 GB across the five threads.
        int total = 0;
        for (int j = 0; j < 5; j++)
            if (this.downloadThreads[j] != null)
                total += SpeedDownloadThread.getDownloadedBytes(this.downloadThreads[j]);
        return total;
    }
}
