/*
 * Robolectric tests for the network test screen against a local stub server. Each test sets the
 * active network through the shadow connectivity manager, starts the activity, and watches which
 * fragment fills the content area. Request hits on the probe and speed hosts show how far the work
 * has gone. Two wait helpers are combined: await polls in real time without moving the fake clock,
 * so network threads can finish, while advanceUntil moves the clock in 100 ms steps to run the
 * screen's timed stages. Tests also pause, stop and recreate the activity to check that a flow
 * restarts or keeps its result.
 */
package tv.fun.master.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.server.NetworkTestEndpoints;
import stubs.server.StubServer;
import tv.fun.master.R;
import tv.fun.master.b.SpeedUtils;
import tv.fun.master.ui.fragment.NetworkCheckFragment;
import tv.fun.master.ui.fragment.SpeedTestFragment;
import tv.fun.master.ui.fragment.SpeedTestResultFragment;

@RunWith(RobolectricTestRunner.class)
public class NetworkTestActivityTest {
    /**
     * Requests to the speed host count downloads, and requests to the first probe host count
     * connectivity checks.
     */
    private static final String SPEED = NetworkTestEndpoints.SPEED_HOST;
    private static final String PROBE = NetworkTestEndpoints.PROBE_HOSTS[0];
    private Application app;
    private ActivityController<NetworkTestActivity> controller;

