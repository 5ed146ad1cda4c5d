/*
 * Measures download speed by running five HttpDownloadThread downloads of one fixed URL at once
 * and adding up their byte counts. SpeedTestUtils holds the current SpeedTestTask in a static
 * field, which start sets and cancel clears. A task registers a local network-state receiver,
 * starts the threads, and busy-waits in waitForReady until they are downloading. It then schedules
 * a progress task every 500 ms and a finish task after 15 s on one Timer. Failures and stops are
 * reported to the caller's Handler as message 303 with differing arguments.
 */
package tv.fun.master.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import tv.fun.master.MasterApplication;

import unnamed.HttpDownloadThread;
import unnamed.SpeedTestFinishTask;
import unnamed.SpeedTestProgressTask;

public final class SpeedTestUtils
{
    static String testUrl = "http://img.cdn.example/pictures/ott/img/test.png";
    static SpeedTestTask speedTestTask = null;


    public static SpeedTestTask getSpeedTestTask()
    {
        return speedTestTask;
    }

    /**
     * Runs start on the calling thread, so this call blocks until waitForReady returns or throws.
     */
    public static void start(Handler handler)
    {
        (SpeedTestUtils.speedTestTask = new SpeedTestTask(handler)).start();

    }

    public static void stop()
    {

        if(speedTestTask!=null){
            // The task is held locally because cancel sets the static field to null.
            SpeedTestTask task = speedTestTask;
            task.cancelled = true;
            task.handler.obtainMessage(303, 3,0).sendToTarget();
            task.cancel();
        }
    }

    public static final class SpeedTestTask
    {
        /**
         * Volatile because stop and the network receiver set it from other threads while
         * waitForReady polls it in a loop.
         */
        public volatile boolean cancelled = false;
        /**
         * Holds WeakReferences to the download threads, and every reader skips a cleared reference
         * or treats it as a finished thread.
         */
        private List threads = new ArrayList(5);
        private volatile int status = 0;
        public Handler handler;
        public volatile int progress = 0;
        public volatile int downloadedBytes = 0;
        public int speedValue = -1;
        private Timer timer;
        BroadcastReceiver networkReceiver;

        public SpeedTestTask(Handler handler){
            this.handler = handler;
        }


        public final void start()
        {
            // Registers at most once per task; cancel unregisters the receiver and nulls the
            // field.
            if (this.networkReceiver == null)
            {
                this.networkReceiver = new NetworkLocalBroadcastReceiver(this);
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("network.state.changed");
                LocalBroadcastManager.getInstance(MasterApplication.getContext()).registerReceiver(this.networkReceiver, intentFilter);
            }

            try
            {
                this.startDownloading();
            }
            catch (Exception e)
            {
                // Any failure, including the IOException thrown when every live thread has
                // stopped, posts message 303 with arg1 4 and arg2 4 and then tears the task down.
                e.printStackTrace();
                this.handler.obtainMessage(303, 4,4).sendToTarget();
                this.cancel();
            }
        }

        public final void startDownloading() throws IOException
        {
            // A task cancelled before this point starts no threads.
            if(cancelled){
                return;
            }
            for (int i = 0; i < 5; ++i)
            {
                WeakReference weakReference = new WeakReference(new HttpDownloadThread(SpeedTestUtils.testUrl));
                this.threads.add(weakReference);
                ((HttpDownloadThread) weakReference.get()).start();
            }


            // If waitForReady returned -1 after cancelling, no timer is scheduled.
            long startTime = this.waitForReady();
            if (startTime == -1L)
            {
                return;
            }
            this.timer = new Timer();
            // The finish task gets the moment waitForReady saw the threads ready, so the 15000 ms
            // window starts after connection setup, not at thread launch. The progress task runs
            // at once and then every 500 ms, and both share the Timer that cancel stops.
            this.timer.schedule(new SpeedTestFinishTask(this, startTime), 15000);
            this.timer.schedule(new SpeedTestProgressTask(this), 0, 500);
        }

        public boolean isAllThreadsFinished()
        {
            // Starts true, so an empty list counts as finished; the first live thread that is not
            // stopped ends the scan with false.
            boolean finished = true;

            for (int i = 0; i < this.threads.size(); ++i)
            {
                WeakReference weakReference = (WeakReference) this.threads.get(i);
                if ((weakReference.get() == null) || (HttpDownloadThread.isStopped((HttpDownloadThread) weakReference.get()) != false))
                {
                    continue;
                }

                finished = false;
                break;
            }

            return finished;
        }

