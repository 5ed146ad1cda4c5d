/*
 * Robolectric tests of GuardService, started the way the launcher starts it, through
 * BootReceiver.init. With auto-optimise on and storage low, it deletes app cache junk and tips the
 * size freed; with the setting off, it tips on high memory use. With a white-listed app in front,
 * it stops background apps that hold the internet permission, and at start it syncs the white list
 * and posts folder names to StubServer. setUp mounts storage with plenty of room and empties
 * WhiteListManager, and tearDown destroys the service and joins its monitor thread.
 */
package tv.fun.master.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubs.server.StubServer;
import tv.fun.master.R;
import tv.fun.master.TestStorage;
import tv.fun.master.b.CleanSettings;
import tv.fun.master.b.InstalledAppsHelper;
import tv.fun.master.b.WhiteListManager;
import tv.fun.master.receiver.BootReceiver;
import tv.fun.master.util.CryptUtil;
import tv.fun.master.util.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class GuardServiceTest {
    /**
     * The request line the white-list sync is expected to send to service.example.
     */
    private static final String WHITE_LIST_POST = "POST /master-service/api/v1/white-list";
    private Application app;
    private ShadowActivityManager am;
    private File root;
    private ServiceController<GuardService> controller;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // A failure set by the endpoint-failure test must not leak into the other tests.
        StubServer.clearFail("service.example");
        app = RuntimeEnvironment.getApplication();
        am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        root = TestStorage.mount();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 10000000 blocks with half free, so storage only counts as low where a test registers
        // less.
        ShadowStatFs.registerStats(root, 10000000, 5000000, 5000000);
        WhiteListManager.INSTANCE.getWhiteList().clear();
        // Nulling lastOriginData by reflection leaves the manager with nothing kept from an
        // earlier test.
        Field last = WhiteListManager.class.getDeclaredField("lastOriginData");
        last.setAccessible(true);
        last.set(WhiteListManager.INSTANCE, null);
        StubServer.hits("service.example").clear();
    }

    @After
    public void tearDown() throws Exception {
        // Joining the monitor thread for up to 5 s after destroy keeps it from acting during the
        // next test.
        if (controller != null) {
            controller.destroy();
            Field f = GuardService.class.getDeclaredField("monitorThread");
            f.setAccessible(true);
            Thread t = (Thread) f.get(controller.get());
            if (t != null) {
                t.join(5000);
            }
        }
    }

    /**
     * When internet is true, the package gets a granted INTERNET permission, which the traffic
     * test uses to tell which background apps get stopped.
     */
    private void install(String pkg, boolean internet) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        if (internet) {
            info.requestedPermissions = new String[] {"android.permission.INTERNET"};
            info.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        }
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void foreground(String pkg) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The single running task's top activity marks pkg as the app in front.
        task.topActivity = new ComponentName(pkg, pkg + ".Main");
        am.setTasks(Collections.singletonList(task));
    }

    /**
     * Importance 100 and 400 are the platform's foreground and background levels.
     */
    private static ActivityManager.RunningAppProcessInfo process(String pkg, int importance) {
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(pkg, 1, new String[] {pkg});
        p.importance = importance;
        return p;
    }

    /** Starts the guard as the launcher does at start: BootReceiver.init, then the started service. */
    private GuardService startAsTheLauncherDoes() {
        BootReceiver.init(app);
        // BootReceiver.init must have queued exactly this service, and the service is then built
        // from that very intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, GuardService.class), started.getComponent());
        controller = Robolectric.buildService(GuardService.class, started).create().startCommand(0, 1);
        return controller.get();
    }

    private List<String> toasts() {
        List<String> texts = new ArrayList<String>();
        // Reads every toast shown so far through its custom text view, so tests can check for or
        // count one text across the whole run.
        for (Toast t : shadowOf(app).getShownToasts()) {
            texts.add(((TextView) t.getView().findViewById(R.id.tv_toast_text)).getText().toString());
        }
        return texts;
    }

    /**
     * Unlike the receiver test's waitFor, this returns false after 200 tries of 50 ms instead of
     * failing, so callers assert with their own message.
     */
    private static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private Callable<Boolean> toastShown(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return toasts().contains(text);
            }
        };
    }

    private Callable<Boolean> whiteListIs(final List<String> list) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Copies the live list before comparing, so the content and the order both have to
                // match.
                return new ArrayList<String>(WhiteListManager.INSTANCE.getWhiteList()).equals(list);
            }
        };
    }

    /** What LauncherActivity does at start before it starts the guard. */
    private static void launcherStartScans() throws Exception {
        InstalledAppsHelper.INSTANCE.refreshInstalledApps();
        TestStorage.scan();
    }

    @Test
    public void bootStartsTheGuardAndWithAutoOptimiseOnLowStorageIsCleaned() throws Exception {
        // Boot alone starts the guard; its queued start is taken here, so startAsTheLauncherDoes
        // later finds the launcher's own start.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(new ComponentName(app, GuardService.class), shadowOf(app).getNextStartedService().getComponent());

        install("com.example.game", false);
        // 200L << 20 is 200 MiB of cache junk under the app's Android/data folder, which is the
        // size the tip is expected to report.
        final File junk = TestStorage.file(new File(root, "Android/data/com.example.game/cache"), "frames.bin", 200L << 20);
        // The installed apps and the storage scan must be loaded before the guard starts, as on
        // the launcher.
        launcherStartScans();
        CleanSettings.setRegularClear(true);
        // 1000 free out of 100000 blocks makes storage low.
        ShadowStatFs.registerStats(root, 100000, 1000, 1000);
        foreground("com.example.game");

        startAsTheLauncherDoes();
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !junk.exists();
            }
        }));
        // Only the file is deleted; its cache folder stays.
        assertTrue(junk.getParentFile().isDirectory());
        // The system-cache step ends the clean, and its tip gives the size freed.
        assertTrue(toasts().toString(), waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (String text : toasts()) {
                    if (text.startsWith("Storage was low: 200")) {
                        return true;
                    }
                }
                return false;
            }
        }));
    }

    @Test
    public void withAutoOptimiseOffHighMemoryUseShowsTheMemoryTip() throws Exception {
        CleanSettings.setRegularClear(false);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // An availMem of 0 makes memory use as high as it can be.
        memory.availMem = 0;
        am.setMemoryInfo(memory);
        foreground("com.example.game");
        startAsTheLauncherDoes();
        assertTrue(toasts().toString(), waitFor(toastShown(app.getString(R.string.promote_switch_on_memory))));
    }

    @Test
    public void aProtectedAppInFrontStopsBackgroundAppsThatUseTheNetworkAndSaysSoOnce() throws Exception {
        install("com.example.video", true);
        install("com.example.chat", true);
        install("com.example.clock", false);
        // Video runs in front at 100, while chat and clock run in the background at 400.
        am.setProcesses(Arrays.asList(process("com.example.video", 100),
                process("com.example.chat", 400), process("com.example.clock", 400)));
        CleanSettings.setRegularClear(true);
        foreground("com.example.video");

        startAsTheLauncherDoes();
        final String notice = app.getString(R.string.traffic_protect_active);
        assertTrue(waitFor(toastShown(notice)));
        // Only chat is stopped: it uses the network and runs in the background, while clock lacks
        // INTERNET.
        assertEquals("com.example.chat", am.getBackgroundPackage());

        // Away and back within 30 minutes: the apps are stopped again but the notice stays quiet.
        foreground("com.example.clock");
        // 1.5 s after each switch gives the monitor time to see both changes of the app in front.
        Thread.sleep(1500);
        foreground("com.example.video");
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // The notice appears once across both spells with video in front.
        assertEquals(1, Collections.frequency(toasts(), notice));
    }

    @Test
    public void theListIsSyncedFromTheServiceForTheDevicesPackagesAndCached() throws Exception {
        install("com.example.video", false);
        install("com.example.chat", false);
        CleanSettings.setRegularClear(true);
        startAsTheLauncherDoes();

        List<String> answered = Arrays.asList("com.example.video");
        // The answer from StubServer names video alone, and one POST is the only request the
        // service host sees.
        assertTrue(waitFor(whiteListIs(answered)));
        assertEquals(Arrays.asList(WHITE_LIST_POST), StubServer.hits("service.example"));
        // Clearing the list and reloading it from local storage shows that the answer was cached
        // to file.
        WhiteListManager.INSTANCE.getWhiteList().clear();
        WhiteListManager.INSTANCE.loadWhiteListFromLocal();
        assertEquals(answered, WhiteListManager.INSTANCE.getWhiteList());
    }

    @Test
    public void whenTheListEndpointFailsTheCachedListStaysAndTheRefreshBroadcastSyncsAgain() throws Exception {
        install("com.example.live", false);
        // Seeds the cache file with an encrypted list naming com.example.cached, joined with the
        // version through FileUtils under traffic_protection_list.
        String cached = CryptUtil.encrypt("[\"com.example.cached\"]");
        FileUtils.writeToFile(FileUtils.joinWithVersion(cached, "traffic_protection_list"), "traffic_protection_list");
        StubServer.fail("service.example", 500);
        startAsTheLauncherDoes();

        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return StubServer.hits("service.example").contains(WHITE_LIST_POST);
            }
        }));
        // A short pause after the failed POST gives a wrongly applied answer time to show; the
        // cached list must still be in place.
        Thread.sleep(300);
        assertEquals(Arrays.asList("com.example.cached"), WhiteListManager.INSTANCE.getWhiteList());

        StubServer.clearFail("service.example");
        // With the endpoint answering again, this broadcast makes the guard sync once more, and
        // the list becomes the live answer.
        app.sendBroadcast(new Intent("guard.whitelist.needrefrash"));
        assertTrue(waitFor(whiteListIs(Arrays.asList("com.example.live"))));
    }

    @Test
    public void startingTheGuardSendsTheStoragesFolderNamesForResidueRules() throws Exception {
        // Two top-level folders give the storage names to send; only the POST to the residue
        // endpoint on api.example is checked, not its body.
        new File(root, "Movies").mkdirs();
        new File(root, "games").mkdirs();
        StubServer.hits("api.example").clear();
        startAsTheLauncherDoes();
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return StubServer.hits("api.example").contains("POST /master-service/api/v1/uninstall-residue");
            }
        }));
    }
}
