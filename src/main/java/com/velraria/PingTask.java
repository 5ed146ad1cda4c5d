/*
 * Wraps a beacon in a RequestSender at construction. run logs the URL only while Monitor.enabled
 * is true, then fetches it through the static RequestSender.fetchUrl.
 */
package com.velraria;

import android.content.Context;
import android.util.Log;

/**
 * Runs on the monitor thread and sends one beacon.
 */
final class PingTask implements Runnable {
	private final RequestSender sender;

	PingTask(Context context, Beacon beacon) {
		this.sender = new RequestSender(context, beacon);
	}

	@Override
	public void run() {
		if (Monitor.enabled) Log.d("MZSDK:20170321", "ping " + sender.beacon.url);
		RequestSender.fetchUrl(sender.beacon.url);
	}
}
