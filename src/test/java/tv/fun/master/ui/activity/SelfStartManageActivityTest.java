/*
 * Tests SelfStartManageActivity, which lists apps whose receivers handle BOOT_COMPLETED and
 * switches those receivers through shell commands. The commands are never run on a device; they
 * are appended to the file named by the STUBS_LOG environment variable, and each test reads only
 * what was added after logStart. Marker files beside that log, ending in .noroot and .noadb, are
 * created to get the unsupported-device path: after they exist, MasterApplication.initDeviceFlag
 * leaves isSupportedDevice false. Because nothing applies the logged commands,
 * deviceAppliesLoggedCommands replays them into the shadow package manager when a test needs the
 * app to read the new state back. Each launch loads AppStartManager's list first, then builds the
 * activity and advances the looper clock.
 */
package tv.fun.master.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

import tv.fun.master.MasterApplication;
import tv.fun.master.R;
import tv.fun.master.b.AppStartManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class SelfStartManageActivityTest {
    /**
     * new File throws NullPointerException if STUBS_LOG is unset, so these tests need that
     * variable in the environment.
     */
    private final File log = new File(System.getenv("STUBS_LOG"));
    private final File noRoot = new File(log + ".noroot");
    private final File noAdb = new File(log + ".noadb");
    private Application app;
    /**
     * Character length of the log before the test; the log outlives a single test, so
     * substring(logStart) isolates this test's commands.
     */
    private int logStart;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        logStart = deviceLog().length();
        // alpha: two boot receivers, beta: one, gamma: one the user has already turned off
        addApp("com.example.alpha", "Alpha", "BootA", "BootB");
        addApp("com.example.beta", "Beta", "Boot");
        addApp("com.example.gamma", "Gamma", "Boot");
        // Gamma's only boot receiver is already disabled. It therefore shows as forbidden and is
        // left out of the count, which is why the expected count is "2" of three rows.
        app.getPackageManager().setComponentEnabledSetting(new ComponentName("com.example.gamma", "com.example.gamma.Boot"),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
    }

    @After
    public void tearDown() {
        noRoot.delete();
        noAdb.delete();
        // isSupportedDevice is static, so it is reset to keep one test's device flag from reaching
        // the next.
        MasterApplication.isSupportedDevice = false;
    }

    /**
     * Each receiver gets the name pkg.name and a BOOT_COMPLETED filter, so a package manager query
     * for boot receivers finds it under that package.
     */
    private void addApp(String pkg, String label, String... receivers) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        for (String name : receivers) {
            ActivityInfo receiver = new ActivityInfo();
            receiver.packageName = pkg;
            receiver.name = pkg + "." + name;
            receiver.applicationInfo = info.applicationInfo;
            shadowOf(app.getPackageManager()).addOrUpdateReceiver(receiver);
            shadowOf(app.getPackageManager()).addIntentFilterForReceiver(new ComponentName(pkg, receiver.name),
                    new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
        }
    }

    private String deviceLog() throws Exception {
        // A missing log reads as empty, giving logStart 0.
        return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** The device's package manager took the logged pm commands: its state is what the app reads back. */
    private void deviceAppliesLoggedCommands() throws Exception {
        // With (?m), ^ and $ match at each line, so only lines that start with pm are replayed.
        // For example, "pm disable com.example.alpha/com.example.alpha.BootA" gives group 1
        // disable, group 2 the package and group 3 the class. A command that follows adb shell on
        // the same line is not matched.
        Matcher m = Pattern.compile("(?m)^pm (enable|disable) ([^/\\s]+)/(\\S+)$").matcher(deviceLog().substring(logStart));
        while (m.find()) {
            app.getPackageManager().setComponentEnabledSetting(new ComponentName(m.group(2), m.group(3)),
                    m.group(1).equals("enable") ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                            : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        }
    }

    private ActivityController<SelfStartManageActivity> launch() {
        // the launcher loads the self-start list when it starts (AppStartManager.refreshAsync)
        AppStartManager.INSTANCE.loadSelfStartApps();
        ActivityController<SelfStartManageActivity> controller = Robolectric.buildActivity(SelfStartManageActivity.class,
                new Intent(app, SelfStartManageActivity.class)).setup();
        // Advances the main looper clock by 100 ms so the list the activity posts gets built.
        idle(100);
        return controller;
    }

    private static void idle(long ms) {
        // idleFor moves the looper's clock forward and runs messages due within that span; it does
        // not sleep in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private interface Condition {
        boolean met() throws Exception;
    }

    /**
     * Up to 100 rounds of 50 ms real sleep plus 50 ms of looper time, about 5 seconds. The final
     * assertTrue re-evaluates the condition, so a timeout fails there.
     */
    private static void waitFor(Condition condition) throws Exception {
        for (int i = 0; i < 100 && !condition.met(); i++) {
            Thread.sleep(50);
            idle(50);
        }
        assertTrue(condition.met());
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private SelfStartViewHolder row(SelfStartManageActivity activity, int position) {
        // Uses the child index as the list position, which holds only while every row is on screen
        // from the top, as with these three rows.
        return (SelfStartViewHolder) activity.listView.getChildAt(position).getTag();
    }

    private void clickRow(SelfStartManageActivity activity, int position) {
        // Selecting first matters because the row's selection and focus marker decide whether the
        // click hits the switch or the uninstall button.
        activity.listView.setSelection(position);
        idle(100);
        activity.listView.performItemClick(activity.listView.getChildAt(position), position, position);
    }

    @Test
    public void listsBootAppsAndSwitchingOneOffDisablesItsReceiversThroughAdb() throws Exception {
        // With no marker files present the device counts as supported, which the next line checks.
        MasterApplication.initDeviceFlag();
        assertTrue(MasterApplication.isSupportedDevice);
        SelfStartManageActivity activity = launch().get();

        TextView count = activity.findViewById(R.id.app_count);
        assertEquals("2", text(count));
        assertEquals(3, activity.listView.getCount());
        assertEquals("Alpha", text(row(activity, 0).appName));
        assertEquals("Beta", text(row(activity, 1).appName));
        assertEquals("Gamma", text(row(activity, 2).appName));
        assertEquals(app.getString(R.string.boot_start), text(row(activity, 0).startState));
        assertEquals(app.getString(R.string.forbid), text(row(activity, 0).switchButton));
        assertEquals(app.getString(R.string.forbided), text(row(activity, 2).startState));
        assertEquals(app.getString(R.string.recovery), text(row(activity, 2).switchButton));

        clickRow(activity, 0);
        // The switch finishes asynchronously, so the test polls for the row's state text to
        // change.
        waitFor(() -> app.getString(R.string.forbided).equals(text(row(activity, 0).startState)));
        // The count label updates after the row state, so further looper time is advanced before
        // reading it.
        idle(600);
        assertEquals("1", text(count));
        assertEquals(1, AppStartManager.INSTANCE.getSelfStartCount());
        assertEquals(app.getString(R.string.recovery), text(row(activity, 0).switchButton));
        String sent = deviceLog().substring(logStart);
        assertTrue(sent.contains("adb -s 127.0.0.1:5555 shell pm disable com.example.alpha/com.example.alpha.BootA"));
        assertTrue(sent.contains("\npm disable com.example.alpha/com.example.alpha.BootB\n"));
        assertFalse(sent.contains("com.example.beta"));
    }

    @Test
    public void disableAllSwitchesEveryRowOffBehindTheLoadingDialogAndAnAppCanBeUninstalled() throws Exception {
        MasterApplication.initDeviceFlag();
        ActivityController<SelfStartManageActivity> controller = launch();
        SelfStartManageActivity activity = controller.get();

        activity.findViewById(R.id.disable_all_btn).performClick();
        // The loading dialog is shown synchronously by the click and hidden only when the
        // background work ends.
        assertTrue(activity.loadingDialog.isShowing());
        waitFor(() -> !activity.loadingDialog.isShowing());
        String sent = deviceLog().substring(logStart);
        assertTrue(sent.contains("\npm disable com.example.alpha/com.example.alpha.BootA\n"));
        assertTrue(sent.contains("\npm disable com.example.alpha/com.example.alpha.BootB\n"));
        assertTrue(sent.contains("\npm disable com.example.beta/com.example.beta.Boot\n"));
        // Gamma is already disabled, so disable-all sends it no command.
        assertFalse(sent.contains("com.example.gamma"));

        // back on the screen, it shows the device's new state
        deviceAppliesLoggedCommands();
        // pause then resume makes the activity read the replayed package manager state again; with
        // everything disabled the count becomes "0".
        controller.pause().resume();
        idle(600);
        assertEquals("0", text((TextView) activity.findViewById(R.id.app_count)));
        for (int i = 0; i < 3; i++) {
            assertEquals(app.getString(R.string.forbided), text(row(activity, i).startState));
        }

        // right moves the focus marker onto the row's uninstall button; a click then uninstalls
        activity.listView.setSelection(1);
        idle(100);
        // D-pad right moves the row's focus marker from the switch to the uninstall button; the
        // idle lets that settle before the click.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        idle(300);
        clickRow(activity, 1);
        // The uninstall is an ACTION_DELETE intent carrying the package: URI of the row's app.
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.beta", uninstall.getDataString());

        // the list loses focus and gets it back: the marker is on the first row's switch, so a
        // click switches instead of uninstalling
        activity.findViewById(R.id.disable_all_btn).requestFocus();
        // Focus leaving and returning resets the marker to the switch, so the same row click below
        // toggles instead of uninstalling.
        activity.listView.requestFocus();
        clickRow(activity, 1);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Beta was disabled by disable-all, so toggling its switch turns it back to boot_start.
        waitFor(() -> app.getString(R.string.boot_start).equals(text(row(activity, 1).startState)));
    }

    @Test
    public void withoutRootOrAdbTheScreenSaysSoAndDisableAllClosesItsDialog() throws Exception {
        // Both marker files are needed here: the test expects isSupportedDevice to be false only
        // once root and adb are both unavailable.
        noRoot.createNewFile();
        noAdb.createNewFile();
        MasterApplication.initDeviceFlag();
        assertFalse(MasterApplication.isSupportedDevice);
        SelfStartManageActivity activity = launch().get();

        clickRow(activity, 1);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The toast uses a custom layout, so its text is read from the R.id.message view inside
        // it.
        TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.message);
        assertEquals(app.getString(R.string.disable_no_root), text(message));
        assertEquals(app.getString(R.string.boot_start), text(row(activity, 1).startState));
        assertEquals("2", text((TextView) activity.findViewById(R.id.app_count)));
        // The failed switch must leave no pending change, keep the row enabled and keep the count
        // at "2".
        assertTrue(activity.changedList.isEmpty());
        // A su line in the log shows that root was attempted before the failure.
        assertTrue(deviceLog().substring(logStart).contains("su\n"));

        // Clears the earlier toast so the next lookup can only find the one raised by disable-all.
        ShadowToast.reset();
        activity.findViewById(R.id.disable_all_btn).performClick();
        assertTrue(activity.loadingDialog.isShowing());
        waitFor(() -> !activity.loadingDialog.isShowing());
        message = ShadowToast.getLatestToast().getView().findViewById(R.id.message);
        assertEquals(app.getString(R.string.disable_no_root), text(message));
        assertEquals("2", text((TextView) activity.findViewById(R.id.app_count)));
    }
}
