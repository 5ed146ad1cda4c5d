/*
 * Posts a JSON body through DownloadPostRequest with 15-second connect and read timeouts,
 * buffering the response in memory.
 */
package tv.fun.master.util;

import com.obrilor.net.DownloadPostRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

public final class HttpUtils {

    /**
     * Sends jsonBody to api
     *
     * @return Json String result on HTTP 200, else null
     */
    public static String postJson(String api, String jsonBody) throws IOException{
        DownloadPostRequest request = new DownloadPostRequest(api);
        if (jsonBody != null) {
            request.setBody(jsonBody);
        }

        String responseStr = null;
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        /* 设置自定义超时时间 */
        int ret = request.setContentType("application/json").setAccept("application/json")
                .setConnectTimeout(15000).setReadTimeout(15000).downloadTo(os);

        // Any status other than 200 gives null, and an IOException from the request reaches the
        // caller; the body is decoded with the platform default charset.
        if (HttpURLConnection.HTTP_OK == ret) {
            responseStr = os.toString();
        }

        return responseStr;
    }
}
