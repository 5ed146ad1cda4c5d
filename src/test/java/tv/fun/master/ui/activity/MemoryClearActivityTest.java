/*
 * Robolectric tests for the memory-clean screen. A fake set of cached background processes and a
 * chosen used-memory percentage feed the screen. The tests then click clean, step the clock, and
 * read the result texts, the row visibility and the device log named by STUBS_LOG. The log grows
 * across tests, so each test reads only what was appended after a recorded offset. A marker file
 * beside the log makes MasterApplication.initDeviceFlag report an unsupported device; the tests
 * then expect only background kills and no force-stop commands.
 */
package tv.fun.master.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivityManager;

import tv.fun.master.MasterApplication;
import tv.fun.master.R;
import tv.fun.master.b.CleanSettings;
import tv.fun.master.util.MemoryUtil;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class MemoryClearActivityTest {

    private static final String[] PACKAGES = {"com.example.video", "com.example.game", "com.example.music"};
    /**
     * The marker file's presence makes initDeviceFlag leave isSupportedDevice false, as the third
     * test asserts. tearDown deletes it so other tests see the default.
     */
    private static final File NO_ADB = new File(System.getenv("STUBS_LOG") + ".noadb");

    private Context app;
    private ShadowActivityManager am;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        // Static flags outlive a test. Each test starts unsupported, and only those that call
        // initDeviceFlag change it.
        MasterApplication.isSupportedDevice = false;
        // A zero last-clean time means no earlier clean counts as recent. The screen then lists
        // apps instead of showing the finished dial, until a test cleans.
        CleanSettings.setLastManualClearMemoryTime(0);
    }

    @After
    public void tearDown() {
        NO_ADB.delete();
        MasterApplication.isSupportedDevice = false;
    }

    /** Installs the user apps and runs each in a background process. */
    private void runApps() {
        List<ActivityManager.RunningAppProcessInfo> procs = new ArrayList<>();
        for (int i = 0; i < PACKAGES.length; i++) {
            PackageInfo pi = new PackageInfo();
            pi.packageName = PACKAGES[i];
            pi.applicationInfo = new ApplicationInfo();
            pi.applicationInfo.packageName = PACKAGES[i];
            pi.applicationInfo.nonLocalizedLabel = "App " + i;
            shadowOf(app.getPackageManager()).installPackage(pi);
            ActivityManager.RunningAppProcessInfo p =
                    new ActivityManager.RunningAppProcessInfo(PACKAGES[i], 100 + i, new String[]{PACKAGES[i]});
            p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
            procs.add(p);
        }
        am.setProcesses(procs);
    }

    private void setUsedMemory(int percentUsed) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Sets the available memory to the unused share of the real total. For example, 80 percent
        // used leaves total / 100 * 20 available. Dividing first avoids overflow in the
        // multiplication.
        info.availMem = MemoryUtil.getTotalMemory() / 100 * (100 - percentUsed);
        am.setMemoryInfo(info);
    }

    /** Starts the screen with the launcher's intent. */
    private MemoryClearActivity open(int memOccupy) {
        Intent intent = new Intent(app, MemoryClearActivity.class);
        intent.putExtra("mem_occupy", memOccupy);
        MemoryClearActivity activity = Robolectric.buildActivity(MemoryClearActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String deviceLog() throws Exception {
        File log = new File(System.getenv("STUBS_LOG"));
        return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** Clicks clean and plays the screen until the result scene shows and every force-stop is logged. */
    private void clean(MemoryClearActivity activity, int logFrom, int expectedStops) throws Exception {
        activity.clearButton.performClick();
        setUsedMemory(50);
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            String log = deviceLog().substring(logFrom);
            if (activity.resultView.getVisibility() == View.VISIBLE && am.getBackgroundPackage() != null
                    && log.split("am force-stop", -1).length - 1 == expectedStops) {
                return;
            }
            Thread.sleep(20);
        }
    }

    private static String text(MemoryClearActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listsRunningAppsCleansThemShowsWhatWasFreedAndFinishes() throws Exception {
        MasterApplication.initDeviceFlag();
        assertTrue(MasterApplication.isSupportedDevice);
        runApps();
        setUsedMemory(80);
        // Only log text written after this offset belongs to this test.
        int logFrom = deviceLog().length();
        MemoryClearActivity activity = open(80);

        Set<String> names = new HashSet<>();
        for (int i = 0; i < PACKAGES.length; i++) {
            View row = activity.listView.getChildAt(i);
            names.add(((TextView) row.findViewById(R.id.app_name)).getText().toString());
            // The test expects every row and the title to show a zero size.
            assertEquals("0B", ((TextView) row.findViewById(R.id.app_memory)).getText().toString());
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList("App 0", "App 1", "App 2")), names);
        assertEquals(app.getString(R.string.memory_clear, "0B"), text(activity, R.id.title));

        clean(activity, logFrom, PACKAGES.length);
        assertEquals(View.VISIBLE, activity.resultView.getVisibility());
        assertEquals(View.INVISIBLE, activity.clearingView.getVisibility());
        for (int i = 0; i < PACKAGES.length; i++) {
            assertEquals(View.INVISIBLE, activity.listView.getChildAt(i).getVisibility());
        }
        String log = deviceLog().substring(logFrom);
        for (String pkg : PACKAGES) {
            // On a supported device, each package must be stopped through a local adb force-stop
            // command, not just killed in the background.
            assertTrue(log, log.contains("adb -s 127.0.0.1:5555 shell am force-stop " + pkg));
        }
        assertNotNull(am.getBackgroundPackage());
        assertEquals(app.getString(R.string.memory_clear_free, "0B"), text(activity, R.id.clear_result_digit));
        assertEquals("Memory use down 30%", text(activity, R.id.clear_result_percent));

        activity.findViewById(R.id.finish).performClick();
        assertTrue(activity.isFinishing());

        // the clean just made counts as recent: the next visit shows the finished dial
        MemoryClearActivity again = open(50);
        assertNotNull(again.findViewById(R.id.dv_dial_memory));
        assertNull(again.findViewById(R.id.listview));
    }

    @Test
    public void withNoRunningAppsTheDialShowsTheLaunchersFigureAndFinishCloses() {
        setUsedMemory(42);
        MemoryClearActivity activity = open(42);
        assertNull(activity.findViewById(R.id.listview));
        assertNotNull(activity.findViewById(R.id.dv_dial_memory));
        // The dial's figure is expected after three fake seconds; it echoes the mem_occupy extra,
        // 42.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals("42", text(activity, R.id.tv_memory_occupy_percent));

        activity.findViewById(R.id.finish).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutLocalAdbTheCleanKillsInTheBackgroundOnly() throws Exception {
        NO_ADB.createNewFile();
        MasterApplication.initDeviceFlag();
        assertFalse(MasterApplication.isSupportedDevice);
        runApps();
        setUsedMemory(60);
        int logFrom = deviceLog().length();
        MemoryClearActivity activity = open(60);

        clean(activity, logFrom, 0);
        assertEquals(View.VISIBLE, activity.resultView.getVisibility());
        assertTrue(java.util.Arrays.asList(PACKAGES).contains(am.getBackgroundPackage()));
        // With the marker file present, no force-stop may appear in the log, yet one of the
        // packages must still have been killed in the background.
        assertFalse(deviceLog().substring(logFrom).contains("force-stop"));
        assertEquals("Memory use down 10%", text(activity, R.id.clear_result_percent));
    }
}
