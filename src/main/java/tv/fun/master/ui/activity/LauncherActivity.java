/*
 * Runs the home screen of a device cleaning tool. On creation it may show a cached advert image,
 * builds the main scan card and one card per configured launcher tab, and registers package and
 * local broadcast receivers. It starts the advert download and background startup work either at
 * once or, when an advert dialog is shown, from onDismiss after that dialog closes. onResume
 * replays a score animation toward a target kept in the application object and rewrites the memory
 * and storage card text. Card text is always written through setCardDescription by view id, and
 * onDestroy unregisters both receivers and clears the shared singleton caches.
 */
package tv.fun.master.ui.activity;

import static tv.fun.master.StatisticsReporter.reportClickEvent;
import static tv.fun.master.util.PackageUtils.getRunningUserAppProcesses;
import static tv.fun.master.util.FileUtils.closeQuietly;
import static tv.fun.master.util.FileUtils.getCacheFile;
import static tv.fun.master.util.FileUtils.getExternalAvailableSize;
import static tv.fun.master.util.FileUtils.getExternalFreeRatio;
import static tv.fun.master.util.FileUtils.getExternalTotalSize;
import static tv.fun.master.util.FileUtils.getTotalUsageRatio;
import static tv.fun.master.util.DeviceStateChecker.isLowMemory;
import static tv.fun.master.util.MemoryUtil.getMemoryUsageRatio;
import static tv.fun.master.util.MemoryUtil.isRooted;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.fun.advert.c.AdvertPreferences;
import tv.fun.master.StatisticsReporter;
import tv.fun.master.MasterApplication;
import tv.fun.master.R;
import tv.fun.master.MasterConfig;
import tv.fun.master.LauncherTab;
import tv.fun.master.a.RoundRectDrawable;
import tv.fun.master.b.AppStartManager;
import tv.fun.master.b.CleanFlags;
import tv.fun.master.b.CleanRequest;
import tv.fun.master.b.CleanSettings;
import tv.fun.master.b.CleanTask;
import tv.fun.master.b.JunkScanTask;
import tv.fun.master.b.InstalledAppsHelper;
import tv.fun.master.b.NetworkMonitor;
import tv.fun.master.b.ResidueManager;
import tv.fun.master.b.TaskManager;
import tv.fun.master.receiver.BootReceiver;
import tv.fun.master.receiver.PackageChangeReceiver;
import tv.fun.master.scanner.ScanManager;
import tv.fun.master.service.AdvertService;
import tv.fun.master.ui.dialog.AdvertDialog;
import tv.fun.master.ui.dialog.ExitDialog;
import tv.fun.master.ui.view.MainItemView;
import tv.fun.master.c.UpdateChecker;
import tv.fun.master.util.DeviceInfo;
import tv.fun.master.util.DialogUtil;
import tv.fun.master.util.NetworkUtils;
import tv.fun.master.util.PackageUtils;
import tv.fun.master.util.RebootCheckTask;
import tv.fun.master.util.StatReporter;

