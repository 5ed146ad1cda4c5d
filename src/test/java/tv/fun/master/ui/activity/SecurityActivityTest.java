/*
 * Exercises SecurityActivity's scan against a stub blacklist server, with four packages installed
 * into the Robolectric package manager before each test. start() builds the activity and blocks
 * until scanView is hidden. The tests then read the result rows through each row's AppInfo tag and
 * check the description text and panel visibility. The first test covers trusting an app,
 * uninstalling one through ACTION_DELETE plus the package-removed broadcast, a fresh check and a
 * rescan. The second makes the server fail and expects the healthy screen. StubServer keeps its
 * failure flag and request log across tests, so setUp and tearDown clear them.
 */
package tv.fun.master.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrilor.db.ResidueDatabase;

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
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;
import tv.fun.master.R;
import tv.fun.master.util.AppInfo;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class SecurityActivityTest {
    /**
     * Key under which StubServer records requests and injects failures for the blacklist service.
     */
    private static final String HOST = "blacklist.example";
    private Application app;

    @Before
    public void setUp() {
        // Clearing the failure flag and the hit list here is what lets each test assert that
        // exactly one request was made.
        StubServer.start();
        StubServer.clearFail(HOST);
        StubServer.hits(HOST).clear();
        app = RuntimeEnvironment.getApplication();
        // The last package gets FLAG_SYSTEM, so the scan should neither send nor list it.
        install("com.stub.fakeplayer", "Fake Player", false);
        install("com.stub.adpusher", "Ad Pusher", false);
        install("com.example.weather", "Weather", false);
        install("com.stub.tracker", "Tracker", true);
    }

    @After
    public void tearDown() {
        // Clears a 503 injected by a test so it cannot leak into the next one.
        StubServer.clearFail(HOST);
    }

    @Test
    public void checkListsTheBlacklistedAppsTrustIsSkippedLaterAndUninstallRemovesTheRow() {
        ActivityController<SecurityActivity> controller = start();
        SecurityActivity activity = controller.get();
        // A whole scan costs exactly one POST to the blacklist endpoint.
        assertEquals(1, StubServer.hits(HOST).size());
        assertEquals("POST /outgoing/master/blacklist/v1", StubServer.hits(HOST).get(0));
        // The system app is neither sent nor listed, the healthy app is sent but not listed.
        assertEquals(set("com.stub.adpusher", "com.stub.fakeplayer"), rowPackages(activity));
        // Computed from the package manager rather than written as a literal, so the expected text
        // follows whatever non-system packages it holds.
        int total = nonSystemCount();
        // Format arguments are the number of non-system apps scanned and the number found
        // unhealthy (two here).
        assertEquals(app.getString(R.string.security_unhealth, total, 2), description(activity));
        View fake = row(activity, "com.stub.fakeplayer");
        // The fake player's row shows the high-risk string formatted with 5.
        assertEquals(app.getString(R.string.security_risk_level_high, 5),
                ((TextView) fake.findViewById(R.id.unhealth_level)).getText().toString());

        // Trust: stored in the white list, counted out, button flips to "distrust".
        fake.findViewById(R.id.unhealth_add_whitelist).performClick();
        assertTrue(activity.whiteList.contains("com.stub.fakeplayer"));
        assertEquals(app.getString(R.string.security_add_white_list_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.security_remove_white_list),
                ((TextView) fake.findViewById(R.id.unhealth_add_whitelist)).getText().toString());
        // The trusted app keeps its row (it is still listed at the later check) but no longer
        // counts, so the unhealthy figure falls from 2 to 1.
        assertEquals(app.getString(R.string.security_unhealth, total, 1), description(activity));

        // Uninstall asks the system to delete the package; its removal drops the row and the count.
        row(activity, "com.stub.adpusher").findViewById(R.id.unhealth_uninstall).performClick();
        // Clicking uninstall only starts the system delete activity; the row stays until the
        // package-removed broadcast arrives.
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.stub.adpusher", delete.getDataString());
        // Removing the package from the shadow package manager and broadcasting
        // ACTION_PACKAGE_REMOVED stands in for the system finishing the uninstall; idle delivers
        // the broadcast on the main looper.
        shadowOf(app.getPackageManager()).removePackage("com.stub.adpusher");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.stub.adpusher")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(set("com.stub.fakeplayer"), rowPackages(activity));
        // With the ad pusher gone and the fake player trusted, nothing counts as unhealthy, so the
        // healthy string is shown.
        assertEquals(app.getString(R.string.security_health, total), description(activity));
        controller.pause().stop().destroy();

        // A new check skips the trusted app: healthy; rescan finds a newly installed bad app.
        controller = start();
        activity = controller.get();
        View health = activity.findViewById(R.id.security_scan_rescan);
        // The rescan button's parent is the healthy panel, and it is visible only when nothing was
        // flagged.
        assertEquals(View.VISIBLE, ((View) health.getParent()).getVisibility());
        assertEquals(app.getString(R.string.security_health, nonSystemCount()), description(activity));
        // Reinstalling the ad pusher after the healthy result gives the rescan a new bad app to
        // find.
        install("com.stub.adpusher", "Ad Pusher", false);
        health.performClick();
        waitForResult(activity);
        assertEquals(View.GONE, ((View) health.getParent()).getVisibility());
        assertEquals(set("com.stub.adpusher"), rowPackages(activity));
        controller.pause().stop().destroy();
    }

    @Test
    public void unreachableServerShowsEveryAppHealthy() {
        // Every request to HOST now gets a 503 response.
        StubServer.fail(HOST, 503);
        ActivityController<SecurityActivity> controller = start();
        SecurityActivity activity = controller.get();
        assertEquals(1, StubServer.hits(HOST).size());
        // No result list is built when the request fails, so rows() must not be called in this
        // test.
        assertTrue(activity.unhealthView == null);
        assertEquals(View.VISIBLE, ((View) activity.findViewById(R.id.security_scan_finish).getParent()).getVisibility());
        assertEquals(app.getString(R.string.security_health, nonSystemCount()), description(activity));
        // The finish button on the healthy panel closes the activity.
        activity.findViewById(R.id.security_scan_finish).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    /**
     * setup() runs create, start and resume; the helper then waits for the scan so callers always
     * see a finished result.
     */
    private ActivityController<SecurityActivity> start() {
        ActivityController<SecurityActivity> controller =
                Robolectric.buildActivity(SecurityActivity.class, new Intent(app, SecurityActivity.class)).setup();
        waitForResult(controller.get());
        return controller;
    }

    /**
     * Polls up to 200 times: each round idles the main looper and sleeps 50 ms of real time. This
     * gives work running off the main thread up to about 10 seconds to post its result back. A
     * visible scanView means the scan is still running.
     */
    private static void waitForResult(SecurityActivity activity) {
        for (int i = 0; i < 200 && activity.scanView.getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt turns into a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        // One last idle delivers anything posted during the final sleep before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("scan did not finish", activity.scanView.getVisibility() == View.VISIBLE);
    }

    /**
     * Counts packages without FLAG_SYSTEM; with the setUp packages that excludes the tracker.
     */
    private int nonSystemCount() {
        int count = 0;
        for (PackageInfo info : app.getPackageManager().getInstalledPackages(0)) {
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                count++;
            }
        }
        return count;
    }

    private static String description(SecurityActivity activity) {
        return ((TextView) activity.findViewById(R.id.security_description)).getText().toString();
    }

    private static ViewGroup rows(SecurityActivity activity) {
        // Only valid once unhealthView exists, which the failure test shows is not always so.
        return (ViewGroup) activity.unhealthView.findViewById(R.id.security_results);
    }

    /**
     * Finds a row by the package name in its tag rather than by position, so the test does not
     * depend on row order.
     */
    private static View row(SecurityActivity activity, String packageName) {
        ViewGroup rows = rows(activity);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((AppInfo) rows.getChildAt(i).getTag()).packageInfo.packageName.equals(packageName)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + packageName);
    }

    private static java.util.Set<String> rowPackages(SecurityActivity activity) {
        // A TreeSet makes the comparison with set() independent of row order and duplicates.
        java.util.Set<String> names = new java.util.TreeSet<String>();
        ViewGroup rows = rows(activity);
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((AppInfo) rows.getChildAt(i).getTag()).packageInfo.packageName);
        }
        return names;
    }

    private static java.util.Set<String> set(String... names) {
        return new java.util.TreeSet<String>(java.util.Arrays.asList(names));
    }

    /**
     * Package-private and static so the same fake-install routine can be used outside this class;
     * the system flag maps directly to FLAG_SYSTEM.
     */
    static void install(String packageName, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
