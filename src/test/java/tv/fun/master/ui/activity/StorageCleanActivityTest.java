/*
 * Tests the junk clean screen. Each test builds files under a mounted test storage root and
 * package manager entries, runs the scans the launcher runs at start, then opens
 * StorageCleanActivity and waits on its cleanState and layout visibility. waitFor and idle advance
 * the main looper clock in 50 ms steps, so animations move on while the background scans run in
 * real time. setUp clears the ResidueManager and InstalledAppsHelper singletons, because otherwise
 * their lists would carry over from earlier tests.
 */
package tv.fun.master.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StubServer;
import tv.fun.master.R;
import tv.fun.master.TestStorage;
import tv.fun.master.b.CleanSettings;
import tv.fun.master.b.InstalledAppsHelper;
import tv.fun.master.b.ResidueManager;
import tv.fun.master.util.FormatUtil;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class StorageCleanActivityTest {
    /**
     * Owns both the cache folder and the installed package, so its cache, its APK and its system
     * cache all count for the same app.
     */
    private static final String APP = "com.example.installed";
    private Context app;
    private File root;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        ResidueManager.INSTANCE.clearAll();
        InstalledAppsHelper.INSTANCE.clearAll();
        app = RuntimeEnvironment.getApplication();
        // mount returns the root the scans read; the files each test creates go under it.
        root = TestStorage.mount();
    }

    /** Idles the main looper (its clock runs the animations) until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 400 rounds, each advancing the looper clock 50 ms and sleeping 10 ms, so up to
        // about 20 s of looper time. The closing assertTrue fails the test if the condition never
        // held.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /** Idles the main looper for the given wall-clock time. */
    static void idle(long millis) throws Exception {
        // Unlike waitFor, it runs for the full time whatever the state. It is used to show that
        // nothing changes later, such as a second scan.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** What the launcher runs at its start: residue rules, installed apps and the storage scan. */
    static void startupScans() throws Exception {
        ResidueManager.INSTANCE.refresh();
        InstalledAppsHelper.INSTANCE.refreshInstalledApps();
        TestStorage.scan();
    }

    private StorageCleanActivity open() {
        Intent intent = new Intent(app, StorageCleanActivity.class);
        intent.putExtra("storage_occupy", 50);
        return Robolectric.buildActivity(StorageCleanActivity.class, intent).setup().get();
    }

    @Test
    public void junkCleanFindsTheFiveKindsCleansThemRecordsTheTotalAndThenShowsTheDial() throws Exception {
        // Each kind gets a distinct size (3000 cache, 5000 residue, 4000 APK), so its slot in the
        // adapter's sizes can be checked on its own.
        File cache = TestStorage.file(new File(root, "Android/data/" + APP + "/cache"), "img.tmp", 3000);
        File residue = TestStorage.file(new File(root, "KaraokeRecords"), "song.dat", 5000);
        // Archive info with the installed package and version code makes this APK count as
        // useless.
        File apk = TestStorage.file(new File(root, "Download"), "installed.apk", 4000);
        // An empty folder counts in number, not bytes, so it shows as 1 in the sizes array.
        File empty = new File(root, "old/empty");
        empty.mkdirs();
        PackageInfo installed = new PackageInfo();
        installed.packageName = APP;
        installed.versionCode = 3;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = APP;
        installed.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        PackageStats stats = new PackageStats(APP);
        // The system cache slot is expected to report 20000, so the 12288 part of this figure is
        // not counted there.
        stats.cacheSize = 12288 + 20000;
        shadowOf(app.getPackageManager()).addPackage(installed, stats);
        PackageInfo archive = new PackageInfo();
        archive.packageName = APP;
        archive.versionCode = 3;
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
        startupScans();
        // The startup scans are asynchronous; the screen reads their results when it opens, so
        // they must finish first.
        waitFor(() -> !ResidueManager.INSTANCE.getResidueList().isEmpty()
                && InstalledAppsHelper.INSTANCE.getInstalledPackageNames() != null);

        final StorageCleanActivity activity = open();
        // State 4 is when the scan result list is shown.
        waitFor(() -> activity.cleanState == 4);
        assertEquals(View.VISIBLE, activity.scanResultLayout.getVisibility());
        // cache, residue, useless APK, empty folders (a count), system cache
        assertArrayEquals(new long[] {3000, 5000, 4000, 1, 20000}, activity.cleanResultAdapter.sizes);
        // Row 1 is the residue entry; its size is shown through FormatUtil.formatSize.
        View row = activity.cleanResultAdapter.getView(1, null, activity.resultListView);
        assertEquals(FormatUtil.formatSize(5000, false),
                ((android.widget.TextView) row.findViewById(R.id.app_memory)).getText().toString());

        activity.startCleanButton.performClick();
        waitFor(() -> activity.cleanResultLayout.getVisibility() == View.VISIBLE);
        // Cleaning also removes the residue file's parent folder, not just the file.
        assertFalse(cache.exists() || residue.exists() || residue.getParentFile().exists() || apk.exists() || empty.exists());
        // The empty folder count is not bytes, so the total is 3000 + 5000 + 4000 + 20000 = 32000.
        long total = 3000 + 5000 + 4000 + 20000;
        assertEquals(app.getString(R.string.cleaned_garbage, FormatUtil.formatSize(total, false)),
                activity.cleanedCounterText.getText().toString());
        assertEquals(total, CleanSettings.getTotalCleanedSize());
        assertEquals(app.getString(R.string.available_storage, FormatUtil.formatSize(total, false)),
                activity.soFarCleanedSizeText.getText().toString());

        // Once a clean is recorded, reopening the screen shows the storage dial instead of the
        // fan.
        StorageCleanActivity again = open();
        assertNotNull(again.findViewById(R.id.dv_dial_storage));
        assertNull(again.findViewById(R.id.iv_fan));
    }

    @Test
    public void leavingAndComingBackNeitherCountsTheFindsTwiceNorMovesTheScreenOn() throws Exception {
        File empty = new File(root, "old/empty");
        empty.mkdirs();
        startupScans();

        ActivityController<StorageCleanActivity> screen =
                Robolectric.buildActivity(StorageCleanActivity.class, new Intent(app, StorageCleanActivity.class)).setup();
        final StorageCleanActivity activity = screen.get();
        // left and back while the scan runs: that scan gives way to the new one
        screen.pause().stop().restart().start().resume();
        waitFor(() -> activity.cleanState == 4);
        // Waits five more seconds so a second scan that counted again would have time to show up.
        idle(5000);
        assertEquals(4, activity.cleanState);
        // One empty folder found once; a count of 2 would mean both scans added to it.
        assertEquals(1, activity.emptyDirCount);
        long[] found = activity.cleanResultAdapter.sizes;
        assertEquals(1, found[3]);

        // left and back with the result shown: it stays until the start button
        screen.pause().stop().restart().start().resume();
        idle(5000);
        assertEquals(4, activity.cleanState);
        assertArrayEquals(found, activity.cleanResultAdapter.sizes);
        assertTrue(empty.exists());
    }

    @Test
    public void withNothingToCleanTheScanEndsOnTheNothingToCleanPanel() throws Exception {
        // A media file matches no clean category, so the scan finds nothing.
        TestStorage.file(new File(root, "Movies"), "clip.mp4", 1000);
        startupScans();

        final StorageCleanActivity activity = open();
        waitFor(() -> activity.cleanResultLayout.getVisibility() == View.VISIBLE);
        // State 11 is the nothing-to-clean end state, reached without showing a scan result.
        assertEquals(11, activity.cleanState);
        assertEquals(View.GONE, activity.scanResultLayout.getVisibility());
        assertEquals(app.getString(R.string.nothing_to_clean), activity.cleanedCounterText.getText().toString());
        // Zero means no deep clean time is recorded when there was nothing to clean.
        assertEquals(0, CleanSettings.getLastDeeplyCleanTime());
        activity.doneButton.performClick();
        assertTrue(activity.isFinishing());
    }
}