        /**
         * Busy-waits until the download threads are running (or one has been
         * downloading for more than a second) and returns the start time,
         * or -1 if the task was cancelled.
         *
         * @throws IOException if every download thread has stopped
         */
        private long waitForReady() throws IOException{

            // Elapsed time is measured from entering this method, not from thread creation.
            long startTime = System.currentTimeMillis();
            boolean ready = false;
            boolean allBad = false;
            while (ready == false)
            {
                if (cancelled)
                {
                    cancel();
                    return -1L;
                }
                int i;
                // Each pass assumes ready and lets the scan disprove it. Trace: at 1.2 s with
                // thread 0 still connecting and thread 1 downloading, thread 0 sets ready false,
                // then thread 1 passes the over-one-second check and sets it true, ending the
                // wait; before 1 s the same state keeps looping.
                ready = true;
                for (i = 0; i < threads.size(); ++i)
                {
                    HttpDownloadThread thread = ((HttpDownloadThread)((WeakReference)threads.get(i)).get());
                    // One live thread that is neither stopped nor downloading yet keeps the loop
                    // waiting, unless after one second a later thread is downloading.
                    if (thread != null && !HttpDownloadThread.isStopped(thread) && !HttpDownloadThread.isDownloading(thread))
                    {
                        ready = false;
                        continue;
                    }
                    if (System.currentTimeMillis() - startTime > 1000L && thread != null && HttpDownloadThread.isDownloading(thread))
                    {
                        ready = true;
                        break;
                    }
                }
                // allBad ends true only if at least one reference is live and every live thread is
                // stopped; cleared references leave it unchanged.
                allBad = false;
                for (i = 0; i < threads.size(); ++i)
                {
                    WeakReference weakReference = (WeakReference)threads.get(i);
                    if (weakReference.get() != null)
                    {
                        if (!HttpDownloadThread.isStopped((HttpDownloadThread)weakReference.get()))
                        {
                            allBad = false;
                            break;
                        }
                        allBad = true;
                    }
                }

                if (allBad)
                {
                    throw new IOException("all download thread are bad");
                }
            }
            // Returns the time readiness was seen, not startTime, so the timed window excludes the
            // wait.
            return System.currentTimeMillis();
        }

        public int getDownloadedBytes()
        {
            // Sums the counts of threads still referenced into an int; a thread whose reference
            // was cleared adds nothing.
            int total = 0;
            for (int j = 0; j < threads.size(); ++j)
            {
                WeakReference weakReference = (WeakReference) threads.get(j);
                if (weakReference.get() != null)
                {
                    total += HttpDownloadThread.getDownloadedBytes((HttpDownloadThread) weakReference.get());
                }
            }

            return total;
        }

        public final void cancel()
        {
            // Set first so a waitForReady loop on another thread returns at its next check.
            cancelled = true;

            if (threads != null)
            {
                if (!threads.isEmpty())
                {

                    for (int i = 0; i < threads.size(); i++)
                    {
                        WeakReference thread = (WeakReference) threads.get(i);
                        if (thread != null)
                        {
                            HttpDownloadThread httpDownloadThread = (HttpDownloadThread) thread.get();
                            if (httpDownloadThread != null)
                            {
                                HttpDownloadThread.stop(httpDownloadThread);
                            }
                        }
                    }
                }
            }
            // timer is still null if cancel runs before waitForReady succeeds; otherwise
            // cancelling it stops both scheduled tasks.
            if(timer!=null){
                timer.cancel();
                timer.purge();
            }
            if(networkReceiver!=null){
                LocalBroadcastManager.getInstance(MasterApplication.getContext()).unregisterReceiver(networkReceiver);
                networkReceiver = null;
            }
            // Cleared so getSpeedTestTask returns null until the next start.
            speedTestTask = null;
        }

        static final class NetworkLocalBroadcastReceiver extends BroadcastReceiver {
            private SpeedTestTask task;

            private NetworkLocalBroadcastReceiver(SpeedTestTask task) {
                this.task = task;
            }

            @Override
            public final void onReceive(Context context, Intent intent) {
                // Acts only when the network_state extra is 2, and a missing extra reads as 0 and
                // is ignored. It then posts message 303 with arg1 4 and arg2 1 and cancels the
                // task.
                if ("network.state.changed".equals(intent.getAction()) && 2 == intent.getIntExtra("network_state", 0)) {
                    task.handler.obtainMessage(303, 4,1).sendToTarget();
                    task.cancel();
                }


            }
        }
    }


}
