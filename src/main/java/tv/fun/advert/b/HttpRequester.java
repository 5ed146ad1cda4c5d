/*
 * Performs blocking HTTP GET requests and returns the response body as one string, or null on
 * failure. requestGet retries once when the attempt in doGetRequest ends in an IOException, which
 * doGetRequest signals by returning a marker string.
 */
package tv.fun.advert.b;

import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class HttpRequester {

    public static String requestGet(String strUrl) {
        String ret = null;
        // At most two attempts are made. A timeout on the first, for example, triggers one more
        // try, while a malformed URL or any other error returns null at once without retrying.
        for (int i = 0; i < 2; ++i) {
            ret = doGetRequest(strUrl);
            if ("IOException".equals(ret)) {
                Log.d("Advert", "requestByGet i:     " + i);
            } else {
                break;
            }
        }
        // the retry marker is no answer: callers would cache it as the config
        return "IOException".equals(ret) ? null : ret;
    }

    /**
     * Returns the body, the IOException marker, or null for any other failure.
     */
    private static String doGetRequest(String url) {
        Log.d("Advert", "doInBackground Request url:     " + url);
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // identity asks the server for an uncompressed body, since the stream is read as plain
            // text.
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.setRequestProperty("connection", "Keep-Alive");
            StringBuilder builder = new StringBuilder();
            String userAgent = "ExampleTV/" + Build.VERSION.INCREMENTAL;
            // The user agent has the form name/incremental (android/release; ftv; model), with
            // spaces removed from the model.
            userAgent = builder.append(userAgent).append(" (").append("android" + "/" + Build.VERSION.RELEASE)
                    .append("; ").append("ftv").append("; ").append(Build.MODEL.replaceAll(" ", "")).append(")").toString();
            conn.setRequestProperty("User-agent", userAgent);
            // Connect and read each time out after 5000 ms; a timeout raises an IOException and so
            // counts as retryable.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            is = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuffer data = new StringBuffer();
            String line = null;
            // Lines are joined without separators, so line breaks in the body are dropped; bytes
            // are decoded with the platform default charset.
            while ((line = reader.readLine()) != null) {
                data.append(line);
            }
            is.close();
            Log.d("Advert", "Requst success，data is:" + data.toString());
            return data.toString();

        } catch (MalformedURLException e) {
            Log.e("Advert", "Request url MalformedURLException.");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("Advert", "Request IOException.");
            e.printStackTrace();
            return "IOException";
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // also releases the socket and its stream when the request failed
            if (conn != null) {
                conn.disconnect();
            }
        }

        return null;
    }
    
    
}
