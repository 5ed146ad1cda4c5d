/*
 * Offers to download or install a store APK whose URL and MD5 arrive as intent extras. onCreate
 * checks whether the cached file at getApkPath already matches that MD5 and, if so, labels the
 * button for install. Click and focus handling go to listener objects that are given this
 * activity. A delayed runnable redraws the button through createButtonBackground, which moves the
 * highlight band one step per call using the shared shimmerOffset and buttonRadius fields.
 * onResume closes the screen once the store package is installed, and the back key cancels a
 * download task that is still running.
 */
package tv.fun.master.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ProgressBar;

import com.umeng.analytics.MobclickAgent;

import java.io.File;

import tv.fun.master.MasterApplication;
import tv.fun.master.R;
import tv.fun.master.bean.UpdateInfo;
import tv.fun.master.c.DownloadTask;
import tv.fun.master.ui.view.GradientDirection;
import tv.fun.master.ui.view.ShimmerDrawable;
import tv.fun.master.util.FileUtils;
import tv.fun.master.util.PackageUtils;

public final class AppStoreDownloadActivity extends BaseActivity {

    /**
     * Stays null unless a download task is assigned; the back key cancels it only when it is
     * non-null and not already cancelled.
     */
    DownloadTask downloadTask = null;

    /**
     * Receives the download URL and the expected MD5 from the intent in onCreate.
     */
    final UpdateInfo storeApk = new UpdateInfo();

    ProgressBar progressBar;

    Button downloadButton;

    Handler handler = new Handler();

    private Runnable animationTask;

    /**
     * Static, so it is shared by every instance; each onCreate resets it to false.
     */
    public static boolean downloadStarted = false;

    /**
     * Left edge of the highlight band as a fraction of the button width; it moves from -1 toward 1
     * in steps of 0.04 and then wraps back to -1.
     */
    float shimmerOffset;
    /**
     * Corner radius in pixels, read from a dimension in onCreate before the first redraw uses it.
     */
    float buttonRadius;

    /**
     * Returns the value it stores, so a caller can reset the band and use -1 in the same
     * expression.
     */
    static float resetShimmerOffset(AppStoreDownloadActivity activity) {
        activity.shimmerOffset = -1.0F;
        return -1.0F;
    }

    // Builds the button background; each call moves the highlight band one step across the button
    static ShimmerDrawable createButtonBackground(AppStoreDownloadActivity activity, boolean showShimmer,
                                                  boolean focused) {
        ShimmerDrawable drawable;
        if (showShimmer) {
            drawable = new ShimmerDrawable(GradientDirection.TL_BR,
                    new int[]{0, 629076991, 679408639, 629076991, 0});
        } else {
            // With every stop at 0 no band is drawn, but the shape, stroke and offset still
            // update.
            drawable = new ShimmerDrawable(GradientDirection.TL_BR, new int[]{0, 0, 0, 0, 0});
        }
        drawable.resetShape();
        drawable.setCornerRadius(activity.buttonRadius);
        if (focused) {
            drawable.setStrokeColor(Color.parseColor("#cc5df2ff"));
        } else {
            drawable.setStrokeColor(Color.parseColor("#66f1f1f1"));
        }
        // Starting from -1, the offset needs about 50 calls to pass 1.0, and the next call wraps
        // it back to -1.
        activity.shimmerOffset += 0.04F;
        if (activity.shimmerOffset > 1.0F) {
            activity.shimmerOffset = -1.0F;
        }
        drawable.setGradientPositions(new float[]{0.0F, 0.42F, 0.5F, 0.58F, 1.0F});
        // The gradient spans one button width, shifted by start; for example, with a width of 200
        // and an offset of -0.5 it runs from -100 to 100, so its middle stop at 0.5 falls on the
        // left edge.
        float start = activity.shimmerOffset * activity.downloadButton.getWidth();
        drawable.setGradientEndpoints(start, activity.downloadButton.getWidth() + start,
                activity.downloadButton.getHeight());
        return drawable;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs an analytics event each time the screen is created.
        MobclickAgent.onEvent(getApplicationContext(), "000showDownloadStore");

        setContentView(R.layout.activity_appstore_download);
        downloadButton = (Button) findViewById(R.id.appstore_download_btn);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        Intent intent = getIntent();
        // The URL and the MD5 describe the store APK that the button downloads.
        storeApk.apkUrl = intent.getStringExtra("apkUrl");
        String apkMd5 = intent.getStringExtra("apkMd5");
        storeApk.md5 = apkMd5;

        File file = new File(getApkPath());
        // A cached file that matches the expected MD5 means the button can install it without
        // downloading again.
        if (FileUtils.verifyFileMd5(file, apkMd5)) {
            downloadButton.setText(getResources().getString(R.string.appstore_install));
        }

        downloadButton.setOnClickListener(new AppStoreDownloadClickListener(this));
        downloadButton.setOnFocusChangeListener(new AppStoreFocusListener(this));

        buttonRadius = getResources().getDimensionPixelSize(R.dimen.speed_button_radius);
        shimmerOffset = -1;

        // The runnable is created only once per instance, and its first run is delayed by 100 ms;
        // before layout the button's width and height are 0, and the gradient is computed from
        // them.
        if (animationTask == null) {
            animationTask = new FocusBackgroundRunnable(this);
            handler.postDelayed(animationTask, 100);
        }

        downloadStarted = false;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first press cancels, not auto-repeats, and the key is still passed to the base
        // handler afterwards.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (null != downloadTask && !downloadTask.isCancelled()) {
                downloadTask.cancelDownload();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected final void onResume() {
        super.onResume();

        // Checked on every resume, so coming back from the installer with the package present
        // closes this screen.
        if (PackageUtils.isPackageInstalled(this, "tv.fun.appstore")) {
            finish();
        }
    }

    /**
     * Uses the external cache directory while external storage is mounted and falls back to the
     * internal cache when that is unavailable or null; it is static so other code can find the
     * same file name.
     */
    public static String getApkPath() {
        File parentDir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            parentDir = MasterApplication.getInstance().getExternalCacheDir();
        }
        if (null == parentDir) {
            parentDir = MasterApplication.getInstance().getCacheDir();
        }
        return new File(parentDir, "tomato_appstore.apk").getAbsolutePath();
    }
}
