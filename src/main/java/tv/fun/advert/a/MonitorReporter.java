/*
 * Sends one exposure monitor URL, choosing how to send it by provider name. Two provider values go
 * through the cn.a.a.a.a.a.a call together with an mma config address, which getMmaConfig reads
 * from the stored advert config. A third value goes through Monitor.report, with a direct
 * connection as fallback. Any other provider gets a plain GET through HttpRequester. The singleton
 * keeps the first Context it is given.
 */
package tv.fun.advert.a;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velraria.Monitor;

import java.net.HttpURLConnection;
import java.net.URL;

import tv.fun.advert.b.HttpRequester;
import tv.fun.advert.c.AdvertPreferences;

public class MonitorReporter {
    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile MonitorReporter instance = null;
    private Context context = null;
    /**
     * Starts empty so getMmaConfig looks in preferences until a non-empty value has been read.
     */
    private String cachedMmaConfig = "";

    private MonitorReporter(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is kept; contexts passed later are ignored.
     */
    public static MonitorReporter getInstance(Context context) {
        if (instance == null) {
            synchronized (MonitorReporter.class) {
                if (instance == null) {
                    instance = new MonitorReporter(context);
                }
            }
        }
        return instance;
    }

    public final void sendMonitor(String url, String provider) {
        // provider must be non-null; reportViewMonitors only passes non-empty values.
        if (provider.equals("admaster") || provider.equals("miaozhen"))
        {
            Log.d("Advert", "Request by admaster sdk!");
            Log.d("Advert", "sendExposeMsg");
            String mmaUrl = getMmaConfig();
            if (TextUtils.isEmpty(mmaUrl)) {
                // Without a stored mma_config, a built-in address is used.
                mmaUrl = "http://neirong.advert.example/home/app/sdkconfig.xml";
            }
            if (mmaUrl != null) {
                Log.d("Advert", "sendExposeMsg1");
                Context applicationContext = context.getApplicationContext();
                cn.a.a.a.a.a.a.a(applicationContext).a(applicationContext, mmaUrl, url);
            }
        } else if (provider.equals("yummiaozhen")) {
            Log.d("Advert", "Request by yun miaozhen sdk tv 1.1!");
            HttpURLConnection connection = null;
            try {
                Monitor.report(this.context.getApplicationContext(), url);
            } catch (Exception e) {
                Log.e("Advert", "unhandled exception happened");
                try {
                    // If Monitor.report throws, the URL is still hit once by connecting directly;
                    // the response is not read.
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    if (connection != null) {
                        connection.setUseCaches(false);
                        connection.setInstanceFollowRedirects(true);
                        connection.connect();
                    }
                } catch (Exception ee) {
                    Log.e("Advert", ee.toString());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        } else {
            // The response body is ignored.
            HttpRequester.requestGet(url);
        }
    }

    /**
     * Returns the memoized value; otherwise it parses advert_config, which AdvertManager stores
     * after a successful config request. Returns null when nothing has been stored yet.
     */
    private String getMmaConfig() {
        if (!TextUtils.isEmpty(cachedMmaConfig)) {
            return cachedMmaConfig;
        }

        String config = AdvertPreferences.getInstance(context).getString("advert_config");
        if (TextUtils.isEmpty(config)) {
            return null;
        }

        try {
            JSONObject jsonObject = JSON.parseObject(config);
            this.cachedMmaConfig = jsonObject.getString("mma_config");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this.cachedMmaConfig;
    }
}
