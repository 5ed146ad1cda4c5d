/*
 * Background task that returns the path of an update APK at savePath. It reuses an existing file
 * when its MD5 matches UpdateInfo.md5 and otherwise downloads the file again. The path is returned
 * only when the file on disk passes the MD5 check after the work; every failure gives null.
 * Progress is published as an integer percent after each read of up to 4 KB. cancelDownload both
 * stops the read loop through a volatile flag and cancels the AsyncTask.
 */
package tv.fun.master.c;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import tv.fun.master.bean.UpdateInfo;
import tv.fun.master.util.CryptUtil;
import tv.fun.master.util.FileUtils;

public class DownloadTask extends AsyncTask {

    private static final String TAG = DownloadTask.class.getSimpleName();

    private String downloadUrl = ""; // 下载文件路径
    private String savePath = ""; // 文件保存路径
    private String md5 = ""; // 待下载文件的md5
    /**
     * Volatile because it is set from the UI thread and read in the background download loop.
     */
    private volatile boolean cancelled = false;
    protected final UpdateInfo updateInfo;

    public DownloadTask(String savePath, UpdateInfo updateInfo) {
        downloadUrl = updateInfo.apkUrl;
        this.savePath = savePath;
        this.md5 = updateInfo.md5;
        this.updateInfo = updateInfo;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        String apkFile = getOrDownloadFile();
        return (apkFile);
    }

    private String getOrDownloadFile() {
        Log.d(TAG, "AppUpdateDownloadTask doInBackground ------------------------------------");
        File file = new File(savePath);
        String apkPath = null;
        // A complete, matching file from an earlier run skips the network entirely.
        if (file.exists() && verifyMd5(file)) {
            apkPath = file.getAbsolutePath();
        } else {
            try {
                // A mismatched file is discarded and an empty one created; if the download then
                // fails, the empty file fails the length check in verifyMd5 and null is returned.
                file.delete();
                file.createNewFile();
                downloadTo(file);
                // Verifying again catches truncated or cancelled downloads, because downloadTo
                // swallows its errors and returns normally.
                if (file.exists() && verifyMd5(file)) {
                    apkPath = file.getAbsolutePath();
                }//if
            } catch (IOException e) {
                e.printStackTrace();
            }//try
        }//if
        return apkPath;
    }


    private boolean verifyMd5(File file) {
        boolean md5Equal = false;
        // Missing, non-regular or empty files are rejected before any hashing.
        if (!file.isFile() || file.length() <= 0) {
            return md5Equal;
        }
        String fileMd5 = CryptUtil.fileMd5(file);
        Log.d(TAG, "count md5" + fileMd5 + " http md5:" + md5);
        try {
            // The comparison ignores case, so upper- and lower-case hex digests match.
            if (md5.equalsIgnoreCase(fileMd5)) {
                md5Equal = true;
            }//if
        } catch (Throwable e) {
            e.printStackTrace();
        }//try
        return md5Equal;
    }


    private void downloadTo(File file) {
        InputStream inputStream = null;
        FileOutputStream fos = null;
        try {
            URL downUrl = new URL(downloadUrl);
            URLConnection connection = downUrl.openConnection();
            // 10s连接超时
            connection.setConnectTimeout(10 * 1000);
            // The read timeout of 15 s applies in addition to the 10 s connect limit.
            connection.setReadTimeout(15 * 1000);
            connection.connect();
            inputStream = connection.getInputStream();
            // -1 when the server sends no length (chunked): the file is still read to its end
            int length = connection.getContentLength();
            if (inputStream == null) {
                return;
            }//if

            fos = new FileOutputStream(file);
            byte[] bytes = new byte[4096];// 缓冲区
            int len, total = 0, alreadyDown = 0;
            while ((len = inputStream.read(bytes)) != -1) {
                // Checked after each read, so cancelling stops within one buffer and leaves a
                // partial file that later fails the MD5 check.
                if (cancelled) {
                    break;
                }//if
                fos.write(bytes, 0, len);
                alreadyDown += len;
                total = alreadyDown;
                // Example: 409,600 of 1,024,000 bytes gives 0.4, which is published as 40.
                float percent = (float) total / length;
                Integer p = (int) (percent * 100.0);
                publishProgress(new Integer[] { p });
            }//while
        } catch (Throwable e) {
            e.printStackTrace();
        }//try
        finally {
            // Both streams are closed on every path, including the early return and any exception.
            FileUtils.closeQuietly(inputStream);
            FileUtils.closeQuietly(fos);
        }//finally
    }

    public final void cancelDownload() {
        this.cancelled = true;
        // cancel(true) asks for the worker thread to be interrupted; the flag covers reads that
        // still return normally.
        super.cancel(true);
    }

}
