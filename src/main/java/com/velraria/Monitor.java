/*
 * Wraps the URL in a Beacon and posts a PingTask with it to one lazily started HandlerThread
 * shared by all calls, so reports run in order off the caller's thread.
 */
package com.velraria;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

public class Monitor {
	private static HandlerThread handlerThread = null;
	private static Handler handler = null;
	public static boolean enabled = true;
	
	public static void report(Context context, String url) {
		Beacon beacon = new Beacon(url);
		synchronized (Monitor.class) {
			if (handlerThread == null ) {
				handlerThread = new HandlerThread("MZTVMonitor");
				handlerThread.start();
				handler = new Handler(handlerThread.getLooper());
			}
		}
		handler.post(new PingTask(context, beacon));
	}

}
