/*
 * Robolectric tests for the uninstall screen, driving it as the launcher does. Each test fakes
 * packages with their sizes in the shadow package manager, resets the singleton app list, and has
 * the helper load it before building the activity. The tests then read adapter rows and header
 * texts, and follow later package changes: a removal broadcast through the package receiver, and a
 * direct addApp call that the open screen picks up. Background loading is awaited by polling the
 * main looper in real time.
 */
package tv.fun.master.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import tv.fun.master.R;
import tv.fun.master.b.InstalledAppsHelper;
import tv.fun.master.receiver.PackageChangeReceiver;

@RunWith(RobolectricTestRunner.class)
public class LocalAppsUninstallActivityTest {
    /**
     * Bytes in one MB, so sizes below read as MB in the expected texts, such as 1 * MB + 512 *
     * 1024 showing as "1.5MB".
     */
    private static final long MB = 1024L * 1024;
    private Application app;
    private ShadowPackageManager pm;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        pm = shadowOf(app.getPackageManager());
        // the helper is a singleton: start each test with no list loaded yet
        Field field = InstalledAppsHelper.class.getDeclaredField("installedApps");
        field.setAccessible(true);
        field.set(InstalledAppsHelper.INSTANCE, null);
    }

    /**
     * Registers one package with a size record. The expected row size is code + data + external
     * data: for Big, 20 + 4 + 6 gives the "30MB" asserted later. The system flag lets a test check
     * that such apps are left off the list.
     */
    private void install(String pkg, String label, boolean system, long code, long data, long extData) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED | (system ? ApplicationInfo.FLAG_SYSTEM : 0);
        PackageStats stats = new PackageStats(pkg);
        stats.codeSize = code;
        stats.dataSize = data;
        stats.externalDataSize = extData;
        pm.addPackage(info, stats);
    }

    /** What the launcher does: load the installed apps, and open the screen once they are there. */
    private ActivityController<LocalAppsUninstallActivity> openFromLauncher() {
        // The refresh finishes in the background, so the screen is only built once
        // getInstalledApps is non-null; building it earlier would show the list still being
        // loaded.
        InstalledAppsHelper.INSTANCE.refreshInstalledApps();
        waitFor(new Check() {
            public boolean done() {
                return InstalledAppsHelper.INSTANCE.getInstalledApps() != null;
            }
        });
        return Robolectric.buildActivity(LocalAppsUninstallActivity.class,
                new Intent(app, LocalAppsUninstallActivity.class)).setup();
    }

    interface Check {
        boolean done();
    }

    /**
     * Polls up to 100 times, draining the main looper each time and then sleeping 30 ms of real
     * time, so background threads can post results. That is roughly three seconds at most, after
     * which the final assert fails with "timed out".
     */
    private static void waitFor(Check check) {
        for (int i = 0; i < 100 && !check.done(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!check.done()) {
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        assertTrue("timed out", check.done());
    }

    /**
     * Builds the row with no view to reuse and joins the name and size texts with a space, so one
     * string holds both checks.
     */
    private static String row(ListView list, int position) {
        View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view.findViewById(R.id.appNameView)).getText() + " "
                + ((TextView) view.findViewById(R.id.appOccupySpaceView)).getText();
    }

    @Test
    public void listsThirdPartyAppsBySizeWithCountAndTotalThenUninstallsAndFollowsRemoval() {
        install("com.example.small", "Small", false, 1 * MB + 512 * 1024, 0, 0);
        install("com.example.big", "Big", false, 20 * MB, 4 * MB, 6 * MB);
        install("com.example.mid", "Mid", false, 5 * MB, 3 * MB, 0);
        // The 50 MB system app must be left out: the count is 3, and the total below is 39.5 MB
        // (30 + 8 + 1.5), not 89.5.
        install("com.example.system", "System", true, 50 * MB, 0, 0);

        final LocalAppsUninstallActivity activity = openFromLauncher().get();
        final ListView list = (ListView) activity.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        // Rows are ordered by total size, largest first: Big 30, Mid 8, Small 1.5.
        assertEquals("Big 30MB", row(list, 0));
        assertEquals("Mid 8MB", row(list, 1));
        assertEquals("Small 1.5MB", row(list, 2));
        assertEquals("Apps 3", ((TextView) activity.findViewById(R.id.appNumber)).getText().toString().trim());
        assertEquals("Used 39.5 MB", ((TextView) activity.findViewById(R.id.spaceUsage)).getText().toString().trim());
        // Finding no view with the stub's id means the list layout has replaced the stub.
        assertNull(activity.findViewById(R.id.viewStubAppList));

        // Clicking position 1, which holds Mid, must start a delete request whose data is that
        // package's URI.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.mid", uninstall.getDataString());

        // the system removes the package and broadcasts it to the receiver the home registers
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        // The receiver is registered by hand here. The package is removed from the shadow manager
        // before the broadcast, so a reload no longer finds it.
        app.registerReceiver(new PackageChangeReceiver(), filter);
        pm.removePackage("com.example.mid");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.mid")));
        waitFor(new Check() {
            public boolean done() {
                return list.getAdapter().getCount() == 2;
            }
        });
        assertEquals("Big 30MB", row(list, 0));
        assertEquals("Small 1.5MB", row(list, 1));
        assertEquals("Apps 2", ((TextView) activity.findViewById(R.id.appNumber)).getText().toString().trim());
        // After the removal, 30 + 1.5 gives 31.5 MB in total and two apps.
        assertEquals("Used 31.5 MB", ((TextView) activity.findViewById(R.id.spaceUsage)).getText().toString().trim());
    }

    @Test
    public void withoutThirdPartyAppsShowsTheEmptyStateUntilOneIsInstalled() {
        install("com.example.system", "System", true, 50 * MB, 0, 0);

        final LocalAppsUninstallActivity activity = openFromLauncher().get();
        View empty = activity.findViewById(R.id.appUninstallEmpty);
        assertNotNull(empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // With only a system app installed, the empty view shows and no list exists yet.
        assertNull(activity.findViewById(R.id.listView));

        install("com.example.added", "Added", false, 2 * MB, 0, 0);
        // The new package is registered first, so the helper can look up its label and sizes when
        // told about it.
        InstalledAppsHelper.INSTANCE.addApp("com.example.added");
        waitFor(new Check() {
            public boolean done() {
                return activity.findViewById(R.id.listView) != null;
            }
        });
        ListView list = (ListView) activity.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Added 2MB", row(list, 0));
        // The empty view object fetched before the change is hidden once the list appears.
        assertEquals(View.GONE, empty.getVisibility());
    }
}
