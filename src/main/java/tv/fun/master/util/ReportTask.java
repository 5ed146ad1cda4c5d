/*
 * Sends one statistics URL in the background and records the outcome as an analytics event. The
 * first parameter must be the URL string and the second a Context. Up to three attempts are made,
 * with a one-second pause after each failure, and the first HTTP 200 ends the loop. The event is
 * then reportSuccess, or reportFail if every attempt failed.
 */
package tv.fun.master.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obrilor.net.DownloadPostRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;

final class ReportTask extends AsyncTask<Object, Void, Void> {
    @Override
    protected Void doInBackground(Object... params) {
        String url = (String) params[0];
        Context context = (Context) params[1];

        boolean result = false;
        final int MAX_TRY_COUNT = 3;
        for (int i = 0; i < MAX_TRY_COUNT; i++) {
            // Reset on each attempt. It stays null on a non-200 status or an exception, and null
            // marks the attempt as failed.
            byte[] data = null;
            try {
                DownloadPostRequest conn = new DownloadPostRequest(url);
                ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
                int status = conn.setContentType("application/json").
                        setAccept("application/json").setReadTimeout(15000).setConnectTimeout(15000).
                        downloadTo(dataStream);
                switch (status) {
                    case HttpURLConnection.HTTP_OK:
                        // Only a body's presence is checked, not its content. An empty 200
                        // response still gives a non-null array and counts as success.
                        data = dataStream.toByteArray();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Log.e(StatReporter.TAG, "http connect failed", e);
            }

            if (data != null) {
                result = true;
                Log.d(StatReporter.TAG, "report success");
                break;
            } else {
                Log.d(StatReporter.TAG, "report failed");
                try {
                    // The pause also follows the third failure, just before the loop ends.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        MobclickAgent.onEvent(
                context.getApplicationContext(),
                result ? "reportSuccess" : "reportFail");

        return null;
    }
}
