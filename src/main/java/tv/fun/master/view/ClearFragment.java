/*
 * Drives the one-key clear screen. onCreate lays out the animation views, posts AnimStartRunnable
 * after 800 ms and starts a ClearTask on the shared executor with the application context and this
 * activity as callback. The task reports through ClearCallback: a scan start resets the totals and
 * starts the countdown runnable, sizes accumulate as they arrive, scan finish shows the total in
 * megabytes and posts ClearStartRunnable after one second, and clear finish reports statistics and
 * opens ClearResultActivity. ClearAnimView progress arrives through onProgress. Each UI callback
 * except saveClearTime first checks isFinishing and destroyed.
 */
package tv.fun.master.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import tv.fun.master.BaseActivity;
import tv.fun.master.MasterApplication;
import tv.fun.master.R;

import unnamed.AnimStartRunnable;
import unnamed.ClearCallback;
import unnamed.ClearController;
import unnamed.ClearProgressListener;
import unnamed.ClearStartRunnable;
import unnamed.ClearStats;
import unnamed.ClearTask;
import unnamed.NetworkInfoUtils;
import unnamed.ScanCountdownRunnable;

public final class ClearFragment extends BaseActivity implements ClearCallback, ClearProgressListener {

    private ClearAnimView animView;
    private ClearAnimContainer animContainer;
    private TextView memoryText;
    private TextView rubbishText;
    /**
     * memorySize is replaced by the latest positive report, while rubbishSize sums the cache, APK
     * and residue reports; onScanStarted resets both.
     */
    private long memorySize;
    private long rubbishSize;
    private Handler uiHandler;
    private ClearController scanTask;
    private Runnable countdownRunnable;

    public ClearFragment() {
        countdownRunnable = new ScanCountdownRunnable(this);
    }

    public static ClearAnimView getAnimView(ClearFragment fragment) {
        return fragment.animView;
    }

    public static ClearAnimContainer getAnimContainer(ClearFragment fragment) {
        return fragment.animContainer;
    }

    public static TextView getMemoryText(ClearFragment fragment) {
        return fragment.memoryText;
    }

    public static Handler getUiHandler(ClearFragment fragment) {
        return fragment.uiHandler;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.fragment_clear);
        uiHandler = new Handler();
        memoryText = (TextView)findViewById(R.id.clear_info1);
        rubbishText = (TextView)findViewById(R.id.clear_info2);
        animView = (ClearAnimView)findViewById(R.id.clear_anim_view);
        animContainer = (ClearAnimContainer)findViewById(R.id.clear_anim_container);
        uiHandler.postDelayed(new AnimStartRunnable(this), 800L);
        scanTask = new ClearController();
        ClearController controller = scanTask;
        Context applicationContext = getApplicationContext();
        // start a new clear task unless one is still running
        if (controller.task == null || !ClearTask.isRunning(controller.task)) {
            controller.task = new ClearTask((byte)0);
            controller.task.executeOnExecutor(MasterApplication.executor, new Object[] {
                applicationContext, this
            });
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (scanTask != null) {
            // Cancelling in both onDestroy and finish stops the scan however the screen goes away.
            scanTask.cancel();
        }
    }

    @Override
    public final void finish() {
        if (scanTask != null) {
            scanTask.cancel();
        }
        super.finish();
    }

    @Override
    public final void onScanStarted() {
        if (!isFinishing() && !destroyed) {
            memorySize = 0L;
            rubbishSize = 0L;
            // The memory field starts at 10 for countdownRunnable, first posted 100 ms later;
            // onScanFinished removes it.
            memoryText.setText("10");
            rubbishText.setText(R.string.clear_info_scanning);
            uiHandler.postDelayed(countdownRunnable, 100L);
        }
    }

    @Override
    public final void saveClearTime() {
        MasterApplication app = MasterApplication.getInstance();
        // Time since the application's recorded clear start is reported before the new clear time
        // is stored.
        app.report(ClearStats.clearDuration(System.currentTimeMillis() - app.getClearStartTime()));
        long now = System.currentTimeMillis();
        // commit writes synchronously, and MODE_MULTI_PROCESS lets the app's other processes read
        // the same master preferences.
        app.getSharedPreferences("master", Context.MODE_MULTI_PROCESS).edit().putLong("last_one_key_clear_time", now).commit();
    }

    @Override
    public final void onMemoryScanned(long size) {
        // A zero or negative report leaves the previous memory size in place.
        if (!isFinishing() && !destroyed && size > 0L) {
            memorySize = size;
        }
    }

    @Override
    public final void onCacheScanned(long size) {
        if (!isFinishing() && !destroyed) {
            rubbishSize += size;
        }
    }

    @Override
    public final void onApkScanned(long size) {
        if (!isFinishing() && !destroyed) {
            rubbishSize += size;
        }
    }

    @Override
    public final void onResidueScanned(long size) {
        if (!isFinishing() && !destroyed) {
            rubbishSize += size;
        }
    }

    @Override
    public final void onProgress(int progress) {
        if (!isFinishing() && !destroyed) {
            memoryText.setText(String.valueOf(progress));
            rubbishText.setText(R.string.clear_info_clearing);
        }
    }

    @Override
    public final void onScanFinished() {
        if (!isFinishing() && !destroyed) {
            uiHandler.removeCallbacks(countdownRunnable);
            // Total in whole megabytes, rounded down: 104857600 bytes of memory plus 5242880 of
            // rubbish shows 105.
            memoryText.setText(String.valueOf((memorySize + rubbishSize) / 1024L / 1024L));
            rubbishText.setText(R.string.clear_info_scanned);
            uiHandler.postDelayed(new ClearStartRunnable(this), 1000L);
        }
    }

    @Override
    public final void onClearFinished() {
        if (!isFinishing() && !destroyed) {
            MasterApplication app = MasterApplication.getInstance();
            app.report(ClearStats.clearedSize(rubbishSize));
            int pending = app.pendingCount.get();
            // Report code 1 is sent only when the application score is below 90 and the pending
            // count is zero or less.
            if (app.score.get() < 90 && pending <= 0) {
                app.report(1);
            }
            Intent intent = new Intent(this, ClearResultActivity.class);
            // Both sizes go to the result screen as finished strings under memory_clear and
            // rubbish_clear, each prefixed with fixed text.
            intent.putExtra("memory_clear", (new StringBuilder("\u6E05\u7406\u5185\u5B58")).append(NetworkInfoUtils.formatSize(memorySize)).toString());
            intent.putExtra("rubbish_clear", (new StringBuilder("\u6E05\u7406\u5783\u573E")).append(NetworkInfoUtils.formatSize(rubbishSize)).toString());
            startActivity(intent);
            // This finish also cancels the scan controller before the screen closes.
            finish();
        }
    }
}
