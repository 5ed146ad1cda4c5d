/*
 * Downloads a URL for one app entry on the application's shared executor. It saves the response in
 * the cache directory under the hex SHA-1 of the URL. The resulting file and the entry position
 * are reported to an AppExitView. The view is held weakly, so a view that has been collected gets
 * no callback. A cancelled task deletes the file it produced.
 */
package tv.fun.master.ui.dialog;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import tv.fun.master.MasterApplication;
import tv.fun.master.util.FormatUtil;

public final class UrlCacheDownloadTask extends com.obrilor.http.HttpTask {

    private final Context appContext;

    private final WeakReference<AppExitView> listenerRef;

    private final int position;

    @Override
    protected final Object handleResponse(URLConnection connection) throws IOException {
        return getCacheFile(connection);
    }

    @Override
    protected final void onCancelled(Object fileRaw) {
        File file = (File) fileRaw;
        if (file != null) {
            file.delete();
        }
    }

    @Override
    protected final void onPostExecute(Object fileRaw) {
        File file = (File) fileRaw;
        // If the view was collected, the result is dropped and the file stays in the cache
        // directory.
        AppExitView listener = listenerRef.get();
        if (listener != null) {
            listener.onFileReady(this.position, file);
        }
    }

    public UrlCacheDownloadTask(Context context, AppExitView exitView, int appPosition) {
        // Keeps only the application context, so the task holds no Activity.
        appContext = context.getApplicationContext();
        listenerRef = new WeakReference<>(exitView);
        position = appPosition;
    }

    public final void start(String url) {
        // Both the read and the connect timeout are 60 seconds.
        super.prepare(url, com.obrilor.net.DownloadPostRequest.class).setReadTimeout(60000).setConnectTimeout(60000);
        executeOnExecutor(MasterApplication.executor, (Object[]) null);
    }

    // The response is cached under a file named after the SHA-1 of its URL.
    private File getCacheFile(URLConnection connection) throws IOException {
        File file = new File(appContext.getCacheDir(), sha1Hex(connection.getURL().toString()));
        saveTo(file.getPath());
        return file;
    }

    private static String sha1Hex(String targetUrl) {
        String fileName = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            // getBytes uses the platform default charset, so the name depends on it for non-ASCII
            // URLs. Twenty digest bytes give a 40-character hex name.
            byte[] bytes = digest.digest(targetUrl.getBytes());
            StringBuilder buf = new StringBuilder(bytes.length << 1);
            buf = (StringBuilder) FormatUtil.toHex(buf, bytes, 0, bytes.length);
            fileName = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            // Without SHA1 the name depends on the current thread, not the URL.
            fileName = "adt-" + Thread.currentThread().hashCode();
        }
        return fileName;
    }
}
