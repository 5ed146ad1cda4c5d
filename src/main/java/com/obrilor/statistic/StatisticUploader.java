/*
 * Sends stored statistic rows to the report server as HTTP GET requests, one per row. The path
 * comes from service and func, the query from the stored data plus ctime, sid, rom_ver and mac;
 * rows answered with 200 are deleted, all others stay for the next pass.
 */
package com.obrilor.statistic;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URI;
import java.net.URL;
import java.util.UUID;

public final class StatisticUploader {

	/**
	 * Looks up "<package>.id" in system settings, then in "ident.xml" preferences, and otherwise
	 * creates a 32-hex-char UUID without dashes, stored in settings or in preferences when that
	 * write returns false or throws.
	 */
	private static String getSessionId(final Context context) {
		ContentResolver cr = context.getContentResolver();
		String sid = null;
		String key = context.getPackageName() + '.' + "id";
		try {
			sid = Settings.System.getString(cr, key);
		} catch (Exception e) {
		}
		if (TextUtils.isEmpty(sid)) {
			SharedPreferences sp = context.getSharedPreferences("ident.xml", Context.MODE_PRIVATE);
			sid = sp.getString(key, null);
			if (TextUtils.isEmpty(sid)) {
				try {
					sid = UUID.randomUUID().toString().replace("-", "");
					if (!Settings.System.putString(cr, key, sid)) {
						sp.edit().putString(key, sid).apply();
					}
				} catch (Exception e) {
					sp.edit().putString(key, sid).apply();
				}
			}
		}
		Log.d("StatisticService", "sid = " + sid);
		return sid;
	}

	private static void closeConnection(final HttpURLConnection connection) {
		if (connection != null) {
			connection.disconnect();
		}
	}

	static void appendParam(final StringBuilder builder, final String key, final Object value) {
		// Null values become empty and every pair ends in '&', e.g. ("a", 3) adds "a=3&", so
		// further params can follow directly.
		builder.append(key).append('=').append(value == null ? "" : value).append('&');
	}

	public static void uploadPending(final Context context, final SQLiteDatabase database) {
		Cursor cursor = database.rawQuery("SELECT * FROM statistics", null);
		if (cursor.getCount() > 0) {
			// The MAC is tried from eth0, then wlan0, then the Wi-Fi connection info, taking the
			// first non-empty one.
			String address = getMacAddress("eth0");
			if (TextUtils.isEmpty(address)) {
				address = getMacAddress("wlan0");
				if (TextUtils.isEmpty(address)) {
					WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					address = (wifiInfo == null ? "" : wifiInfo.getMacAddress());
				}
			}
			String sessionId = getSessionId(context);
			HttpURLConnection connection = null;
			String url;
			StringBuilder path;
			StringBuilder param = null;
			long date;
			while (cursor.moveToNext()) {
				try {
					path = new StringBuilder(32);
					// SELECT * follows the table's column order: 0 _date, 1 service, 2 func, 3
					// _data; the stored _data already ends in '&'.
					path.append('/').append(cursor.getString(1)).append('/').append(cursor.getString(2));
					param = new StringBuilder(cursor.getString(3));
					date = cursor.getLong(0);

					appendParam(param, "ctime", date);
					appendParam(param, "sid", sessionId);
					appendParam(param, "rom_ver", Build.VERSION.SDK_INT);
					// mac is appended last without appendParam, so the query has no trailing '&'.
					param.append("mac=").append(address);
					url = new URI("http", "reports.example", path.toString(), param.toString(), null).toASCIIString();
					connection = (HttpURLConnection) new URL(url).openConnection();
					// Redirects are not followed, so a 3xx response is not 200 and the row is
					// kept.
					connection.setInstanceFollowRedirects(false);
					connection.setReadTimeout(60 * 1000);
					connection.setConnectTimeout(60 * 1000);
					connection.connect();
					int code = connection.getResponseCode();
					Log.d("StatisticService", "report statistic status code = " + code);
					if (code == 200) {
						// _date is the primary key, so this removes exactly the row just sent.
						database.delete("statistics", "_date = " + date, null);
					}
				} catch (Exception e) {
					Log.e("StatisticService", "report statistics error", e);
				} finally {
					closeConnection(connection);
					connection = null;
				}
			}
		}
		cursor.close();
	}

	public static String getMacAddress(final String name) {
		String mac = "";
		try {
			NetworkInterface ni = NetworkInterface.getByName(name);
			if (ni != null) {
				byte[] address = ni.getHardwareAddress();
				if (address != null) {
					// %02x on a byte prints its unsigned value, e.g. (byte) 0xAB gives "ab"; the
					// result stays "" when the interface is missing, has no address, or the lookup
					// throws.
					mac = String.format("%02x:%02x:%02x:%02x:%02x:%02x", address[0], address[1], address[2], address[3], address[4], address[5]);
				}
			}
		} catch (Exception e) {
		}
		Log.i("StatisticService", "mac = " + mac);
		return mac;
	}
}
