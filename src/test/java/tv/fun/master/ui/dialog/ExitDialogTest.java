/*
 * Drives the launcher home under Robolectric against the stub server to test the exit dialog shown
 * on BACK. It covers which recommended apps get rows, their icons, the download-then-install flow,
 * how a package-added broadcast turns a row to "open", and leaving without a dialog when nothing
 * is offered. start() launches the home and waits for its single recommend POST, back() presses
 * BACK and returns the dialog, and installerFile() waits for the install intent. settle() mixes
 * main-looper idling with real sleeps, because the network work runs on MasterApplication.executor
 * threads, and tearDown resets static flags so each test starts from the same global state.
 */
package tv.fun.master.ui.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.RecommendStub;
import stubs.server.StubServer;
import tv.fun.master.MasterApplication;
import tv.fun.master.R;
import tv.fun.master.b.CleanFlags;
import tv.fun.master.ui.activity.LauncherActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class ExitDialogTest {
    /**
     * Same host as RecommendStub.BASE, so fail, clearFail and hits all act on the recommendation
     * service.
     */
    private static final String HOST = "recommend.example";
    private Application app;
    private ActivityController<LauncherActivity> controller;
    private LauncherActivity activity;

    @Before
    public void setUp() {
        StubServer.start();
        // Drops any failure left on this host, such as the 503 that the last test sets, before a
        // home is started.
        StubServer.clearFail(HOST);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        StubServer.clearFail(HOST);
        // controller is set only by start(); when a test restarts the home, this destroys the last
        // one it built.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // These are static, so they outlive the test instance and would leak into the next test if
        // not reset.
        CleanFlags.INSTANCE.reset();
        MasterApplication.isSupportedDevice = false;
        MasterApplication.isSystemApp = false;
    }

    @Test
    public void backShowsBothRecommendedAppsWithIconsDownloadInstallsAndExitCloses() throws Exception {
        start();
        ExitDialog dialog = back();
        assertNotNull(dialog);
        ViewGroup rows = (ViewGroup) dialog.findViewById(R.id.app_container);
        // RecommendStub's catalogue holds three apps and leaves out the one named as pkgName in
        // the request, which is how three entries become two rows here.
        assertEquals(2, rows.getChildCount());
        assertEquals("Video Player", text(rows.getChildAt(0), R.id.app_title));
        assertEquals("Weather Now", text(rows.getChildAt(1), R.id.app_title));
        assertEquals(app.getString(R.string.dialog_exit_download), text(rows.getChildAt(0), R.id.app_download_title));
        for (int i = 0; i < 2; i++) {
            ImageView icon = (ImageView) rows.getChildAt(i).findViewById(R.id.app_image);
            // Icons load in the background, so this polls up to 100 settles (about 5 s of sleeps)
            // until the drawable arrives.
            for (int t = 0; t < 100 && icon.getDrawable() == null; t++) {
                settle();
            }
            // 64 is the width RecommendStub draws for /icon/ URLs, while posters are 160 wide, so
            // this proves the icon URL was the one loaded.
            assertEquals(64, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
        }
        // An app installed from elsewhere while the dialog is open turns its row to "open".
        install("com.stub.weather");
        // The package: URI carries the package name the way the system's own broadcast does;
        // idling the looper below delivers it before the row is read.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.stub.weather")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.dialog_exit_open_app), text(rows.getChildAt(1), R.id.app_download_title));

        View video = rows.getChildAt(0);
        // The downloading text and progress bar are checked right after the click, with no settle,
        // so the click must set them at once.
        video.performClick();
        assertEquals(app.getString(R.string.dialog_exit_downloading), text(video, R.id.app_download_title));
        assertEquals(View.VISIBLE, video.findViewById(R.id.app_download_progress).getVisibility());
        File apk = installerFile();
        // The saved file must hold exactly the bytes RecommendStub serves for this package.
        assertArrayEquals(RecommendStub.apk("com.stub.videoplayer"), Files.readAllBytes(apk.toPath()));
        assertEquals(app.getString(R.string.dialog_exit_install_app), text(video, R.id.app_download_title));

        // The install, seen while the dialog is open, turns the row to "open" and drops the APK.
        install("com.stub.videoplayer");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.stub.videoplayer")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.dialog_exit_open_app), text(video, R.id.app_download_title));
        // Seeing the package installed also deletes its downloaded APK from the cache dir.
        assertFalse(apk.exists());

        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        // No toast, because no download is still running when the dialog closes; the second test
        // shows the toast when one is.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void rowsFollowTheAppsThatHaveAnApkAndExitDuringADownloadTellsItGoesOn() throws Exception {
        start();
        // The home keeps a reply whose first app has no APK to offer.
        Field field = LauncherActivity.class.getDeclaredField("pendingAdverts");
        field.setAccessible(true);
        JSONArray served = (JSONArray) field.get(activity);
        JSONArray apps = new JSONArray().put(new JSONObject().put("pkgName", "com.stub.webonly").put("name", "Web Only"));
        for (int i = 0; i < served.length(); i++) {
            apps.put(served.get(i));
        }
        field.set(activity, apps);

        ExitDialog dialog = back();
        ViewGroup rows = (ViewGroup) dialog.findViewById(R.id.app_container);
        // Three entries give two rows, and the second row downloads the weather APK, so the entry
        // without an APK is passed over rather than the list being cut to two.
        assertEquals(2, rows.getChildCount());
        View weather = rows.getChildAt(1);
        weather.performClick();
        assertArrayEquals(RecommendStub.apk("com.stub.weather"), Files.readAllBytes(installerFile().toPath()));
        assertEquals(app.getString(R.string.dialog_exit_install_app), text(weather, R.id.app_download_title));
        assertEquals(app.getString(R.string.dialog_exit_download), text(rows.getChildAt(0), R.id.app_download_title));

        // The click starts a download and cancel follows at once, with no settle, so the download
        // is still running when the exit toast is checked.
        rows.getChildAt(0).performClick();
        dialog.findViewById(R.id.cancel).performClick();
        assertEquals(app.getString(R.string.dialog_exit_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theOneAppViewTurnsToOpenWhenItsAppIsInstalledFromElsewhere() throws Exception {
        start();
        Field field = LauncherActivity.class.getDeclaredField("pendingAdverts");
        field.setAccessible(true);
        // Keeps only the first served app, the video player, which makes the dialog show its
        // single-app view.
        field.set(activity, new JSONArray().put(((JSONArray) field.get(activity)).get(0)));
        ExitDialog dialog = back();
        install("com.stub.videoplayer");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.stub.videoplayer")));
        shadowOf(Looper.getMainLooper()).idle();
        // With one app, the status text sits under R.id.ok instead of in app_container rows.
        assertEquals(app.getString(R.string.dialog_exit_open_app), text(dialog.findViewById(R.id.ok), R.id.app_download_title));
    }

    @Test
    public void backJustLeavesWhenAllAreInstalledOrNoneCome() throws Exception {
        // Both catalogue apps are installed before the home starts, so there is nothing to offer
        // and BACK finishes at once.
        install("com.stub.videoplayer");
        install("com.stub.weather");
        start();
        assertNull(back());
        assertTrue(activity.isFinishing());

        controller.pause().stop().destroy();
        // start() still expects the one POST, so the hit is recorded even when the stub answers
        // 503; with no reply to show, BACK just leaves.
        StubServer.fail(HOST, 503);
        start();
        assertNull(back());
        assertTrue(activity.isFinishing());
    }

    /**
     * Starts the home from the app's launcher intent and waits until its request for the
     * recommended apps has been answered and the background work has settled.
     */
    private void start() {
        // Clears old hits so the check at the end counts only this home's requests.
        StubServer.hits(HOST).clear();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Confirms that the launcher intent resolves to LauncherActivity, so the test starts the
        // home the way the device would.
        assertEquals(LauncherActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(LauncherActivity.class, intent).setup();
        activity = controller.get();
        ThreadPoolExecutor executor = (ThreadPoolExecutor) MasterApplication.executor;
        // Polls up to 200 rounds (about 10 s) until the recommend host was hit and no executor
        // thread is busy; the extra settle after the loop runs what the last task posted.
        for (int t = 0; t < 200 && (StubServer.hits(HOST).isEmpty() || executor.getActiveCount() > 0); t++) {
            settle();
        }
        settle();
        assertEquals("[POST /outgoing/quit/recommend/v1]", StubServer.hits(HOST).toString());
    }

    /** Presses BACK on the home; the exit dialog it shows, or null when it showed none. */
    private ExitDialog back() {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Any other dialog type fails the test; a dialog that is no longer showing counts as none.
        assertTrue(dialog == null || dialog instanceof ExitDialog);
        return dialog != null && dialog.isShowing() ? (ExitDialog) dialog : null;
    }

    /** Waits for the installer intent and returns the file it names. */
    private File installerFile() {
        Intent intent = null;
        // getNextStartedActivity hands out each started intent once, so this returns the first
        // activity started since the last call.
        for (int t = 0; t < 100 && intent == null; t++) {
            settle();
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("no installer started", intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        File file = new File(intent.getData().getPath());
        // The APK must be saved directly in the app's cache dir.
        assertEquals(app.getCacheDir(), file.getParentFile());
        return file;
    }

    /**
     * Idles the main looper, sleeps 50 ms for the background threads, then idles again so anything
     * they posted runs before the caller checks.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Registers a bare PackageInfo with the shadow package manager, so package lookups find it; no
     * APK or components come with it.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
