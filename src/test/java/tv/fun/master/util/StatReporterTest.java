package tv.fun.master.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ReportStub;
import stubs.server.StubServer;
import tv.fun.master.b.CleanSettings;

@RunWith(RobolectricTestRunner.class)
public class StatReporterTest {

    @Before
    public void setUp() {
        StubServer.start();
        ReportStub.received(ReportStub.STAT).clear();
    }

    @Test
    public void everyStartReportsBootButAliveGoesOncePerDay() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        startLikeLauncher(context);
        List<String> first = waitForActions(2);
        assertTrue(first.toString(), first.contains("boot") && first.contains("alive"));
        Map<String, String> alive = ReportStub.received(ReportStub.STAT).get(first.indexOf("alive"));
        assertEquals("success", alive.get("result"));
        assertEquals("1", alive.get("sid"));
        assertEquals(context.getPackageName(), alive.get("packageName"));

        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.add(Calendar.DATE, 1);
        assertEquals(midnight.getTimeInMillis() / 1000, CleanSettings.getReportAliveTimestamp() / 1000);

        startLikeLauncher(context);
        List<String> both = waitForActions(3);
        Thread.sleep(300);
        assertEquals(3, ReportStub.received(ReportStub.STAT).size());
        assertEquals("boot", both.get(2));
    }

    /** LauncherActivity.runStartupTasks' reports, with the network up. */
    private static void startLikeLauncher(Context context) {
        StatReporter.report(context, "boot", "success");
        long reportedTimeStamp = CleanSettings.getReportAliveTimestamp();
        long deployTimeStamp = System.currentTimeMillis();
        if (deployTimeStamp > reportedTimeStamp) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(deployTimeStamp);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.add(Calendar.DATE, 1);
            CleanSettings.setReportAliveTimestamp(calendar.getTimeInMillis());
            StatReporter.report(context, "alive", "success");
        }
    }

    private static List<String> waitForActions(int count) throws InterruptedException {
        List<String> actions = new ArrayList<String>();
        for (int i = 0; i < 100 && actions.size() < count; i++) {
            Thread.sleep(50);
            actions.clear();
            for (Map<String, String> report : new ArrayList<Map<String, String>>(ReportStub.received(ReportStub.STAT))) {
                actions.add(report.get("action"));
            }
        }
        assertEquals(actions.toString(), count, actions.size());
        return actions;
    }
}
