/*
 * Starts the home twice and reads the stat reports that ReportStub received. Every start must
 * report boot, while alive goes only on the first start of the day, after which CleanSettings
 * holds the coming midnight as the alive timestamp. waitForActions polls the received list until
 * the expected count arrives, copying it each round because background threads add to it.
 */
package tv.fun.master.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.ReportStub;
import stubs.server.StubServer;
import tv.fun.master.b.CleanSettings;
import tv.fun.master.ui.activity.LauncherActivity;

@RunWith(RobolectricTestRunner.class)
public class StatReporterTest {
    private ActivityController<LauncherActivity> home;

    @Before
    public void setUp() {
        StubServer.start();
        // The received list is kept by ReportStub, so it is cleared here to count only this test's
        // reports.
        ReportStub.received(ReportStub.STAT).clear();
    }

    @After
    public void tearDown() {
        if (home != null) {
            home.pause().stop().destroy();
        }
    }

    @Test
    public void everyStartReportsBootButAliveGoesOncePerDay() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        startHome(context);
        List<String> first = waitForActions(2);
        // The first start sends boot and alive in either order, so only membership is checked.
        assertTrue(first.toString(), first.contains("boot") && first.contains("alive"));
        // waitForActions keeps the received order, so the index of alive picks its report.
        Map<String, String> alive = ReportStub.received(ReportStub.STAT).get(first.indexOf("alive"));
        assertEquals("success", alive.get("result"));
        assertEquals("1", alive.get("sid"));
        assertEquals(context.getPackageName(), alive.get("packageName"));

        // the home reads the wall clock (System.currentTimeMillis), as this Calendar does
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        // Today at 00:00:00 plus one day is the coming midnight; the millisecond field is left as
        // now.
        midnight.add(Calendar.DATE, 1);
        // Compared in whole seconds because the Calendar keeps the current milliseconds.
        assertEquals(midnight.getTimeInMillis() / 1000, CleanSettings.getReportAliveTimestamp() / 1000);

        startHome(context);
        List<String> both = waitForActions(3);
        // Waits a little longer so a late second alive would raise the count above 3.
        Thread.sleep(300);
        assertEquals(3, ReportStub.received(ReportStub.STAT).size());
        assertEquals("boot", both.get(2));
    }

    /** Closes the home if open, then starts it from the app's launcher intent; its start-up tasks send the reports. */
    private void startHome(Context context) {
        // Destroys the running home first, so only one home sends reports.
        tearDown();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        home = Robolectric.buildActivity(LauncherActivity.class, intent).setup();
    }

    private static List<String> waitForActions(int count) throws InterruptedException {
        List<String> actions = new ArrayList<String>();
        // Up to 200 rounds of 50 ms; the list is rebuilt from a fresh copy each round.
        for (int i = 0; i < 200 && actions.size() < count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            actions.clear();
            for (Map<String, String> report : new ArrayList<Map<String, String>>(ReportStub.received(ReportStub.STAT))) {
                actions.add(report.get("action"));
            }
        }
        // Fails, listing the actions seen, if the count was not reached or was overshot.
        assertEquals(actions.toString(), count, actions.size());
        return actions;
    }
}
