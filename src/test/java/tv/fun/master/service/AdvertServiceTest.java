/*
 * Robolectric tests of the home's advert flow. Opening LauncherActivity starts AdvertService,
 * which the test runs by hand; it fetches the advert config from the conf host and caches the
 * image from the CDN host, both answered by StubServer. The next home start shows AdvertDialog
 * from the stored preferences, and dismissing the dialog starts the service again to send its
 * reports. setUp clears the advert singletons so every test begins with nothing stored, and
 * runStartedServices drains the started services in order, waiting for each one to stop itself.
 */
package tv.fun.master.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.lang.reflect.Field;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;
import tv.fun.advert.a.AdvertManager;
import tv.fun.advert.a.MonitorReporter;
import tv.fun.advert.c.AdvertPreferences;
import tv.fun.master.R;
import tv.fun.master.ui.activity.LauncherActivity;
import tv.fun.master.ui.dialog.AdvertDialog;
import tv.fun.master.util.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class AdvertServiceTest {
    private static final String CONF = "conf.advert.example";
    private static final String CDN = "neirong.advert.example";

    private Application app;
    private ActivityController<LauncherActivity> home;

    @Before
    public void setUp() throws Exception {
        // Resetting each class's static instance field by reflection means getInstance builds a
        // fresh object, so nothing stored by an earlier test carries over.
        for (Class<?> c : new Class<?>[] {AdvertManager.class, AdvertPreferences.class, MonitorReporter.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        StubServer.start();
        // Hit lists are cleared per host, so the index and contains checks below see only this
        // test's requests.
        StubServer.hits(CONF).clear();
        StubServer.hits(CDN).clear();
        app = RuntimeEnvironment.getApplication();
        // the home's animations would move Robolectric's clock frame by frame and run out the advert's countdown
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        // A 503 set by one test would otherwise fail the next test's config fetch.
        StubServer.clearFail(CONF);
        closeHome();
    }

    private void closeHome() {
        if (home != null) {
            // The full pause, stop and destroy sequence means the next start gets a fresh
            // activity.
            home.pause().stop().destroy();
            home = null;
        }
    }

    @Test
    public void firstStartFetchesTheAdvertNextStartShowsItAndItsDismissalIsReported() throws Exception {
        startHome();
        // On the first start nothing is stored yet, so no dialog shows; its single service run
        // fetches and stores the advert.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, runStartedServices());
        AdvertPreferences prefs = AdvertPreferences.getInstance(app);
        String img = prefs.getString("advert_img_url");
        assertEquals("http://" + CDN + "/material/101.png", img);
        // the home's date check reads the wall clock (System.currentTimeMillis), as the test does
        long now = System.currentTimeMillis();
        // The stored start_date must lie before now and end_date after it, or the next start would
        // show no dialog.
        assertTrue(prefs.getLong("start_date") < now && now < prefs.getLong("end_date"));
        assertEquals(3, prefs.getInt("ad_time"));
        assertTrue(FileUtils.getCacheFile(img).isFile());
        // get(1) means the deliver query must be the conf host's second request.
        assertTrue(StubServer.hits(CONF).get(1).startsWith("GET /interface/deliver?ap=ftv_master_lp&"));

        startHome();
        AdvertDialog dialog = (AdvertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView countdown = (TextView) dialog.findViewById(R.id.advert_play_time);
        // The countdown starts at the stored ad_time of 3.
        assertEquals("3", countdown.getText().toString());
        StubServer.hits(CDN).clear();
        // With the image already cached, showing the dialog starts no service.
        assertEquals(0, runStartedServices());
        countdown.performClick();
        // one frame on: the home's layout pass lets the dismissal's message through
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(dialog.isShowing());
        // The dismissal starts two services, and the CDN host must then see the p=yum and p=direct
        // reports but not p=mid.
        assertEquals(2, runStartedServices());
        waitFor(CDN, "p=yum", "p=direct");
        List<String> hits = StubServer.hits(CDN);
        assertFalse(hits.toString(), hits.toString().contains("p=mid"));

        // that clock can't be moved: the stored advert ends just before this start instead
        prefs.putLong("end_date", System.currentTimeMillis() - 1);
        startHome();
        // With end_date behind the wall clock, the home shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aConfigTheServerCannotGiveStoresNothingAndTheNextFetchStillWorks() throws Exception {
        StubServer.fail(CONF, 503);
        startHome();
        // With the config host failing, the service still stops itself, stores an empty image URL
        // and never reaches the deliver query.
        assertEquals(1, runStartedServices());
        assertEquals("", AdvertPreferences.getInstance(app).getString("advert_img_url"));
        assertFalse(StubServer.hits(CONF).toString().contains("/interface/deliver"));
        startHome();
        assertNull(ShadowDialog.getLatestDialog());

        StubServer.clearFail(CONF);
        // Once the host answers, the single run queued by the second home start fetches and stores
        // the advert.
        assertEquals(1, runStartedServices());
        assertEquals("http://" + CDN + "/material/101.png",
                AdvertPreferences.getInstance(app).getString("advert_img_url"));
    }

    /** Closes the home if open, then starts it from the app's launcher intent. */
    private void startHome() {
        closeHome();
        ShadowDialog.reset();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Starting from the launcher intent also checks that the manifest's launcher entry is
        // LauncherActivity.
        assertEquals(LauncherActivity.class.getName(), intent.getComponent().getClassName());
        home = Robolectric.buildActivity(LauncherActivity.class, intent).setup();
    }

    /** Runs every AdvertService start the app asked for, in order, each to its end; other services are skipped. */
    private int runStartedServices() throws InterruptedException {
        List<Intent> started = new ArrayList<Intent>();
        Intent intent;
        // The whole queue is drained first; intents for other services are dropped, not run.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (AdvertService.class.getName().equals(intent.getComponent().getClassName())) {
                started.add(intent);
            }
        }
        for (Intent each : started) {
            ServiceController<AdvertService> controller = Robolectric.buildService(AdvertService.class, each);
            controller.create().startCommand(0, 1);
            // Polls up to 300 × 50 ms = 15 s for the service to call stopSelf, then asserts that
            // it did before destroying it.
            for (int i = 0; i < 300 && !shadowOf(controller.get()).isStoppedBySelf(); i++) {
                Thread.sleep(50);
            }
            assertTrue(shadowOf(controller.get()).isStoppedBySelf());
            controller.destroy();
        }
        return started.size();
    }

    /**
     * Polls up to 100 × 50 ms = 5 s until every part appears somewhere in the host's joined hit
     * list; on failure it reports the hits it did get.
     */
    private static void waitFor(String host, String... parts) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            boolean all = true;
            for (String part : parts) {
                all &= StubServer.hits(host).toString().contains(part);
            }
            if (all) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(StubServer.hits(host) + " lacks one of " + java.util.Arrays.toString(parts));
    }
}
