/*
 * Measures download speed by running five SpeedProbeTask downloads on the shared executor and
 * sampling their byte counts on the main thread. start registers a network-failure receiver,
 * launches the probes and schedules message 302 every 500 ms for the live speed and message 304
 * after 15 s for the average. Message 303, posted by notifyFailure when the receiver reports a
 * failure or all five probes fail, stops the test and calls onFailed. stop cancels the probes,
 * unregisters the receiver and drops pending messages. stopped is never cleared, so a stopped
 * monitor launches no probes again and a new test needs a new instance.
 */
package tv.fun.master.b;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import tv.fun.master.MasterApplication;

public final class SpeedMonitor implements Handler.Callback, SpeedProbeListener {

    public final void start(SpeedCallback callback) {
        this.callback = callback;
        if (networkReceiver == null) {
        	networkReceiver = new NetworkStateReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("network.state.changed");
            LocalBroadcastManager.getInstance(MasterApplication.getInstance()).registerReceiver(networkReceiver, filter);
        }

        // A Handler on the main looper makes handleMessage and every SpeedCallback call run on the
        // main thread.
        handler = new Handler(Looper.getMainLooper(), this);
        if (!stopped) {
        	for (int i = 0; i < 5; i++) {
        	    SpeedProbeTask speedProbeTask = new SpeedProbeTask(this);
        	    probes.add(speedProbeTask);
        	    MasterApplication.executor.execute(speedProbeTask);
        	}
        	
            handler.sendMessageDelayed(handler.obtainMessage(302), 500L);
            handler.sendMessageDelayed(handler.obtainMessage(304), 15000L);
        }
    }

    /**
     * Probe failures arrive on executor threads, so the failure is posted and handled on the main
     * thread.
     */
    final void notifyFailure() {
        handler.sendEmptyMessage(303);
    }

    public final void stop() {
        stopped = true;
        for (SpeedProbeTask task : probes) {
            if (task != null) {
                task.cancel();
            }
        }
        
        if (networkReceiver != null) {
        	LocalBroadcastManager.getInstance(MasterApplication.getInstance()).unregisterReceiver(networkReceiver);
        	networkReceiver = null;
        }
        handler.removeMessages(302);
        handler.removeMessages(304);
        handler.removeMessages(303);
    }

    /**
     * Sums the running count of every probe; the counts only grow, so the sum rises through the
     * test.
     */
    private int sumDownloadedBytes() {
        int size = 0;
        for (SpeedProbeTask task : probes) {
            if (task != null) {
                size += task.getDownloadedBytes();
            }
        }
        return size;
    }

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
        case 302: // 每0.5s上报数据
            if (!stopped) {
                if (callback != null) {
                    int newSize = sumDownloadedBytes();
                    // The byte increment since the last tick, times 1000 and divided by 512000, is
                    // that increment doubled to a per-second rate and divided by 1024. For
                    // example, 256000 bytes in one tick gives 256000*1000/512000 = 500.
                    int increment = newSize - lastBytes;
                    lastBytes = newSize;
                    int speed = (int) (((long) increment) * 1000 / 512000);
                    if (callback != null) {
                        callback.onSpeedChanged(speed);
                    }
                }
                handler.sendMessageDelayed(handler.obtainMessage(302), 500L);
            }
            break;
        case 303://测试失败Msg
        	stop();
            if (callback != null) {
                callback.onFailed();
            }
            break;
        case 304://测速完成，返回平均速度
        	stop();
            if (callback != null) {
                // Average over the time since the first probe got HTTP 200: 30720000 bytes in
                // 15000 ms gives 30720000*1000/(15000*1024) = 2000, the same unit as
                // onSpeedChanged.
                callback.onSpeedResult((int) ((((long) sumDownloadedBytes()) * 1000) / ((System.currentTimeMillis() - startTime) * 1024)));
            }
            break;
		}	
		return true;
	}

	@Override
	public void onProbeStarted() {
		// Only the first probe to connect sets the start time, so the average spans the whole time
		// any probe was downloading.
		if (startTime <= 0) {
            startTime = System.currentTimeMillis();
        }
	}

	@Override
	public void onProbeFailed() {
		int errorTimes = errorCount.incrementAndGet();
        System.out.println("onDownloadError count : " + errorTimes);
        // Each probe reports at most one failure, and equality with 5 fires once, on the fifth,
        // when all five probes have failed.
        if (errorTimes == 5) {
            notifyFailure();
        }
	}

	
	private SpeedCallback callback;

    private List<SpeedProbeTask> probes;
    private boolean stopped;
    private long startTime;
    private int lastBytes;
    private final AtomicInteger errorCount;
    private Handler handler;
    private BroadcastReceiver networkReceiver;

    public SpeedMonitor() {
        stopped = false;
        probes = new ArrayList(5);
        errorCount = new AtomicInteger(0);
    }

}
