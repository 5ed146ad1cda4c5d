package tv.fun.master.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;
import tv.fun.advert.a.AdvertManager;
import tv.fun.advert.a.MonitorReporter;
import tv.fun.advert.c.AdvertPreferences;
import tv.fun.master.R;
import tv.fun.master.ui.dialog.AdvertDialog;
import tv.fun.master.util.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class AdvertServiceTest {
    private static final String CONF = "conf.advert.example";
    private static final String CDN = "neirong.advert.example";
    private static final String DOWNLOAD = "com.obrilor.master.action.ACTION_DOWNLOAD_ADVERT";
    private static final String REPORT = "com.obrilor.master.action.ACTION_ADVERT_REPORT";

    private Application app;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        for (Class<?> c : new Class<?>[] {AdvertManager.class, AdvertPreferences.class, MonitorReporter.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        StubServer.start();
        StubServer.hits(CONF).clear();
        StubServer.hits(CDN).clear();
        app = RuntimeEnvironment.getApplication();
        home = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        StubServer.clearFail(CONF);
    }

    @Test
    public void firstStartFetchesTheAdvertNextStartShowsItAndItsDismissalIsReported() throws Exception {
        assertFalse(startLikeLauncher(System.currentTimeMillis()));
        assertEquals(1, runStartedServices());
        AdvertPreferences prefs = AdvertPreferences.getInstance(app);
        String img = prefs.getString("advert_img_url");
        assertEquals("http://" + CDN + "/material/101.png", img);
        long now = System.currentTimeMillis();
        assertTrue(prefs.getLong("start_date") < now && now < prefs.getLong("end_date"));
        assertEquals(3, prefs.getInt("ad_time"));
        assertTrue(FileUtils.getCacheFile(img).isFile());
        assertTrue(StubServer.hits(CONF).get(1).startsWith("GET /interface/deliver?ap=ftv_master_lp&"));

        assertTrue(startLikeLauncher(now));
        AdvertDialog dialog = (AdvertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView countdown = (TextView) dialog.findViewById(R.id.advert_play_time);
        assertEquals("3", countdown.getText().toString());
        countdown.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        StubServer.hits(CDN).clear();
        assertEquals(2, runStartedServices());
        waitFor(CDN, "p=yum", "p=direct");
        List<String> hits = StubServer.hits(CDN);
        assertFalse(hits.toString(), hits.toString().contains("p=mid"));

        ShadowDialog.reset();
        assertFalse(startLikeLauncher(prefs.getLong("end_date") + 1));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aConfigTheServerCannotGiveStoresNothingAndTheNextFetchStillWorks() throws Exception {
        StubServer.fail(CONF, 503);
        assertFalse(startLikeLauncher(System.currentTimeMillis()));
        assertEquals(1, runStartedServices());
        assertEquals("", AdvertPreferences.getInstance(app).getString("advert_img_url"));
        assertFalse(StubServer.hits(CONF).toString().contains("/interface/deliver"));
        assertFalse(startLikeLauncher(System.currentTimeMillis()));
        assertNull(ShadowDialog.getLatestDialog());

        StubServer.clearFail(CONF);
        runStartedServices();
        assertEquals("http://" + CDN + "/material/101.png",
                AdvertPreferences.getInstance(app).getString("advert_img_url"));
    }

    /** LauncherActivity.onCreate's advert part, at the given time. */
    private boolean startLikeLauncher(long currentTime) {
        Context appContext = home.getApplicationContext();
        String imgUrl = null;
        if (currentTime >= AdvertPreferences.getInstance(appContext).getLong("start_date")
                && currentTime <= AdvertPreferences.getInstance(appContext).getLong("end_date")) {
            imgUrl = AdvertPreferences.getInstance(appContext).getString("advert_img_url");
        }
        if (!TextUtils.isEmpty(imgUrl)) {
            Bitmap bitmap = BitmapFactory.decodeFile(FileUtils.getCacheFile(imgUrl).getPath());
            if (bitmap != null) {
                AdvertDialog dialog = new AdvertDialog(home, bitmap,
                        AdvertPreferences.getInstance(appContext).getInt("ad_time"));
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        home.startService(new Intent(app, AdvertService.class).setAction(REPORT));
                        home.startService(new Intent(app, AdvertService.class).setAction(DOWNLOAD));
                    }
                });
                dialog.show();
                shadowOf(Looper.getMainLooper()).idle();
                return true;
            }
        }
        home.startService(new Intent(app, AdvertService.class).setAction(DOWNLOAD));
        return false;
    }

    /** Runs every AdvertService start the app asked for, in order, each to its end. */
    private int runStartedServices() throws InterruptedException {
        List<Intent> started = new ArrayList<Intent>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            started.add(intent);
        }
        for (Intent each : started) {
            assertEquals(AdvertService.class.getName(), each.getComponent().getClassName());
            ServiceController<AdvertService> controller = Robolectric.buildService(AdvertService.class, each);
            controller.create().startCommand(0, 1);
            for (int i = 0; i < 300 && !shadowOf(controller.get()).isStoppedBySelf(); i++) {
                Thread.sleep(50);
            }
            assertTrue(shadowOf(controller.get()).isStoppedBySelf());
            controller.destroy();
        }
        return started.size();
    }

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
