/*
 * Pairs an application context with a beacon and offers a one-shot HTTP request helper.
 */
package com.velraria;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;

final class RequestSender {
	Context context;
	Beacon beacon;

	public RequestSender(Context context, Beacon beacon) {
		this.context = context.getApplicationContext();
		this.beacon = beacon;
	}

	/**
	 * Sends a GET with caching off and 5-second connect and read timeouts, reads only the status
	 * code and ignores the body. A null URL does nothing, errors are printed and swallowed, and
	 * any opened connection is disconnected.
	 */
	static void fetchUrl(String url) {
		if (url != null) {
			HttpURLConnection connection = null;
			try {
				URL u = new URL(url);
				// setFollowRedirects is static, so it changes the default for every
				// HttpURLConnection in the process.
				HttpURLConnection.setFollowRedirects(true);
				connection = (HttpURLConnection) u.openConnection();
				if (connection == null) {
					return;
				}
				connection.setDefaultUseCaches(false);
				connection.setUseCaches(false);
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(5000);
				connection.connect();
				connection.getResponseCode();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
	}
}
