/*
 * Checks DeviceInfoActivity's rows, score and rank against values the test sets or reads itself.
 * The model and version come from ShadowBuild and the two volumes from ShadowStatFs. The memory
 * and CPU name come from the host's /proc files and the IP address from the host's network
 * interfaces. DeviceInfo's cached model and screen size are cleared by reflection before and after
 * each test, or they would carry over. The rows load off the main thread, so each test polls the
 * list until the GPU row shows the expected renderer. It then recomputes the expected score and
 * rank with the same weighting and compares the text.
 */
package tv.fun.master.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import tv.fun.master.TestStorage;
import tv.fun.master.b.CleanSettings;
import tv.fun.master.ui.view.GpuInfoView;
import tv.fun.master.util.DeviceInfo;
import tv.fun.master.util.FormatUtil;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the score line and the hint are measured with real text
public class DeviceInfoActivityTest {
    private Application app;
    private long memory;
    private String cpuName = "unknown";

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowBuild.setModel("FunTV-X1");
        ShadowBuild.setVersionRelease("9");
        forgetDevice();
        // Data partition: 200000 blocks, 150000 free; at 4096 bytes a block that is 781.2MB in all
        // and 585.9MB free, as the "System storage" row expects.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 200000, 150000, 150000);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestStorage.mount(); // 100000 blocks, 50000 free
        // what the device's kernel tells about its memory and processor
        BufferedReader in = new BufferedReader(new FileReader("/proc/meminfo"));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.startsWith("MemTotal:")) {
                // MemTotal is given in kB: stripping the non-digits from a line like "MemTotal:
                // 2048000 kB" leaves 2048000, and times 1024 gives bytes.
                memory = Long.parseLong(line.replaceAll("[^0-9]", "")) * 1024;
            }
        }
        in.close();
        in = new BufferedReader(new FileReader("/proc/cpuinfo"));
        for (String line; (line = in.readLine()) != null; ) {
            // Splitting at the first colon only keeps any colons in the value; the first Processor
            // or model name line wins, and cpuName stays "unknown" if there is none.
            String[] kv = line.split(":", 2);
            if (kv.length == 2 && (kv[0].trim().equals("Processor") || kv[0].trim().equals("model name"))) {
                cpuName = kv[1].trim();
                break;
            }
        }
        in.close();
    }

    /** DeviceInfo caches the model and the screen size: each test (and the next class) reads its own. */
    @After
    public void forgetDevice() throws Exception {
        // model goes back to null and both screen sizes to 0, so the next read fetches them again.
        for (String name : new String[]{"model", "screenWidth", "screenHeight"}) {
            Field field = DeviceInfo.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("model") ? null : (Object) 0);
        }
    }

    private DeviceInfoActivity open() {
        return Robolectric.buildActivity(DeviceInfoActivity.class, new Intent(app, DeviceInfoActivity.class))
                .setup().get();
    }

    /**
     * Polls up to 100 times, idling the looper and sleeping 30 ms, until the adapter exists and
     * its GPU row equals gpu; passing "" waits for a row that has no renderer.
     */
    private static Map<String, String> waitForRows(final DeviceInfoActivity activity, String gpu) {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = (ListView) activity.findViewById(android.R.id.list);
            if (list.getAdapter() != null) {
                Map<String, String> rows = rows(list);
                if (gpu.equals(rows.get("GPU"))) {
                    return rows;
                }
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("no rows");
    }

    /**
     * Builds every row's view fresh from the adapter, so rows out of sight are read too, and the
     * map keeps list order; each key must carry a left compound drawable.
     */
    private static Map<String, String> rows(ListView list) {
        Map<String, String> rows = new LinkedHashMap<String, String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView key = (TextView) row.findViewById(tv.fun.master.R.id.info_key);
            assertNotNull(key.getCompoundDrawables()[0]);
            rows.put(key.getText().toString(), ((TextView) row.findViewById(tv.fun.master.R.id.info_value)).getText().toString());
        }
        return rows;
    }

    /**
     * Picks the address the screen is expected to show: the first non-loopback IPv4 address over
     * all interfaces, or "Unknown" when there is none.
     */
    private static String hostAddress() throws Exception {
        for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                    return address.getHostAddress();
                }
            }
        }
        return "Unknown";
    }

    /** The weighted score: resolution, storage, memory, GPU family and CPU, each against a base. */
    private int expectedScore(float gpuFactor) {
        int cores = Runtime.getRuntime().availableProcessors();
        // Total bytes of both volumes: (200000 + 100000) blocks × 4096 = 1228800000.
        long storage = (200000L + 100000L) * 4096;
        // Resolution, storage and memory go through part; the GPU factor and the CPU term (0.2 per
        // core, plus 1, plus the top frequency over 10^6) are scaled by 1000 directly. For
        // example, 960 × 540 / 921600 gives 0.5625, so that part is (int)(((0.5625 − 1) × 0.5 + 1)
        // × 1000) = 781.
        return part(960f * 540f / 921600f, 0.5f, 1000f) + part(storage * 1f / 4.2949673E09F, 0.2f, 1000f)
                + part(memory * 1f / 1.0737418E09F, 0.3f, 2000f) + (int) (gpuFactor * 1000f)
                + (int) ((cores * 0.2f + 1f + DeviceInfo.getCpuMaxFreq() * 1f / 1E06F) * 1000f);
    }

    /**
     * Scales the ratio's distance from 1 by the weight: a ratio of 1 always gives base, and ratio
     * 2 with weight 0.2 and base 1000 gives 1200.
     */
    private static int part(float ratio, float weight, float base) {
        return (int) (((ratio - 1f) * weight + 1f) * base);
    }

    /**
     * Piecewise share of devices beaten: 60 at 5000 points; 80 at 8000 (8000·20/3000 = 53, plus
     * 27); 95 at 12000 (45 + 50). Above that it creeps towards 100, e.g. 24000 gives (1 − 1/2)·5 +
     * 95 = 97.5, cast to 97. Negative scores are floored at 0.
     */
    private static int rank(int score) {
        if (score <= 5000) {
            return Math.max(0, score * 60 / 5000);
        }
        return score <= 8000 ? score * 20 / 3000 + 27 : score <= 12000 ? score * 15 / 4000 + 50
                : (int) ((1f - 1f / ((score - 12000) / 12000f + 1f)) * 5f + 95f);
    }

    private static String scoreText(DeviceInfoActivity activity) {
        return ((TextView) activity.findViewById(tv.fun.master.R.id.device_info_score_info)).getText().toString();
    }

    @Test
    public void listsTheDeviceWithScoreAndRankAndFollowsANetworkChange() throws Exception {
        CleanSettings.setDeviceGpuRenderer("Mali-450 MP"); // what the GL probe stored on an earlier visit
        DeviceInfoActivity activity = open();
        Map<String, String> rows = waitForRows(activity, "Mali-450 MP");

        assertEquals("FunTV-X1", rows.get("Model"));
        assertEquals("9", rows.get("System version"));
        String cpu = rows.get("CPU");
        assertTrue(cpu, cpu.startsWith(cpuName + ", " + Runtime.getRuntime().availableProcessors() + " cores, "));
        assertEquals(FormatUtil.formatSize(memory, false), rows.get("Memory"));
        assertEquals("585.9MB free of 781.2MB", rows.get("System storage"));
        assertEquals("195.3MB free of 390.6MB", rows.get("Storage"));
        assertEquals("960*540", rows.get("Resolution"));
        assertEquals(hostAddress(), rows.get("IP address"));
        assertEquals(9, rows.size());
        // 2.5 is the GPU factor the screen is expected to give the stored Mali-450 MP renderer.
        int score = expectedScore(2.5f);
        assertEquals(score + " points, faster than " + rank(score) + "% of devices", scoreText(activity));
        assertEquals(View.VISIBLE, activity.findViewById(tv.fun.master.R.id.device_info_arrow_down).getVisibility());

        // the cable is pulled and the box joins Wi-Fi: its address changes from the one shown
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An Ethernet connection is reported and handled first, so the receiver is up to date
        // before the address is overwritten.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Overwrites the address the receiver holds, so the IP row can only show hostAddress()
        // again if the Wi-Fi broadcast makes the screen read the address anew.
        activity.networkReceiver.values[1] = "10.0.0.9";
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(hostAddress(), rows((ListView) activity.findViewById(android.R.id.list)).get("IP address"));
    }

    @Test
    public void firstRunFillsTheRowsWithoutTheGpuThenTakesWhatTheProbeStored() {
        CleanSettings.setDeviceGpuRenderer("");
        // the load ends before the list's first layout: it runs within onCreate
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Only create() runs first; with the executor run inline, the load completes before start,
        // resume and visible lay the list out.
        ActivityController<DeviceInfoActivity> controller =
                Robolectric.buildActivity(DeviceInfoActivity.class, new Intent(app, DeviceInfoActivity.class)).create();
        shadowOf(Looper.getMainLooper()).idle();
        DeviceInfoActivity activity = controller.start().postCreate(null).resume().visible().get();
        ViewGroup layout = (ViewGroup) activity.findViewById(tv.fun.master.R.id.device_info_layout);
        // With no stored renderer, the probe view is the layout's last child.
        assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof GpuInfoView);

        Map<String, String> rows = waitForRows(activity, "");
        assertEquals(9, rows.size());
        // the "More" hint under the rows keeps at least one whole line
        TextView arrow = (TextView) activity.findViewById(tv.fun.master.R.id.device_info_arrow_down);
        assertTrue(arrow.getHeight() + " < " + arrow.getLineHeight(), arrow.getHeight() >= arrow.getLineHeight());
        // 56dp rows, as many whole rows as fit in the list; the down key reaches the other three
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // At mdpi a dp is a pixel: six whole 56 px rows make a 336 px list, leaving three of the
        // nine rows for the down key, hence scrollLimit 3.
        assertEquals(6, list.getChildCount());
        assertEquals(6 * 56, list.getHeight());
        assertEquals(56, list.getChildAt(0).getHeight());
        assertEquals(3, activity.scrollLimit);
        for (Map.Entry<String, String> row : rows.entrySet()) {
            // Every row but GPU already has a value on the first run.
            assertTrue(row.getKey(), row.getKey().equals("GPU") || row.getValue().length() > 0);
        }
        // Factor 2 is the one expected while no renderer is known.
        int score = expectedScore(2f);
        assertTrue(scoreText(activity), scoreText(activity).startsWith(score + " points, faster than " + rank(score) + "%"));

        activity.onGpuInfo("Adreno (TM) 330"); // what the probe reports from its GL thread
        // The renderer reaches CleanSettings straight away, before the rows are reloaded.
        assertEquals("Adreno (TM) 330", CleanSettings.getDeviceGpuRenderer());
        waitForRows(activity, "Adreno (TM) 330");
        // The Adreno (TM) 330 renderer scores with factor 3.
        score = expectedScore(3f);
        assertTrue(scoreText(activity), scoreText(activity).startsWith(score + " points, faster than " + rank(score) + "%"));
    }
}
