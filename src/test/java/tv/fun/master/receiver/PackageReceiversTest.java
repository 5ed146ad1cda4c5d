/*
 * Robolectric tests of the app's package broadcasts. An uninstall deletes the residue folders that
 * the rules service lists for that package and toasts the size freed. An install deletes the
 * stored APK of exactly the installed package and version. PackageChangeReceiver, registered at
 * runtime, keeps the installed-app list, the self-start list and the white-list database in step.
 * Helpers build shadow packages and APK archives, send each broadcast to the manifest receiver and
 * idle the main looper, and waitFor then polls between idles because the receivers finish their
 * work off the main thread.
 */
package tv.fun.master.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.obrilor.db.ResidueDatabase;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;
import tv.fun.master.R;
import tv.fun.master.TestStorage;
import tv.fun.master.b.AppStartManager;
import tv.fun.master.b.CleanSettings;
import tv.fun.master.b.InstalledAppsHelper;
import tv.fun.master.b.ResidueManager;
import tv.fun.master.ui.activity.AppStoreDownloadActivity;
import tv.fun.master.util.FormatUtil;

@RunWith(RobolectricTestRunner.class)
public class PackageReceiversTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clearing the toast shadow matters because a toast left from an earlier test would
        // satisfy the waitFor checks on getLatestToast at once.
        ShadowToast.reset();
        // The store install test expects the receiver to clear this static flag, so every test
        // starts with it false.
        AppStoreDownloadActivity.downloadStarted = false;
        // room on the data partition: no low-space tip unless a test asks for it
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 200000, 150000, 150000);
    }

    /**
     * A polled check that may throw, so the lambdas can read files, logs or singletons directly.
     */
    private interface Condition {
        boolean met() throws Exception;
    }

    /**
     * Polls up to 200 times, idling the main looper and sleeping 50 ms while the condition is
     * unmet, so background work gets about 10 seconds to post its result; after that the assert
     * fails with "timed out".
     */
    private static void waitFor(Condition condition) throws Exception {
        for (int i = 0; i < 200 && !condition.met(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!condition.met()) {
                Thread.sleep(50);
            }
        }
        assertTrue("timed out", condition.met());
    }

    /** Lets work that was (wrongly) started finish before checking that nothing happened. */
    private static void settle() throws Exception {
        // Half a second covers background work that would post to the main looper, and the idle
        // then runs what it posted, so a later check that nothing changed has meaning.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the text from the toast's own view by R.id.tv_toast_text; with no toast shown,
     * getLatestToast is null and this throws.
     */
    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text)).getText().toString();
    }

    /**
     * The system's package broadcast: it resolves the manifest's receivers for it (only
     * UninstallClearReceiver) and delivers it to each, and to the receivers registered for it.
     */
    private void broadcast(String action, String pkg, boolean replacing) {
        // The package name travels in the data URI as package:<name>, the form the system's
        // package broadcasts carry.
        Intent intent = new Intent(action, Uri.parse("package:" + pkg));
        // EXTRA_REPLACING marks the add or remove as half of an update; the tests expect residue,
        // APKs and lists to be left alone then.
        if (replacing) {
            intent.putExtra(Intent.EXTRA_REPLACING, true);
        }
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        // Exactly one manifest receiver must answer, so a second manifest receiver for package
        // broadcasts would fail every test here.
        assertEquals(1, receivers.size());
        assertEquals(UninstallClearReceiver.class.getName(), receivers.get(0).activityInfo.name);
        // The component comes from the query, so the broadcast goes to the class the manifest
        // names rather than one picked by the test.
        intent.setComponent(new ComponentName(app, receivers.get(0).activityInfo.name));
        app.sendBroadcast(intent);
        // Runs onReceive and whatever it posts to the main looper before returning; work it hands
        // to background threads still needs waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Registers an installed package with a label and a version, with versionName derived from it
     * (versionCode 7 gives "1.7"). With a bootReceiver name it also adds a receiver pkg.<name>
     * filtering BOOT_COMPLETED, which is what raises the self-start count in the home receiver
     * test.
     */
    private PackageInfo install(String pkg, String label, int versionCode, String bootReceiver) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.versionName = "1." + versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        // A PackageStats with no sizes set goes with the package, so size queries for it have an
        // answer.
        shadowOf(app.getPackageManager()).addPackage(info, new PackageStats(pkg));
        if (bootReceiver != null) {
            ActivityInfo receiver = new ActivityInfo();
            receiver.packageName = pkg;
            receiver.name = pkg + "." + bootReceiver;
            receiver.applicationInfo = info.applicationInfo;
            shadowOf(app.getPackageManager()).addOrUpdateReceiver(receiver);
            shadowOf(app.getPackageManager()).addIntentFilterForReceiver(new ComponentName(pkg, receiver.name),
                    new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
        }
        return info;
    }

    /** An APK file on storage that the package manager reads as the given package and version. */
    private File apk(File dir, String name, String pkg, int versionCode, long size) throws Exception {
        // Writes a file of the given size under dir. It then binds archive info to that path, so a
        // read of the archive returns pkg and versionCode; that is how the install test tells
        // game-7.apk from game-6.apk.
        File file = TestStorage.file(dir, name, size);
        PackageInfo archive = new PackageInfo();
        archive.packageName = pkg;
        archive.versionCode = versionCode;
        archive.activities = new ActivityInfo[0];
        archive.applicationInfo = new ApplicationInfo();
        archive.applicationInfo.packageName = pkg;
        archive.applicationInfo.nonLocalizedLabel = pkg;
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(file.getPath(), archive);
        return file;
    }

    /** The residue rules as the app gets them: ResidueManager's refresh against the rules service. */
    private File loadResidueRules() throws Exception {
        // The rules come from StubServer, which must be running before refresh asks it.
        StubServer.start();
        // Dropping rules from an earlier refresh means findTargets only turns non-null once this
        // refresh has loaded.
        ResidueManager.INSTANCE.clearAll();
        File root = TestStorage.mount();
        // The two karaoke files total 5000 + 1000 = 6000 bytes, the size the uninstall toast must
        // report; WeatherData belongs to the weather package's rule and Movies to no rule.
        TestStorage.file(new File(root, "KaraokeRecords"), "song.dat", 5000);
        TestStorage.file(new File(root, "karaoke/lyrics"), "a.lrc", 1000);
        TestStorage.file(new File(root, "WeatherData"), "today.dat", 700);
        TestStorage.file(new File(root, "Movies"), "clip.mp4", 900);
        ResidueManager.INSTANCE.refresh();
        // refresh works in the background, so a non-null answer for the karaoke package is the
        // sign that the rules are in.
        waitFor(() -> ResidueManager.INSTANCE.findTargets("com.example.karaoke", 0) != null);
        return root;
    }

    @Test
    public void uninstallDeletesExactlyTheRulesFoldersAndToastsTheSizeFreed() throws Exception {
        File root = loadResidueRules();

        // false means a real uninstall, not the removal half of an update.
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.karaoke", false);
        waitFor(() -> ShadowToast.getLatestToast() != null);

        // Only the rule's folders go: karaoke/lyrics is removed while its parent karaoke stays,
        // and other packages' files are untouched.
        assertFalse(new File(root, "KaraokeRecords").exists());
        assertFalse(new File(root, "karaoke/lyrics").exists());
        assertTrue(new File(root, "karaoke").exists());
        assertTrue(new File(root, "WeatherData/today.dat").exists());
        assertTrue(new File(root, "Movies/clip.mp4").exists());
        // 6000 is the 5000 + 1000 bytes written under the two karaoke folders, formatted the way
        // the receiver formats it.
        assertEquals("Uninstall residue cleaned: " + FormatUtil.formatSize(6000, false) + " of junk removed",
                toastText());
    }

    @Test
    public void settingOffOrAnUpdateDeletesNothingAndNothingFreedShowsNoToast() throws Exception {
        File root = loadResidueRules();

        // Each case must keep the files on its own: the first removal runs with residue cleaning
        // off, and the second runs with it back on but flagged as replacing.
        CleanSettings.setCleanResidue(false);
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.karaoke", false);
        CleanSettings.setCleanResidue(true);
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.karaoke", true);
        settle();
        assertTrue(new File(root, "KaraokeRecords/song.dat").exists());
        assertTrue(new File(root, "karaoke/lyrics/a.lrc").exists());

        // a second removal of the weather app finds its folder gone: 0B freed, no toast
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.weather", false);
        // The first weather removal deletes WeatherData and toasts, which leaves nothing for the
        // second removal to find.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertFalse(new File(root, "WeatherData").exists());
        // Clearing the toast and log shadows lets the checks below see only the second removal.
        ShadowToast.reset();
        ShadowLog.clear();
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.weather", false);
        // The receiver logs the freed size under its own tag; seeing "0B" shows that the second
        // removal ran to its end, so the absence of a toast after settle means something.
        waitFor(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UninstallClearReceiver")) {
                if ("0B".equals(item.msg)) {
                    return true;
                }
            }
            return false;
        });
        settle();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void installDeletesOnlyTheApkOfThatPackageAndVersionAndToastsItsName() throws Exception {
        File root = TestStorage.mount();
        install("com.example.game", "Game", 7, null);
        // Three candidates: the matching package and version, the same package at version 6, and
        // another package at version 7. Only the first may be deleted.
        File current = apk(new File(root, "Download"), "game-7.apk", "com.example.game", 7, 4000);
        File older = apk(new File(root, "Download"), "game-6.apk", "com.example.game", 6, 3000);
        File other = apk(new File(root, "apks"), "other.apk", "com.example.other", 7, 2000);

        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.game", false);
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertFalse(current.exists());
        assertTrue(older.exists() && other.exists());
        // The toast names the app by its label, Game, through the clear_single_unuse_apk string.
        assertEquals(app.getString(R.string.clear_single_unuse_apk, "Game"), toastText());
        // Exactly one toast: with setUp's 150000 free blocks, no low-space tip joins the deletion
        // toast.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void withTheSettingOffTheApkStaysLowSpaceGivesItsTipAndTheStoreInstallIsReportedOnce() throws Exception {
        File root = TestStorage.mount();
        install("tv.fun.appstore", "Store", 3, null);
        File store = apk(new File(root, "Download"), "store.apk", "tv.fun.appstore", 3, 4000);
        // Only 1000 of 200000 blocks are free, against setUp's 150000, so the install shows the
        // low-space tip.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 200000, 1000, 1000);
        CleanSettings.setDeleteApkAfterInstall(false);
        // the download screen's button sets it when it starts the store's download
        AppStoreDownloadActivity.downloadStarted = true;
        ShadowLog.clear();

        broadcast(Intent.ACTION_PACKAGE_ADDED, "tv.fun.appstore", false);
        // This is checked right after the broadcast's idle with no waiting, so the tip must come
        // from the main thread.
        assertEquals(app.getString(R.string.tips_system_space_not_enough), toastText());
        // Installing the store package clears the flag the download screen set.
        assertFalse(AppStoreDownloadActivity.downloadStarted);
        // A second install of the store with the flag now false must not report again; the count
        // below is taken from the log lines the report writes.
        broadcast(Intent.ACTION_PACKAGE_ADDED, "tv.fun.appstore", false);
        int reported = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            reported += "onEvent 000storeInstalled".equals(item.msg) ? 1 : 0;
        }
        assertEquals(1, reported);
        // With delete-after-install off, the APK must survive even after background work has had
        // time to run.
        settle();
        assertTrue(store.exists());
    }

    @Test
    public void theHomesReceiverKeepsTheAppListsAndTheWhiteListInStep() throws Exception {
        // Both switches are off so that the manifest receiver's APK deletion and residue cleaning
        // stay out of this test.
        CleanSettings.setDeleteApkAfterInstall(false);
        CleanSettings.setCleanResidue(false);
        // Alpha has a boot receiver and so counts as a self-start app; beta has none.
        install("com.example.alpha", "Alpha", 1, "Boot");
        install("com.example.beta", "Beta", 1, null);
        // Both packages go into the white-list database. After the removals alpha must be gone,
        // while beta, which was only updated, stays.
        ResidueDatabase whiteList = new ResidueDatabase(app);
        whiteList.add("com.example.alpha");
        whiteList.add("com.example.beta");
        whiteList.close();
        // what the home loads at its start, and how it registers the receiver (on the app context)
        Field field = InstalledAppsHelper.class.getDeclaredField("installedApps");
        field.setAccessible(true);
        field.set(InstalledAppsHelper.INSTANCE, null);
        InstalledAppsHelper.INSTANCE.refreshInstalledApps();
        AppStartManager.INSTANCE.loadSelfStartApps();
        waitFor(() -> InstalledAppsHelper.INSTANCE.getInstalledApps() != null);
        // Two installed apps and one self-start app, alpha.
        assertEquals(2, InstalledAppsHelper.INSTANCE.getInstalledApps().size());
        assertEquals(1, AppStartManager.INSTANCE.getSelfStartCount());
        PackageChangeReceiver receiver = new PackageChangeReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
        // Without the package data scheme, the filter would not match intents that carry package:
        // URIs.
        filter.addDataScheme("package");
        app.getApplicationContext().registerReceiver(receiver, filter);

        install("com.example.gamma", "Gamma", 1, "Boot");
        // Gamma has a boot receiver, so this add must raise both counts, to 3 apps and 2
        // self-start apps.
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.gamma", false);
        waitFor(() -> InstalledAppsHelper.INSTANCE.getInstalledApps().size() == 3
                && AppStartManager.INSTANCE.getSelfStartCount() == 2);
        // two installs in quick succession: both adds copy the list before either size answers,
        // and a collection runs before the answers come
        install("com.example.delta", "Delta", 1, null);
        install("com.example.epsilon", "Epsilon", 1, null);
        // Calling onReceive directly delivers both adds back to back, with no looper idle between
        // them.
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.delta")));
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.epsilon")));
        Thread.sleep(500);
        System.gc();
        // Both adds must land (3 + 2 = 5 apps), so neither add may overwrite the other's copy.
        waitFor(() -> InstalledAppsHelper.INSTANCE.getInstalledApps().size() == 5);

        // The package manager forgets alpha before the broadcast, as it does after a real
        // uninstall.
        shadowOf(app.getPackageManager()).removePackage("com.example.alpha");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.alpha", false);
        // an update of beta leaves it where it is
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.beta", true);
        // 5 - 1 = 4: alpha goes, and beta's replacing removal changes nothing.
        waitFor(() -> InstalledAppsHelper.INSTANCE.getInstalledApps().size() == 4);
        assertFalse(InstalledAppsHelper.INSTANCE.getInstalledPackageNames().contains("com.example.alpha"));
        // With alpha gone, gamma is the only self-start app left, and getAppList holds one entry
        // too.
        assertEquals(1, AppStartManager.INSTANCE.getSelfStartCount());
        assertEquals(1, AppStartManager.INSTANCE.getAppList().size());
        // A new database connection reads what the receiver wrote: alpha removed, beta kept
        // because its removal was flagged as replacing.
        whiteList = new ResidueDatabase(app);
        assertFalse(whiteList.contains("com.example.alpha"));
        assertTrue(whiteList.contains("com.example.beta"));
        whiteList.close();
        // Unregistering keeps the receiver from outliving the test on the app context.
        app.getApplicationContext().unregisterReceiver(receiver);
    }
}