public class LauncherActivity extends Activity implements DialogInterface.OnDismissListener, View.OnClickListener,
        View.OnFocusChangeListener {
    Handler handler;
    ViewGroup cardContainer;
    /**
     * Created on the first main card click that gets past clickDisabled, then reused for every
     * later CleanTask.
     */
    HomeScanTracker clearTracker;
    /**
     * Passed unchanged to each CleanTask started from the main card.
     */
    CleanRequest cleanRequest;
    JunkScanTask scanTask;
    /**
     * Recomputed by updateMemoryAndStorage and handed to MemoryClearActivity as the "mem_occupy"
     * extra.
     */
    int memoryOccupyPercent;
    /**
     * Recomputed by updateMemoryAndStorage and handed to StorageCleanActivity as the
     * "storage_occupy" extra.
     */
    int storageOccupyPercent;
    HomeScanController scanProgressController;
    ScanProgressTracker scanTracker;
    /**
     * Read by onBackPressed: if any entry's pkgName is not installed, an exit dialog is shown
     * instead of leaving.
     */
    JSONArray pendingAdverts;
    /**
     * Counts from 0 to the scan tracker's remaining percent; startScanProgress does nothing while
     * this animator is running.
     */
    ValueAnimator scanAnimator;
    TextView scoreText;
    TextView resultText;
    ImageView scanningIcon;
    /**
     * While true, the memory and storage cards show an "optimizing" toast instead of opening;
     * volatile makes writes from other threads visible to these reads.
     */
    volatile boolean optimizing;
    PackageChangeReceiver packageChangeReceiver;
    BroadcastReceiver localBroadcastReceiver;
    /**
     * Starts true, so main card clicks are ignored until this is cleared elsewhere.
     */
    boolean clickDisabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean hasAdvert = false;
        Context appContext = getApplicationContext();
        long currentTime = System.currentTimeMillis();
        long startTime = AdvertPreferences.getInstance(appContext).getLong("start_date");
        long endTime = AdvertPreferences.getInstance(appContext).getLong("end_date");
        String imgUrl = null;
        // The advert URL is read only when the current time lies within start_date to end_date
        // inclusive; otherwise imgUrl stays null and no dialog is tried.
        if (currentTime >= startTime && currentTime <= endTime) {
            imgUrl = AdvertPreferences.getInstance(appContext).getString("advert_img_url");
        }

        Log.i("Advert", "show advert url = " + imgUrl);
        if (!TextUtils.isEmpty(imgUrl)) {
            hasAdvert = true;
        }

        if (hasAdvert) {
            // showAdvertDialog returns false when the cached image is missing, undecodable or
            // throws, so hasAdvert falls back to false and the startup work below runs directly.
            hasAdvert = showAdvertDialog(imgUrl);
        }

        getWindow().setBackgroundDrawableResource(R.color.main_bg);

        setContentView(R.layout.activity_launcher);
        handler = new Handler();
        // Must exist before the animator is built, because its remaining percent becomes the
        // animator's end value.
        scanTracker = new ScanProgressTracker(this);

        View itemView = findViewById(R.id.launcher_settings);
        itemView.setOnClickListener(this);
        itemView.setOnFocusChangeListener(this);

        cardContainer = (ViewGroup) findViewById(R.id.launcher_cards);

        MainItemView mainCardView = (MainItemView) findViewById(R.id.launcher_main_card);
        mainCardView.bind(getString(R.string.blank), new HomeCardUpdater(this, mainCardView));
        mainCardView.setOnClickListener(this);
        mainCardView.setOnFocusChangeListener(this);
        mainCardView.requestFocus();
        scanProgressController = new HomeScanController(this, mainCardView);

        scoreText = (TextView) findViewById(R.id.tv_result_score);
        resultText = (TextView) findViewById(R.id.tv_result_text);
        scanningIcon = (ImageView) findViewById(R.id.iv_scanning);

        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, scanTracker.getRemainingPercent());
        scanAnimator = valueAnimator;
        valueAnimator.setDuration(getResources().getInteger(R.integer.home_scan_duration));
        valueAnimator.addUpdateListener(new LauncherCounterTextListener(this));
        valueAnimator.addListener(new LauncherAnimationEndListener(this));

        int startupDuration = getResources().getInteger(R.integer.activity_animation_duration);
        // The posted task runs only after the activity animation duration has passed.
        handler.postDelayed(new LauncherTaskRunnable(this), startupDuration);

        // Fills the percent fields now; setCardDescription skips cards not yet in the container,
        // and onResume runs this update again.
        updateMemoryAndStorage();
        addAppCards();
        // The null checks keep each receiver registered at most once; onDestroy unregisters both
        // and nulls the fields.
        if (packageChangeReceiver == null) {
            PackageChangeReceiver receiver = new PackageChangeReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
            filter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
            // Package broadcasts carry a package-scheme URI, so the filter needs this scheme for
            // any of the four actions to match.
            filter.addDataScheme("package");
            Context context = getApplicationContext();
            context.registerReceiver(receiver, filter);
            packageChangeReceiver = receiver;
        }
        // Registered through LocalBroadcastManager, so only these four actions sent inside this
        // process reach it.
        if (localBroadcastReceiver == null) {
            BroadcastReceiver receiver = new LauncherBroadcastReceiver(this);
            localBroadcastReceiver = receiver;
            IntentFilter filter = new IntentFilter();
            filter.addAction("local.app.changed");
            filter.addAction("self.start.changed");
            filter.addAction("network.state.changed");
            filter.addAction("app_market_open");
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, filter);
        }

        // With no advert shown, the advert download and startup work start here; with one shown,
        // onDismiss starts the same work once the dialog closes.
        if (!hasAdvert) {
            Context context = getApplicationContext();
            Intent intent = new Intent(context, AdvertService.class);
            intent.setAction("com.obrilor.master.action.ACTION_DOWNLOAD_ADVERT");
            startService(intent);

            runStartupTasksInBackground();
        }

        new ExitRecommendTask(this).fetchRecommend();

        // Reports a startup event carrying the application's device model, source channel and app
        // version, with an empty btime.
        MasterApplication appInstance = MasterApplication.getInstance();
        ContentValues values = new ContentValues();
        values.put("ok", "1");
        values.put("btime", "");
        values.put("h_mode", appInstance.deviceModel);
        values.put("source", appInstance.sourceChannel);
        values.put("app_ver", appInstance.appVersion);
        StatisticsReporter.reportEvent(appInstance, "startup", "fun_ott", "master_start", values, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so progress from sub-screens is replayed and the
        // memory and storage text refreshed.
        startScanProgress();

        updateMemoryAndStorage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (packageChangeReceiver != null) {
            // The receiver was registered on the application context, so it has to be unregistered
            // from that same context.
            getApplicationContext().unregisterReceiver(packageChangeReceiver);
            packageChangeReceiver = null;
        }

        if (localBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(localBroadcastReceiver);
            localBroadcastReceiver = null;
        }

        // Clear All Caches

        ScanManager.INSTANCE.release();
        // The singleton caches are emptied here so the next launch of this screen rebuilds them.
        InstalledAppsHelper.INSTANCE.clearAll();
        ResidueManager.INSTANCE.clearAll();
        TaskManager.INSTANCE.cancelAll();
        AppStartManager.INSTANCE.clear();
    }

    @Override
    public void onBackPressed() {
        boolean allInstalled = true;
        JSONArray array = pendingAdverts;
        if (array != null) {
            // Walks the adverts from the end and stops at the first whose package is missing; a
            // null array counts as all installed, so back then exits directly.
            for (int i = array.length() - 1; i >= 0; i--) {
                JSONObject object = array.optJSONObject(i);
                String targetPackage = object.optString("pkgName");
                if (!PackageUtils.isPackageInstalled(this, targetPackage)) {
                    allInstalled = false;
                    break;
                }
            }
        }

        if (allInstalled) {
            // CleanFlags is reset only on the direct exit path; showing the exit dialog leaves it
            // untouched.
            CleanFlags.INSTANCE.reset();
            super.onBackPressed();
        } else {
            // The dialog gets the same adverts array that produced the missing package.
            ExitDialog dialog = new ExitDialog(this, array);
            dialog.setOwnerActivity(this);
            dialog.show();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Context context = getApplicationContext();
        Intent intent = new Intent(context, AdvertService.class);
        intent.setAction("com.obrilor.master.action.ACTION_ADVERT_REPORT");
        startService(intent);

        Intent downloadIntent = new Intent(context, AdvertService.class);
        downloadIntent.setAction("com.obrilor.master.action.ACTION_DOWNLOAD_ADVERT");
        startService(downloadIntent);

        runStartupTasksInBackground();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.launcher_speed_test:
                startActivityWithReport(NetworkTestActivity.class, "networkTest");
                break;
            case R.id.launcher_memory_clear:
                // Blocks the memory screen while an optimization is flagged, so two clean passes
                // are not started together.
                if (optimizing) {
                    DialogUtil.showToast(MasterApplication.getInstance(), R.string.optimizing);
                    break;
                }

                Intent memoryIntent = new Intent(this, MemoryClearActivity.class);
                memoryIntent.putExtra("mem_occupy", memoryOccupyPercent);
                startActivity(memoryIntent);
                reportClickEvent("memorySpeedup", "", "", "", false);
                break;
            case R.id.launcher_storage_clean:
                if (optimizing) {
                    DialogUtil.showToast(MasterApplication.getInstance(), R.string.optimizing);
                    break;
                }

                float freeRatio = getExternalFreeRatio();
                // A negative free ratio marks external storage as unavailable; the toast text then
                // depends on DeviceInfo.isSpecialBrand.
                if (freeRatio < 0) {
                    int unmountedNotice = DeviceInfo.isSpecialBrand() ? R.string.main_tab_garbage_storage_failed : R.string.main_tab_garbage_storage_unmounted;
                    DialogUtil.showToast(MasterApplication.getInstance(), unmountedNotice);
                    break;
                }

                Intent storageIntent = new Intent(this, StorageCleanActivity.class);
                storageIntent.putExtra("storage_occupy", storageOccupyPercent);
                startActivity(storageIntent);
                reportClickEvent("residueCleanup", "", "", "", false);
                break;
            case R.id.launcher_app_uninstall:
                List installedList = InstalledAppsHelper.INSTANCE.getInstalledApps();
                // The uninstall screen opens only once the installed apps list is non-null, but
                // the click is reported either way.
                if (installedList != null) {
                    startActivity(new Intent(this, LocalAppsUninstallActivity.class));
                }

                reportClickEvent("localAppsUninstall", "", "", "", false);
                break;
            case R.id.launcher_app_install:
                startActivityWithReport(StoragePackagesActivity.class, "appsInstall");
                break;
            case R.id.launcher_self_launch:
                startActivityWithReport(SelfStartManageActivity.class, "selfStartManage");
                break;
            case R.id.launcher_safe_check:
                startActivityWithReport(SecurityActivity.class, "security");
                break;
            case R.id.launcher_reboot_device:
                // Any Throwable while starting the reboot check shows the cant_reboot toast, and
                // the finally block reports the click in both outcomes.
                try {
                    new RebootCheckTask(this).executeOnExecutor(MasterApplication.executor, new Void[0]);
                } catch (Throwable e) {
                    DialogUtil.showToast(this, R.string.cant_reboot);
                } finally {
                    reportClickEvent("rebootDevice", "", "", "", false);
                }
                break;
            case R.id.launcher_device_info:
                startActivityWithReport(DeviceInfoActivity.class, "deviceInfo");
                break;
            case R.id.launcher_settings:
                startActivityWithReport(SettingsActivity.class, "settings");
                break;
            case R.id.launcher_main_card:
                // Main card clicks are swallowed while clickDisabled is true, before any tracker
                // or task is created.
                if (clickDisabled) {
                    break;
                }

                MainItemView mainCardView = (MainItemView) v;
                if (clearTracker == null) {
                    clearTracker = new HomeScanTracker(this, mainCardView.getOptView());
                }

                // Each click starts a new CleanTask on the shared executor, passing the reused
                // tracker and 255.
                new CleanTask(cleanRequest).executeOnExecutor(MasterApplication.executor, clearTracker, 255);
                reportClickEvent("onKeyClear", "", "", "", false);
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // A focused main card scales to 1.08 and any other card to 1.14; losing focus returns the
        // view to 1.0, each change animated over 200 ms.
        float scale = 1.0F;
        if (hasFocus) {
            int id = v.getId();
            if (id == R.id.launcher_main_card) {
                scale = 1.08F;
            } else {
                scale = 1.14F;
            }
        }

        ViewPropertyAnimator animator = v.animate();
        animator.scaleX(scale);
        animator.scaleY(scale);
        animator.setDuration(200L);
        animator.start();
    }

    /**
     * Shows the advert only when the cached file for the URL exists and decodes to a bitmap; the
     * dialog gets ad_time and calls this activity's onDismiss when closed. Any exception is
     * printed and counts as no advert.
     */
    private boolean showAdvertDialog(String url) {
        try {
            File cacheFile = getCacheFile(url);
            if (cacheFile.exists()) {
                Bitmap advertBitmap = BitmapFactory.decodeFile(cacheFile.getPath());
                if (advertBitmap != null) {
                    int time = AdvertPreferences.getInstance(getApplicationContext()).getInt("ad_time");
                    AdvertDialog dialog = new AdvertDialog(this, advertBitmap, time);
                    dialog.setOnDismissListener(this);
                    dialog.show();
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Inflates one card per LauncherTab without attaching it, then adds it to cardContainer. Each
     * card takes the tab's item id, which is what onClick switches on and setCardDescription looks
     * up, plus a rounded background with the dimen_4 radius.
     */
    private void addAppCards() {
        MasterApplication application = MasterApplication.getInstance();
        LayoutInflater inflater = getLayoutInflater();
        Resources resources = getResources();
        float radius = resources.getDimension(R.dimen.dimen_4);

        LauncherTab[] tabs = application.getLauncherTabs();
        for (int i = 0; i < tabs.length; i++) {
            LauncherTab tab = tabs[i];
            View cardView = inflater.inflate(R.layout.launcher_card, cardContainer, false);
            RoundRectDrawable drawable = new RoundRectDrawable(resources, tab.backgroundResId);
            drawable.setRadius(radius);
            cardView.setId(tab.itemId);
            cardView.setOnClickListener(this);
            cardView.setOnFocusChangeListener(this);
            cardView.setBackgroundDrawable(drawable);
            cardContainer.addView(cardView);
            ((ImageView) cardView.findViewById(R.id.icon)).setImageResource(tab.iconResId);
            ((TextView) cardView.findViewById(R.id.title)).setText(tab.title);
            ((TextView) cardView.findViewById(R.id.description)).setText(tab.subtitle);
        }
    }

    /**
     * Opens the given screen and reports the click under the given event name.
     */
    private void startActivityWithReport(Class activityClass, String event) {
        startActivity(new Intent(this, activityClass));
        reportClickEvent(event, "", "", "", false);
    }

    final void startScanProgress() {
        CleanFlags flags = CleanFlags.INSTANCE;
        // consumeRequest is called first on every resume; isInProgress and isRetried are checked
        // only when it returns true.
        if (flags.consumeRequest() && flags.isInProgress() && !flags.isRetried()) {
            MasterApplication application = MasterApplication.getInstance();
            int activeCount = application.getActiveCount();
            // The active count is reset as soon as it is read, so any count it held is used at
            // most once, even when the early return below skips the animation.
            application.resetActiveCount();

            ValueAnimator animator = scanAnimator;
            // Stops when there is nothing new to add or the launch animator is still running.
            if (activeCount <= 0 || (animator != null && animator.isRunning())) {
                return;
            }

            int progressCount = application.getProgressCount();
            // The target is active count plus stored progress, raised to a random 90 to 99 when
            // under 90 and capped at 100: active 5 with progress 60 gives 65, then for example 93;
            // active 30 with progress 80 gives 110, capped at 100.
            int targetProgress = activeCount + progressCount;
            if (targetProgress < 90) {
                targetProgress = new Random().nextInt(10) + 90;
            } else if (targetProgress > 100) {
                targetProgress = 100;
            }

            // When the target does not exceed stored progress, for example progress 95 with a
            // random target of 93, or progress is already 100, only the best-state text is set.
            // Otherwise the target is stored and the number and sweep both animate from old to new
            // over 1000 ms.
            if (targetProgress <= progressCount || progressCount == 100) {
                View mainCardView = findViewById(R.id.launcher_main_card);
                TextView statusText = (TextView) mainCardView.findViewById(R.id.home_item_status);
                statusText.setText(R.string.main_scan_result_best_state);
            } else {
                application.setProgressCount(targetProgress);
                animator = ValueAnimator.ofInt(progressCount, targetProgress);
                animator.setDuration(1000L);

                animator.addUpdateListener(new LauncherIntCounterListener(this));
                animator.addListener(new ScanResultAnimationListener(this));
                animator.start();

                scanProgressController.optView.animateSweep(progressCount, targetProgress, 1000L);
            }
        }
    }

    private void updateMemoryAndStorage() {
        // memory update
        Context context = getApplicationContext();
        // The usage ratio is scaled and truncated, so 0.456 becomes 45.
        memoryOccupyPercent = (int) (getMemoryUsageRatio(context) * 100F);
        setCardDescription(R.id.launcher_memory_clear, getString(R.string.main_tab_onekeyopt_mem_used, memoryOccupyPercent));

        // storage update
        String description = getString(R.string.main_tab_garbage_storage_unknow);
        float freeRatio = getTotalUsageRatio();
        // getTotalUsageRatio gives the free share of data and external storage together, so the
        // used percent shown is one minus it: a free ratio of 0.3 gives 70. A result of 0 or 1
        // keeps the "unknown" text.
        storageOccupyPercent = (int) ((1f - freeRatio) * 100F);
        if (storageOccupyPercent > 1) {
            description = getString(R.string.main_tab_garbage_storage_ratio, storageOccupyPercent);
        }
        setCardDescription(R.id.launcher_storage_clean, description);
    }

    /**
     * Searches only inside cardContainer and silently skips an id that is not there, including any
     * card not yet added by addAppCards.
     */
    private void setCardDescription(int id, String content) {
        View cardView = cardContainer.findViewById(id);
        if (cardView != null) {
            ((TextView) cardView.findViewById(R.id.description)).setText(content);
        }
    }

    /**
     * Passes a SafeLauncherRunnable wrapping this activity to the shared application executor.
     */
    private void runStartupTasksInBackground() {
        MasterApplication.executor.execute(new SafeLauncherRunnable(this));
    }

    /**
     * Checks for an update only when the config flag is on and the network is connected. It then
     * refreshes the shared managers and starts a scan with a ScanResultCallback. It reports boot,
     * daily alive, root state and weekly device details, and finally initializes BootReceiver.
     */
    final void runStartupTasks() {
        String statReportEvent;
        Context appContext = getApplicationContext();
        boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(appContext);
        if (MasterConfig.updateCheckEnabled && isNetworkAvailable) {
            UpdateChecker.checkUpdate(this, false, false);
        }

        ResidueManager.INSTANCE.refresh();
        InstalledAppsHelper.INSTANCE.refreshInstalledApps();
        ScanManager.INSTANCE.scan(new ScanResultCallback(this));
        NetworkMonitor.INSTANCE.checkNetwork();
        AppStartManager.INSTANCE.refreshAsync();

        MasterApplication.getInstance().checkIsSystemApp();
        MasterApplication.initDeviceFlag();

        if (isNetworkAvailable) {
            StatReporter.report(appContext, "boot", "success");
            long reportedTimeStamp = CleanSettings.getReportAliveTimestamp();
            long now = System.currentTimeMillis();
            // The next report time is set to the start of the following day (milliseconds kept
            // from now), so alive is sent at most once per calendar day: a run at 15:20 stores
            // tomorrow's midnight and later runs that day skip it.
            if (now > reportedTimeStamp) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(now);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.add(Calendar.DATE, 1);
                CleanSettings.setReportAliveTimestamp(calendar.getTimeInMillis());
                StatReporter.report(appContext, "alive", "success");
            }
        }

        // The root state is reported on every run, without the network check used above.
        if (isRooted()) {
            statReportEvent = "systemRooted";
        } else {
            statReportEvent = "systemUnroot";
        }
        Context reportContext = appContext.getApplicationContext();
        MobclickAgent.onEvent(reportContext, statReportEvent);

        long now = System.currentTimeMillis();
        // Device and disk details are sent at most once a week.
        if (now - CleanSettings.getLastReportDeviceInfoTime() > DateUtils.WEEK_IN_MILLIS) {
            long totalSize = getExternalTotalSize();
            long availSize = getExternalAvailableSize();
            // Sizes are sent in MiB (bytes divided by 1048576) and usage in hundredths of a
            // percent: 8 GiB total with 6 GiB used gives 8192, 6144 and 7500. The positive total
            // guard also keeps the usage division from dividing by zero.
            if (totalSize > 0L) {
                reportContext = appContext.getApplicationContext();
                MobclickAgent.onEventValue(reportContext, "diskTotalSize", null, (int) (totalSize / (1024L * 1024L)));

                reportContext = appContext.getApplicationContext();
                long usedSize = totalSize - availSize;
                MobclickAgent.onEventValue(reportContext, "diskUsedSize", null, (int) (usedSize / (1024L * 1024L)));

                MobclickAgent.onEventValue(reportContext, "diskUsage", null, (int) (usedSize * 10000L / totalSize));
            }

            HashMap properties = new HashMap(5);
            properties.put("model", Build.MODEL);
            properties.put("brand", Build.BRAND);
            properties.put("product", Build.PRODUCT);
            properties.put("device", Build.DEVICE);
            properties.put("manufacturer", Build.MANUFACTURER);
            MobclickAgent.onEventValue(appContext.getApplicationContext(), "deviceDetailInfo", properties, 0);

            // Each /proc/cpuinfo line is split at colons, and only the listed keys that have a
            // value are kept. A key repeated per core keeps its last value, and both "Processor"
            // and "model name" map to "cpu".
            HashMap<String, String> cpuInfoHashMap = new HashMap(8);
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new FileReader("/proc/cpuinfo"));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    StringTokenizer tokens = new StringTokenizer(line, ":");
                    if (tokens.hasMoreTokens()) {
                        String key = tokens.nextToken().trim();
                        if (tokens.hasMoreTokens()) {
                            if ("Processor".equals(key) || "model name".equals(key)) {
                                cpuInfoHashMap.put("cpu", tokens.nextToken().trim());
                            } else {
                                if ("BogoMIPS".equals(key)) {
                                    cpuInfoHashMap.put("CPU BogoMIPS", tokens.nextToken().trim());
                                } else if ("CPU implementer".equals(key)) {
                                    cpuInfoHashMap.put("CPU implementer", tokens.nextToken().trim());
                                } else if ("CPU architecture".equals(key)) {
                                    cpuInfoHashMap.put("CPU architecture", tokens.nextToken().trim());
                                } else if ("CPU variant".equals(key)) {
                                    cpuInfoHashMap.put("CPU variant", tokens.nextToken().trim());
                                } else if ("CPU part".equals(key)) {
                                    cpuInfoHashMap.put("CPU part", tokens.nextToken().trim());
                                } else if ("CPU revision".equals(key)) {
                                    cpuInfoHashMap.put("CPU revision", tokens.nextToken().trim());
                                }
                            }

                        }
                    }
                }
            } catch (Exception e) {
                // keep whatever cpu info was read so far
            } finally {
                closeQuietly(bufferedReader);
            }

            // The GPU renderer stored in CleanSettings is added to the cpu map before sending.
            cpuInfoHashMap.put("gpu", CleanSettings.getDeviceGpuRenderer());
            MobclickAgent.onEventValue(appContext.getApplicationContext(), "processorDetailInfo", cpuInfoHashMap, 0);

            // Stored after the reports, so the weekly gap is measured from this run.
            CleanSettings.setLastReportDeviceInfoTime(now);
        }

        // Runs on every pass, after all reporting.
        BootReceiver.init(appContext);
    }

    final void updateUninstallCard() {
        // Low memory takes priority: the space warning is shown without counting apps.
        if (isLowMemory()) {
            setCardDescription(R.id.launcher_app_uninstall, getString(R.string.app_no_system_space_not_enough));
        } else {
            int appCount = 0;
            List installedList = InstalledAppsHelper.INSTANCE.getInstalledApps();

            // A list that is still null counts as zero apps, which shows the no-app text.
            if (installedList != null) {
                appCount = installedList.size();
            }

            if (appCount != 0) {
                setCardDescription(R.id.launcher_app_uninstall,
                        getString(R.string.main_tab_appuninstall_subtitle, Integer.toString(appCount)));
            } else {
                setCardDescription(R.id.launcher_app_uninstall, getString(R.string.app_no_app));
            }
        }
    }

    final void updateSelfLaunchCard() {
        String status;
        AppStartManager manager = AppStartManager.INSTANCE;
        // A null or empty app list shows the no auto-start text. Zero self-starting apps shows the
        // all-forbidden text with the total, for example 12, and otherwise the text shows the
        // self-start count.
        if (manager.appList != null && manager.appList.size() != 0) {
            int selfStartCount = manager.getSelfStartCount();
            if (selfStartCount == 0) {
                status = getString(R.string.main_tab_selfstartmanage_all_forbid, String.valueOf(manager.appList.size()));
            } else {
                status = getString(R.string.main_tab_selfstartmanage_subtitle, String.valueOf(selfStartCount));
            }
        } else {
            status = getString(R.string.no_auto_start_app);
        }
        setCardDescription(R.id.launcher_self_launch, status);
    }

    /**
     * Status 1 shows the test prompt and asks NetworkMonitor to check again, 2 and 4 show no
     * connection, and 3 names the current connection type. Any other value leaves the card
     * unchanged.
     */
    final void updateSpeedTestCard(int status) {
        int networkTypeResource = 0;
        switch (status) {
            case 1:
            setCardDescription(R.id.launcher_speed_test, getString(R.string.main_tab_test));

            NetworkMonitor.INSTANCE.checkNetwork();
            break;
            case 2:

            setCardDescription(R.id.launcher_speed_test, getString(R.string.main_tab_network_no_connect));
            break;
            case 3:
            // A connection type other than mobile, Wi-Fi or Ethernet falls back to the
            // no-connection text.
            switch (NetworkUtils.getNetworkType(this)) {
                case ConnectivityManager.TYPE_MOBILE:
                networkTypeResource = R.string.speed_network_mobile;
                break;
                case ConnectivityManager.TYPE_WIFI:
                networkTypeResource = R.string.main_tab_network_wifi;
                break;
                case ConnectivityManager.TYPE_ETHERNET:
                networkTypeResource = R.string.main_tab_network_wired;
                break;
                default:
                networkTypeResource = R.string.main_tab_network_no_connect;
                break;
            }
            setCardDescription(R.id.launcher_speed_test, getString(networkTypeResource));
            break;
            case 4:
            setCardDescription(R.id.launcher_speed_test, getString(R.string.main_tab_network_no_connect));
            break;
        }
    }

    final void showResultViews() {
        // Swaps the scanning icon for the score and result text.
        scoreText.setVisibility(View.VISIBLE);
        resultText.setVisibility(View.VISIBLE);
        scanningIcon.setVisibility(View.GONE);
    }

    public final void updateMainCardStatus() {
        // Sets the main card title and then picks one status: a remaining percent of 100 shows
        // best state. At 60% memory use or above, the text depends on whether any user app
        // processes are running. Below 60% it depends on the days since the last one-key clear.
        View launcherMainCard = findViewById(R.id.launcher_main_card);
        ((TextView) launcherMainCard.findViewById(R.id.home_item_title)).setText(R.string.main_tab_onekeyopt);
        TextView homeItemStatusView = (TextView) launcherMainCard.findViewById(R.id.home_item_status);
        int remainingPercent = scanTracker.getRemainingPercent();
        Context appContext = getApplicationContext();

        if (remainingPercent == 100) {
            homeItemStatusView.setText(R.string.main_scan_result_best_state);
        } else {
            if (getMemoryUsageRatio(appContext) >= 0.6F) {
                List processes = getRunningUserAppProcesses();
                if (processes != null && processes.size() > 0) {
                    homeItemStatusView.setText(getString(R.string.main_scan_result_high_mem_occupy));
                } else {
                    homeItemStatusView.setText(getString(R.string.main_scan_result_state_good));
                }
            } else {
                long lastOneKeyClearTime = CleanSettings.getLastOneKeyClearTime();
                String description;
                // A stored time of 0 means never cleaned and gives -1. Days are truncated, so 3.5
                // days gives 3 and the "not cleaned for 3 days" text, while 0 or 1 day shows the
                // good state.
                int timeInterval = lastOneKeyClearTime == 0 ? -1 : (int) ((System.currentTimeMillis() - lastOneKeyClearTime) / DateUtils.DAY_IN_MILLIS);

                if (timeInterval > 1) {
                    description = getString(R.string.main_scan_result_not_clean_for_x_days, timeInterval);
                    homeItemStatusView.setText(description);
                } else if (timeInterval >= 0) {
                    description = getString(R.string.main_scan_result_state_good);
                    homeItemStatusView.setText(description);
                } else {
                    description = getString(R.string.main_scan_result_never_clean);
                    homeItemStatusView.setText(description);
                }

            }
        }

    }
}
