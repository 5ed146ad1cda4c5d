/*
 * Robolectric tests of the click-statistics path. StatisticsReporter.reportClick stores a row in
 * the StatisticDbHelper database and asks for StatisticService to start; running that service
 * posts the row to the StubServer events endpoint. A delivered row is deleted, while a refused one
 * stays and goes out with the next upload. StubServer state is static, so setUp clears received
 * reports and hits, and tearDown lifts any forced failure before the next test.
 */
package com.obrilor.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.server.ReportStub;
import stubs.server.StubServer;
import tv.fun.master.StatisticsReporter;

@RunWith(RobolectricTestRunner.class)
public class StatisticServiceTest {
    private Application app;

    @Before
    public void setUp() {
        StubServer.start();
        ReportStub.received(ReportStub.EVENTS).clear();
        StubServer.hits(ReportStub.EVENTS).clear();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        StubServer.clearFail(ReportStub.EVENTS);
    }

    @Test
    public void aScreenEventArrivesWithItsFieldsAndItsRowIsDeleted() throws Exception {
        // as SecurityActivity reports its rescan button
        StatisticsReporter.reportClick("securityClick", "", "", "rescan");
        // Exactly one service start is expected for the one report.
        assertEquals(1, runStartedServices());

        List<Map<String, String>> got = ReportStub.received(ReportStub.EVENTS);
        assertEquals(1, got.size());
        Map<String, String> report = got.get(0);
        assertEquals("/fun_ott/master_click", report.get("path"));
        assertEquals("securityClick", report.get("opera_type"));
        assertEquals("rescan", report.get("click_type"));
        assertEquals("1", report.get("source"));
        // sid must be 32 lowercase hex characters.
        assertTrue(report.get("sid").matches("[0-9a-f]{32}"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), report.get("rom_ver"));
        // ctime is in milliseconds and must lie within a minute of now.
        assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(report.get("ctime"))) < 60000);
        // Only the presence of the mac key is checked, not its value.
        assertTrue(report.containsKey("mac"));
        // The delivered row is gone from the database.
        assertEquals(0, rows());
    }

    @Test
    public void aRowTheEndpointRefusesStaysAndGoesWithTheNextUpload() throws Exception {
        // Every request to the events endpoint now gets a 503.
        StubServer.fail(ReportStub.EVENTS, 503);
        StatisticsReporter.reportClick("securityClick", "", "", "rescan");
        runStartedServices();
        assertEquals(1, StubServer.hits(ReportStub.EVENTS).size());
        // The refused upload was tried once and its row was kept.
        assertEquals(1, rows());

        StubServer.clearFail(ReportStub.EVENTS);
        StatisticsReporter.reportClick("securityClick", "", "", "finsh");
        runStartedServices();
        List<Map<String, String>> got = ReportStub.received(ReportStub.EVENTS);
        // Once the failure is lifted, both rows arrive, the older one first.
        assertEquals(2, got.size());
        assertEquals("rescan", got.get(0).get("click_type"));
        assertEquals("finsh", got.get(1).get("click_type"));
        assertEquals(0, rows());
    }

    private int rows() {
        // A new helper per count, closed in finally, so no database stays open across calls.
        StatisticDbHelper db = new StatisticDbHelper(app);
        try {
            return db.countRecords();
        } finally {
            db.close();
        }
    }

    /** Runs every StatisticService start the app asked for, in order, each to its end. */
    private int runStartedServices() throws InterruptedException {
        List<Intent> started = new ArrayList<Intent>();
        Intent intent;
        // The queue is drained first, so starts requested while these services run are left for a
        // later call.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            started.add(intent);
        }
        for (Intent each : started) {
            assertEquals(StatisticService.class.getName(), each.getComponent().getClassName());
            ServiceController<StatisticService> controller = Robolectric.buildService(StatisticService.class, each);
            controller.create().startCommand(0, 1);
            // Polls up to 300 times at 50 ms, about 15 s, for the service to stop itself.
            for (int i = 0; i < 300 && !shadowOf(controller.get()).isStoppedBySelf(); i++) {
                Thread.sleep(50);
            }
            // A service still running after that fails the test.
            assertTrue(shadowOf(controller.get()).isStoppedBySelf());
            controller.destroy();
        }
        return started.size();
    }
}