    @Before
    public void setUp() {
        // The server is started for every test, and one test stops it. Hit lists are cleared so
        // the counts only reflect this test.
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        StubServer.hits(SPEED).clear();
        StubServer.hits(PROBE).clear();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Taking the activity through pause, stop and destroy ends its timers and receivers
            // before the next test.
            controller.pause().stop().destroy();
        }
    }

    /**
     * A null type means no active network. Otherwise a connected network of that type is reported.
     */
    private void network(Integer type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Starts the activity as the launcher's speed-test card does. */
    private NetworkTestActivity start() {
        controller = Robolectric.buildActivity(NetworkTestActivity.class, new Intent(app, NetworkTestActivity.class)).setup();
        return controller.get();
    }

    /** Opens the check with no network, plugs in Ethernet and presses reconnect: the first probe goes out. */
    private void reconnectOverEthernet() throws Exception {
        network(null);
        start();
        await(visible(R.id.button_reconnect));

        network(ConnectivityManager.TYPE_ETHERNET);
        controller.get().findViewById(R.id.button_reconnect).performClick();
        await(hits(PROBE, 1));
    }

    private Fragment shown() {
        // Fragments are placed in the activity's content area, so the fragment there is the
        // current stage.
        return controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    /** Waits in real time (without moving the app's clock) for background work. */
    private static void await(Callable<Boolean> done) throws Exception {
        // Up to 250 rounds of draining the looper and sleeping 20 ms, about five seconds of real
        // time. A last drain delivers results that arrived after the final check.
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.call());
    }

    /** Moves the app's clock in 100 ms steps until done. */
    private static void advanceUntil(Callable<Boolean> done, long maxMillis) throws Exception {
        // The 5 ms real sleep per step gives background threads a chance to post before the next
        // step. The step count is capped by the maximum in fake milliseconds.
        for (long t = 0; t < maxMillis && !done.call(); t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        assertTrue(done.call());
    }

    private Callable<Boolean> visible(final int id) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View v = controller.get().findViewById(id);
                return v != null && v.getVisibility() == View.VISIBLE;
            }
        };
    }

    private Callable<Boolean> shows(final Class<? extends Fragment> type) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The fragment must also have its view, so text lookups that follow find its
                // widgets.
                return type.isInstance(shown()) && shown().getView() != null;
            }
        };
    }

    private static Callable<Boolean> hits(final String host, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // At least, not exactly: extra requests still pass.
                return StubServer.hits(host).size() >= count;
            }
        };
    }

    @Test
    public void withNoConnectionTheCheckShowsTheFailureAndReconnectWithoutProbing() throws Exception {
        network(null);
        start();
        assertTrue(shown() instanceof NetworkCheckFragment);

        await(visible(R.id.button_reconnect));
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.tv_faile_circle).getVisibility());
        assertEquals(app.getString(R.string.no_connect), text(R.id.result));
        assertEquals(app.getString(R.string.reset_all_net), text(R.id.tv_netchecktest));
        assertEquals(View.INVISIBLE, controller.get().findViewById(R.id.tv_netcheck_circle).getVisibility());
        // Without a network the check fails at once and sends no probe.
        assertTrue(StubServer.hits(PROBE).isEmpty());
    }

    @Test
    public void reconnectChecksDeviceRouterInternetThenStartsTheSpeedTest() throws Exception {
        reconnectOverEthernet();
        assertEquals("GET /", StubServer.hits(PROBE).get(0));
        // Lets the probe's answer reach the app in real time before the clock moves, otherwise the
        // internet stage would see no answer.
        Thread.sleep(200);

        // device -> router -> internet bars, then the success state
        advanceUntil(visible(R.id.net_type), 5000);
        assertEquals(app.getString(R.string.connect_success), text(R.id.tv_netchecktest));
        assertEquals(app.getString(R.string.speed_connect_success), text(R.id.result));
        assertEquals(app.getString(R.string.speed_network_wired), text(R.id.net_type));

        // one second later the speed test takes over and downloads in parallel
        advanceUntil(shows(SpeedTestFragment.class), 1500);
        // The speed test starts five downloads at once, so five hits mark them all sent.
        await(hits(SPEED, 5));
    }

    @Test
    public void leavingTheCheckBeforeItsEndAndComingBackChecksAgainThenStartsTheSpeedTest() throws Exception {
        reconnectOverEthernet();
        Thread.sleep(200);

        // Stopping mid-check and waiting 5 s of fake time must not let the old check finish. On
        // resume a second probe must go out, and the speed test follows within 6 s.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        controller.start().resume();
        await(hits(PROBE, 2));
        Thread.sleep(200);
        advanceUntil(shows(SpeedTestFragment.class), 6000);
    }

    @Test
    public void speedTestShowsLiveSpeedAndResultFromTheBytesReceived() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        long t0 = System.currentTimeMillis();
        start();
        assertTrue(shown() instanceof SpeedTestFragment);
        await(hits(SPEED, 5));
        // The fifth request, like the others, must fetch the test file.
        assertEquals("GET " + NetworkTestEndpoints.TEST_FILE, StubServer.hits(SPEED).get(4));
        Thread.sleep(500); // the five downloads finish on localhost

        long total = 5L * NetworkTestEndpoints.TEST_FILE_SIZE;
        // first 0.5 s sample: every byte received so far, in KB/s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The first sample counts every byte received in 0.5 s and shows it in MB per second. For
        // example, 2 MB received would read 4.0.
        assertEquals(String.format("%.1f", total / 1024f / 1024f / 0.5f), text(R.id.speed_value));
        assertEquals("MB/s", text(R.id.speed_uint));

        // the set 15 s, in real time too: the average divides by the wall-clock time since the first
        // answer, so the fake clock never runs ahead of the real one
        for (int i = 0; i < 200 && !shows(SpeedTestResultFragment.class).call(); i++) {
            Thread.sleep(120);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        long elapsed = System.currentTimeMillis() - t0;
        assertTrue(shows(SpeedTestResultFragment.class).call());
        int kbps = shown().getArguments().getInt("speedInt");
        // The upper bound spreads all bytes over the full 15 s. The lower bound spreads them over
        // the wall-clock time the test took, which is longer than the window the app measures.
        assertTrue(kbps + " KB/s", kbps <= total * 1000 / (15000 * 1024) && kbps >= total * 1000 / (elapsed * 1024));
        assertEquals(String.format("%.1f", kbps / 1024f), text(R.id.speed_value));
        assertEquals("MB/s", text(R.id.speed_uint));
        // The bandwidth line converts KB/s to megabits: KB/s × 8 / 1024, with one decimal.
        assertEquals(app.getString(R.string.speed_equeal_text, String.format("%.1fM", kbps * 8f / 1024f)),
                text(R.id.bandwidth_text));
        TextView clarity = (TextView) controller.get().findViewById(R.id.clearity_text);
        // This speed is expected to fall into the fifth clarity level, shown in the blue colour.
        assertEquals(SpeedUtils.CLARITY_LEVELS[4], clarity.getText().toString());
        assertEquals(app.getResources().getColor(R.color.clearity_blue), clarity.getCurrentTextColor());

        controller.get().findViewById(R.id.finish_button).performClick();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void leavingTheSpeedTestPastItsEndAndComingBackRunsItAgainToItsResult() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        start();
        await(hits(SPEED, 5));
        controller.pause().stop();
        // 16 s of fake time runs past the 15 s test while stopped. On resume a new run must send
        // five more downloads, ten in total.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16000));
        controller.start().resume();
        await(hits(SPEED, 10));

        // Wi-Fi drops: the new run ends in the failure result
        network(null);
        // Clearing the network and sending the change broadcast makes the running test end in its
        // failure result.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(shows(SpeedTestResultFragment.class));
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.failed_layout).getVisibility());
    }

    @Test
    public void whenEveryDownloadFailsTheResultShowsTheErrorAndRetryRechecks() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        // The server restarts in finally even if the wait fails, so later tests and the retry
        // probe below can reach it.
        StubServer.stop();
        try {
            start();
            await(shows(SpeedTestResultFragment.class));
        } finally {
            StubServer.start();
        }
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.failed_layout).getVisibility());
        assertEquals(app.getString(R.string.speed_network_wifi), text(R.id.speed_network));
        // On failure the finish button is hidden and the retry button reads as a re-check.
        assertEquals(View.GONE, controller.get().findViewById(R.id.finish_button).getVisibility());
        assertEquals(app.getString(R.string.speed_test_retcheck), text(R.id.retry_button));

        // a recreated screen keeps the result and its figures
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof SpeedTestResultFragment);
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.failed_layout).getVisibility());
        assertEquals(app.getString(R.string.speed_network_wifi), text(R.id.speed_network));
        assertEquals("\u7f51\u7edc\u5f02\u5e38", text(R.id.speed_error));

        // Retry goes back to the connectivity check, which sends a new probe.
        controller.get().findViewById(R.id.retry_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof NetworkCheckFragment);
        await(hits(PROBE, 1));
    }
}
