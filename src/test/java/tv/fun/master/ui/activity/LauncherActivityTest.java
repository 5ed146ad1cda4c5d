/*
 * Runs LauncherActivity end to end on a prepared device. The device has three installed, running
 * apps with 20 MB of external cache each, two of them with boot receivers; memory is 60% used and
 * both volumes are half free. The device side is StubServer plus a command log named by STUBS_LOG,
 * which the tests read for the adb, force-stop and reboot commands the app issued. A sibling
 * .noadb file must leave isSupportedDevice false. start() builds the home from the launcher intent
 * and waits until scanning and start-up work have settled. The tests then click cards and use
 * waitFor until worker threads and looper tasks reach the expected cards, score, started
 * activities and log lines.
 */
package tv.fun.master.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;
import tv.fun.master.MasterApplication;
import tv.fun.master.R;
import tv.fun.master.TestStorage;
import tv.fun.master.b.CleanFlags;
import tv.fun.master.service.AdvertService;
import tv.fun.master.service.GuardService;
import tv.fun.master.util.FormatUtil;
import tv.fun.master.util.MemoryUtil;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class LauncherActivityTest {
    /** Three running user apps, each with 20 MB of external cache; two start at boot. */
    private static final String[] APPS = {"com.example.video", "com.example.game", "com.example.music"};
    /**
     * 20 MB in bytes; three apps give the 60 MB of cache that the score, the cards and the result
     * screen count.
     */
    private static final long CACHE = 20L * 1024 * 1024;
    private final File log = new File(System.getenv("STUBS_LOG"));
    /**
     * While this file exists the home must find no local adb: start() waits until
     * isSupportedDevice equals its absence.
     */
    private final File noAdb = new File(log + ".noadb");
    private Application app;
    private ShadowActivityManager am;
    private File storage;
    private ActivityController<LauncherActivity> controller;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        StubServer.hits("ota.example").clear();
        StubServer.hits("stat.example").clear();
        app = RuntimeEnvironment.getApplication();
        am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        CleanFlags.INSTANCE.reset();
        // These static flags outlive a test within the process, so they are reset both here and in
        // tearDown.
        MasterApplication.isSupportedDevice = false;
        MasterApplication.isSystemApp = false;
        storage = TestStorage.mount();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // data partition: 400 MB, half free
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        setUsedMemory(60);
        List<ActivityManager.RunningAppProcessInfo> procs = new ArrayList<>();
        for (int i = 0; i < APPS.length; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = APPS[i];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = APPS[i];
            info.applicationInfo.nonLocalizedLabel = "App " + i;
            shadowOf(app.getPackageManager()).installPackage(info);
            // Only the first two apps get a BOOT_COMPLETED receiver, which is what "2 apps start
            // by themselves" counts.
            if (i < 2) {
                ActivityInfo receiver = new ActivityInfo();
                receiver.packageName = APPS[i];
                receiver.name = APPS[i] + ".Boot";
                receiver.applicationInfo = info.applicationInfo;
                shadowOf(app.getPackageManager()).addOrUpdateReceiver(receiver);
                shadowOf(app.getPackageManager()).addIntentFilterForReceiver(new ComponentName(APPS[i], receiver.name),
                        new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
            }
            TestStorage.file(new File(storage, "Android/data/" + APPS[i] + "/cache"), "data.bin", CACHE);
            ActivityManager.RunningAppProcessInfo p =
                    new ActivityManager.RunningAppProcessInfo(APPS[i], 100 + i, new String[]{APPS[i]});
            // Every process has cached importance and pid 100 + i.
            p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
            procs.add(p);
        }
        am.setProcesses(procs);
    }

    @After
    public void tearDown() {
        // Deleted first so a test that created it cannot take adb away from the next one.
        noAdb.delete();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        CleanFlags.INSTANCE.reset();
        MasterApplication.isSupportedDevice = false;
        MasterApplication.isSystemApp = false;
    }

    private void setUsedMemory(int percentUsed) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // availMem is the free share: 60% used leaves total / 100 × 40. The freed figure later
        // uses the same divide-first rounding.
        info.availMem = MemoryUtil.getTotalMemory() / 100 * (100 - percentUsed);
        am.setMemoryInfo(info);
    }

    private String deviceLog() throws Exception {
        // The whole log, or empty text while nothing has been written; callers slice from an
        // earlier length to see only new commands.
        return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private interface Condition {
        boolean met() throws Exception;
    }

    /**
     * Up to 300 rounds of 20 ms real sleep plus 50 ms of looper time, so worker threads and posted
     * tasks both advance; the assert fails the test after about 6 s of sleep.
     */
    private static void waitFor(Condition condition) throws Exception {
        for (int i = 0; i < 300 && !condition.met(); i++) {
            Thread.sleep(20);
            idle(50);
        }
        assertTrue(condition.met());
    }

    /** Starts the home from the app's launcher intent and waits until the scan's score has counted up. */
    private LauncherActivity start() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The app's launcher intent must resolve to LauncherActivity itself.
        assertEquals(LauncherActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(LauncherActivity.class, intent).setup();
        final LauncherActivity activity = controller.get();
        // Waits for the score to show, clicks to be enabled, the adb check to settle on the
        // expected flag, the self-launch count to read 2, and the speed card to replace its title
        // with a result.
        waitFor(() -> activity.scoreText.getVisibility() == View.VISIBLE && !activity.clickDisabled
                && MasterApplication.isSupportedDevice == !noAdb.exists()
                && description(activity, R.id.launcher_self_launch).startsWith("2")
                && !description(activity, R.id.launcher_speed_test).equals(app.getString(R.string.main_tab_test)));
        return activity;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String description(LauncherActivity activity, int cardId) {
        return text(activity.findViewById(cardId), R.id.description);
    }

    private static String latestToast() {
        // The message is read from the toast's own view through its R.id.message text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void startShowsTheCardsWithLiveFiguresAndTheScore() throws Exception {
        LauncherActivity activity = start();

        int[] ids = {R.id.launcher_memory_clear, R.id.launcher_storage_clean, R.id.launcher_speed_test,
                R.id.launcher_app_uninstall, R.id.launcher_safe_check, R.id.launcher_app_install,
                R.id.launcher_self_launch, R.id.launcher_reboot_device, R.id.launcher_device_info};
        assertEquals(ids.length, activity.cardContainer.getChildCount());
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], activity.cardContainer.getChildAt(i).getId());
        }
        assertEquals(app.getString(R.string.main_tab_memoryspeedup), text(activity.findViewById(ids[0]), R.id.title));
        // 60% follows setUsedMemory(60) in setUp.
        assertEquals("Memory 60% used", description(activity, R.id.launcher_memory_clear));
        // 50000 of 100000 blocks free on both the storage and the data partition
        assertEquals("Storage 50% used", description(activity, R.id.launcher_storage_clean));
        assertEquals("3 apps installed", description(activity, R.id.launcher_app_uninstall));
        assertEquals("2 apps start by themselves", description(activity, R.id.launcher_self_launch));
        // the stand-in probe sites answer, so the card names the connection type (Robolectric's: mobile)
        assertEquals(app.getString(R.string.speed_network_mobile), description(activity, R.id.launcher_speed_test));
        assertEquals(app.getString(R.string.main_tab_reboot_subtitle), description(activity, R.id.launcher_reboot_device));

        // 100 - 10 (never optimised) - 12 (memory 60% used) - 5 (60 MB of cache found)
        assertEquals("73", activity.scoreText.getText().toString());
        // MasterApplication holds the same score as its progress count.
        assertEquals(73, MasterApplication.getInstance().getProgressCount());
        View main = activity.findViewById(R.id.launcher_main_card);
        assertEquals(app.getString(R.string.main_tab_onekeyopt), text(main, R.id.home_item_title));
        assertEquals("Memory use is high", text(main, R.id.home_item_status));
        assertEquals(View.GONE, activity.scanningIcon.getVisibility());

        // start-up tasks: the device flag through local adb, the system-app check, the guard service
        // (BootReceiver.init), the advert download, the silent update check, the boot report
        assertTrue(deviceLog().contains("adb connect 127.0.0.1:5555"));
        assertFalse(MasterApplication.isSystemApp);
        final List<String> services = new ArrayList<>();
        // getNextStartedService removes each intent it returns, so the list gathers them across
        // polls; GuardService is started with a null action.
        waitFor(() -> {
            for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
                services.add(s.getComponent().getClassName() + " " + s.getAction());
            }
            return services.contains(GuardService.class.getName() + " null")
                    && services.contains(AdvertService.class.getName() + " com.obrilor.master.action.ACTION_DOWNLOAD_ADVERT")
                    && !StubServer.hits("ota.example").isEmpty()
                    && String.valueOf(StubServer.hits("stat.example")).contains("action=boot");
        });
    }

    @Test
    public void theAppCountFollowsAnInstallAndARemoval() throws Exception {
        final LauncherActivity activity = start();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.news";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        // The package is added with FLAG_INSTALLED before the broadcast, so the card can recount
        // from the package manager.
        shadowOf(app.getPackageManager()).addPackage(info, new PackageStats(info.packageName));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.news")));
        waitFor(() -> "4 apps installed".equals(description(activity, R.id.launcher_app_uninstall)));

        shadowOf(app.getPackageManager()).removePackage(info.packageName);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.news")));
        waitFor(() -> "3 apps installed".equals(description(activity, R.id.launcher_app_uninstall)));
    }

    @Test
    public void oneKeyOptimiseFreesTheRunningAppsAndCachesAndOpensTheResult() throws Exception {
        // nearly full storage (100000 of 1100000 blocks free): the result screen suggests uninstalling
        ShadowStatFs.registerStats(storage, 1000000, 50000, 50000);
        final LauncherActivity activity = start();
        // 1000000 used of 1100000 blocks over both volumes is 90.9%, shown as 90.
        assertEquals("Storage 90% used", description(activity, R.id.launcher_storage_clean));
        // Log length before the click, so only this optimise's commands are searched.
        final int logFrom = deviceLog().length();
        final long total = MemoryUtil.getTotalMemory();
        // the device gets the apps' memory back once it force-stops them: 60% used drops to 30%
        Thread device = new Thread(() -> {
            try {
                // Polls the log from another thread; only once a force-stop shows up does memory
                // drop to 30% used, so the home must read memory again after stopping the apps.
                while (!deviceLog().substring(logFrom).contains("am force-stop")) {
                    Thread.sleep(1);
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            setUsedMemory(30);
        });
        device.start();

        activity.findViewById(R.id.launcher_main_card).performClick();
        final List<Intent> started = new ArrayList<>();
        waitFor(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                started.add(next);
            }
            // Done when the result screen has started, the scan animation has stopped and the
            // score has counted up to 100.
            return !started.isEmpty() && !activity.scanAnimator.isRunning() && "100".equals(activity.scoreText.getText().toString());
        });
        String log = deviceLog().substring(logFrom);
        for (String pkg : APPS) {
            assertTrue(log, log.contains("adb -s 127.0.0.1:5555 shell am force-stop " + pkg));
            assertFalse(new File(storage, "Android/data/" + pkg + "/cache/data.bin").exists());
        }
        // The shadow recorded a package given to killBackgroundProcesses.
        assertNotNull(am.getBackgroundPackage());
        // Free memory went from 40% to 70% of total: freed = total / 100 × 70 − total / 100 × 40,
        // thirty hundredths of total.
        long freed = total / 100 * 70 - total / 100 * 40;

        // the cards and the score: 73 + 12 (memory) + 5 (cache) + 10 (never optimised), at most 100
        View main = activity.findViewById(R.id.launcher_main_card);
        assertEquals(app.getString(R.string.main_tab_onekeyopt_optimazed), text(main, R.id.home_item_title));
        assertEquals(app.getString(R.string.main_scan_result_best_state), text(main, R.id.home_item_status));
        assertEquals("Freed " + FormatUtil.formatSize(freed, false), description(activity, R.id.launcher_memory_clear));
        // 3 × 20 MB of cache, one file per app.
        assertEquals("Cleaned " + FormatUtil.formatSize(3 * CACHE, false), description(activity, R.id.launcher_storage_clean));
        assertFalse(activity.optimizing);

        Intent intent = started.get(0);
        assertEquals(OneKeyClearResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(freed, intent.getLongExtra("memoryClearSize", -1));
        assertEquals(3 * CACHE, intent.getLongExtra("storageClearSize", -1));

        // a second optimise from the same home ends once, with its own figures
        TestStorage.file(new File(storage, "Android/data/" + APPS[0] + "/cache"), "more.bin", CACHE);
        started.clear();
        activity.findViewById(R.id.launcher_main_card).performClick();
        waitFor(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                started.add(next);
            }
            return !started.isEmpty();
        });
        // Three more seconds of looper time show that no second result screen follows; this run
        // counts only the 20 MB file added since the first.
        idle(3000);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, started.size());
        assertEquals(CACHE, started.get(0).getLongExtra("storageClearSize", -1));

        // Built from the first optimise's intent: memory freed, 60 MB of cache and nearly full
        // storage.
        OneKeyClearResultActivity result = Robolectric.buildActivity(OneKeyClearResultActivity.class, intent).setup().get();
        assertEquals(FormatUtil.formatSize(freed, false), text(result.getWindow().getDecorView(), R.id.memoryClearValue));
        assertEquals("60MB", text(result.getWindow().getDecorView(), R.id.storageClearValue));
        assertEquals("100\u5206 Low storage: free some up.", text(result.getWindow().getDecorView(), R.id.oneKeyClearTitle));
        assertEquals("Uninstall apps", text(result.getWindow().getDecorView(), R.id.otherButton));
        // With storage nearly full, the other button leads to uninstalling apps and the result
        // screen closes.
        result.findViewById(R.id.otherButton).performClick();
        assertEquals(LocalAppsUninstallActivity.class.getName(),
                shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        assertTrue(result.isFinishing());
    }

    @Test
    public void aClickWhileOptimisingSaysSoInsteadOfOpeningTheCleanScreens() throws Exception {
        final LauncherActivity activity = start();
        // holding the memory clean's lock keeps the optimise running
        synchronized (MemoryUtil.class) {
            activity.findViewById(R.id.launcher_main_card).performClick();
            // While the lock is held the optimise keeps running, so both clean cards must answer
            // with the optimising toast and start nothing.
            waitFor(() -> activity.optimizing
                    && description(activity, R.id.launcher_storage_clean).equals("Optimising\u2026"));
            assertEquals("Optimising\u2026", description(activity, R.id.launcher_memory_clear));
            activity.findViewById(R.id.launcher_memory_clear).performClick();
            assertEquals(app.getString(R.string.optimizing), latestToast());
            // Cleared so the second check cannot pass on the first toast's text.
            ShadowToast.reset();
            activity.findViewById(R.id.launcher_storage_clean).performClick();
            assertEquals(app.getString(R.string.optimizing), latestToast());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        // Leaving the block releases the lock; once the optimise ends, the memory card opens its
        // screen again.
        waitFor(() -> !activity.optimizing);
        activity.findViewById(R.id.launcher_memory_clear).performClick();
        assertEquals(MemoryClearActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachCardOpensItsScreen() throws Exception {
        LauncherActivity activity = start();
        // Each card id with the screen it must start; settings is not among cardContainer's nine
        // children but is clicked all the same.
        Object[][] cards = {
                {R.id.launcher_memory_clear, MemoryClearActivity.class},
                {R.id.launcher_storage_clean, StorageCleanActivity.class},
                {R.id.launcher_speed_test, NetworkTestActivity.class},
                {R.id.launcher_app_uninstall, LocalAppsUninstallActivity.class},
                {R.id.launcher_safe_check, SecurityActivity.class},
                {R.id.launcher_app_install, StoragePackagesActivity.class},
                {R.id.launcher_self_launch, SelfStartManageActivity.class},
                {R.id.launcher_device_info, DeviceInfoActivity.class},
                {R.id.launcher_settings, SettingsActivity.class}};
        for (Object[] card : cards) {
            activity.findViewById((Integer) card[0]).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) card[1]).getName(), next.getComponent().getClassName());
            // The memory and storage screens get the used percentages set up in setUp: 60 and 50.
            if (card[1] == MemoryClearActivity.class) {
                assertEquals(60, next.getIntExtra("mem_occupy", -1));
            } else if (card[1] == StorageCleanActivity.class) {
                assertEquals(50, next.getIntExtra("storage_occupy", -1));
            }
        }
    }

    @Test
    public void theRebootCardAsksThenRebootsThroughLocalAdb() throws Exception {
        LauncherActivity activity = start();
        // Without the .noadb file, local adb is found and the device counts as supported.
        assertTrue(MasterApplication.isSupportedDevice);
        final int logFrom = deviceLog().length();
        activity.findViewById(R.id.launcher_reboot_device).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.reboot_alert), text(dialog.getWindow().getDecorView(), R.id.title));
        dialog.findViewById(R.id.postive).performClick();
        waitFor(() -> deviceLog().substring(logFrom).contains("reboot\n"));
        assertTrue(deviceLog().substring(logFrom).contains("adb -s 127.0.0.1:5555 reboot\n"));
    }

    @Test
    public void asASystemAppTheRebootRunsTheDevicesOwnCommand() throws Exception {
        noAdb.createNewFile();
        // Marks this app as a system app in the shadow package manager before the home checks it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        LauncherActivity activity = start();
        assertTrue(MasterApplication.isSystemApp);
        final int logFrom = deviceLog().length();
        activity.findViewById(R.id.launcher_reboot_device).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.postive).performClick();
        waitFor(() -> deviceLog().substring(logFrom).contains("reboot\n"));
        // As a system app the reboot goes out with neither adb nor su.
        assertFalse(deviceLog().substring(logFrom).contains("adb"));
        assertFalse(deviceLog().substring(logFrom).contains("su"));
    }

    @Test
    public void withNoWayToRebootTheCardSaysItCant() throws Exception {
        // No adb and not a system app: the home has no way to reboot.
        noAdb.createNewFile();
        LauncherActivity activity = start();
        assertFalse(MasterApplication.isSupportedDevice);
        final int logFrom = deviceLog().length();
        activity.findViewById(R.id.launcher_reboot_device).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null && latestToast().equals(app.getString(R.string.cant_reboot)));
        // No confirm dialog opens and no reboot command reaches the log.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(deviceLog().substring(logFrom).contains("reboot"));
    }
}
