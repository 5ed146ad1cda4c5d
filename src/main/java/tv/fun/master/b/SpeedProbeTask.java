/*
 * One download probe for the speed test. It GETs the test image and reads it in 1024-byte chunks,
 * adding each read to a volatile counter that SpeedMonitor samples from the main thread. It calls
 * onProbeStarted on HTTP 200 and onProbeFailed on any throwable. It stops at end of stream, when
 * the count reaches the content length, or when cancel clears running. Stream, connection and
 * listener are released in finally whatever the outcome.
 */
package tv.fun.master.b;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import tv.fun.master.util.FileUtils;

final class SpeedProbeTask implements Runnable {

    SpeedProbeTask(SpeedProbeListener listener) {
        this.listener = listener;
    }
    
    @Override
    public final void run() {
        InputStream is = null;
        byte[] buf = new byte[0x400];
        HttpURLConnection urlConnection = null;

        try {
            URL url = new URL(testUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(500);
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Connection", "Keep-Alive");

            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                if (listener != null) {
                    listener.onProbeStarted();
                }

                is = urlConnection.getInputStream();
                // getContentLength returns -1 when the length is unknown; then the first read
                // already meets downloadedBytes >= total, and the loop ends after one chunk.
                int total = urlConnection.getContentLength();
                while (running) {
                    int read = is.read(buf);
                    if (read == -1) {
                        break;
                    }

                    downloadedBytes += read;
                    if(downloadedBytes >= total){
                    	running = false;
                    }
                }
            }

        } catch (Throwable e) {
            if (listener != null) {
                listener.onProbeFailed();
            }
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(is);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            listener = null;
        }
    }

    
    /**
     * Takes effect between reads, so a read that is already waiting finishes first.
     */
    public final void cancel() {
        running = false;
    }

    public final int getDownloadedBytes() {
        return downloadedBytes;
    }

    /**
     * Written only by the probe's own thread and read by SpeedMonitor on the main thread.
     */
    private volatile int downloadedBytes = 0;
    private volatile boolean running = true;
    private String testUrl = "http://speedtest.example/pictures/ott/img/test.png";
    private SpeedProbeListener listener;
}
