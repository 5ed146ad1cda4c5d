/*
 * Runs the app update check end to end under Robolectric against a local stub HTTP server that
 * answers for HOST. Each test has UpdateStub hold an APK with a version code, version name, change
 * log and forced flag. It then starts the check, either from the settings entry or by calling
 * UpdateChecker.checkUpdate directly as the launcher does. Finally it polls the main looper until
 * a dialog, a result toast or an installer intent appears. setUp and tearDown reset the server's
 * failure mode, its recorded hits and its handler for HOST, so a handler set by one test never
 * reaches the next.
 */
package tv.fun.master.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpsExchange;

import stubs.server.StubServer;
import stubs.server.UpdateStub;
import tv.fun.master.R;
import tv.fun.master.c.UpdateChecker;
import tv.fun.master.util.CryptUtil;

/** The update check as the settings entry and the launcher run it, against the ota.example stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class SettingsUpdateCheckTest {
    /**
     * Key under which the stub server serves, fails and records requests; every reset and hit
     * lookup uses it.
     */
    private static final String HOST = "ota.example";
    /**
     * Change log announced with each held APK; the dialog shows each CRLF-separated line prefixed
     * with a backspace character, as the first test's message assertion expects.
     */
    private static final String LOG = "Faster memory clean\r\nNew white list";
    private Application app;
    /**
     * Set by checkFromSettings or by the launcher test; stays null in tests that start no
     * activity, which is why tearDown checks it.
     */
    private ActivityController<SettingsActivity> controller;

    @Before
    public void setUp() {
        // Each test starts with no forced failure and an empty hit list, so hits(HOST).get(0) is
        // always this test's first request.
        StubServer.start();
        StubServer.clearFail(HOST);
        StubServer.hits(HOST).clear();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        StubServer.clearFail(HOST);
        // Puts back the plain UpdateStub handler, replacing the wrapping lambdas that some tests
        // install.
        StubServer.host(HOST, new UpdateStub());
        if (controller != null) {
            // Takes the started activity through the rest of its lifecycle so it does not outlive
            // the test.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void newerApkShowsItsLogAndConfirmingInstallsTheCheckedDownload() throws Exception {
        // Held version code 2 is newer than the installed one, so the check offers it; the
        // equal-version test shows the installed code is 1.
        File held = UpdateStub.hold(app.getPackageName(), 2, "2.0", LOG, false);
        List<Boolean> secure = new ArrayList<Boolean>();
        // Records, for each exchange, whether it came in over TLS, then hands it to the normal
        // stub so the answers stay unchanged.
        StubServer.host(HOST, ex -> {
            secure.add(ex instanceof HttpsExchange);
            new UpdateStub().handle(ex);
        });
        Dialog dialog = checkFromSettings();
        // Hits are recorded as "METHOD path"; the first must be the update check itself.
        assertEquals("POST /ottauth-service/app/outgoing/update/index", StubServer.hits(HOST).get(0));
        assertTrue("the check goes over HTTPS", secure.get(0));
        assertEquals("发现新版本 2.0", text(dialog, R.id.title));
        assertEquals("\bFaster memory clean\r\n\bNew white list", text(dialog, R.id.message));
        // A non-forced update keeps the cancel button; the forced test expects GONE here.
        assertEquals(android.view.View.VISIBLE, dialog.findViewById(R.id.negative).getVisibility());

        // The confirm button's id is spelled "postive" in the layout. Clicking it starts the
        // download and shows the progress layout.
        dialog.findViewById(R.id.postive).performClick();
        assertEquals(android.view.View.VISIBLE, dialog.findViewById(R.id.progress_layout).getVisibility());
        Intent install = waitForInstall();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The download always lands at the single path UpdateChecker.getApkPath returns, and the
        // installer is pointed at that file.
        assertEquals(UpdateChecker.getApkPath(), apk.getAbsolutePath());
        assertArrayEquals(Files.readAllBytes(held.toPath()), Files.readAllBytes(apk.toPath()));
        // Matching MD5s show the download passed the checksum check that the corrupt-download test
        // makes fail.
        assertEquals(CryptUtil.fileMd5(held), CryptUtil.fileMd5(apk));
        // The installer may read the package; no other app may write it.
        assertEquals("rw-r--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(apk.toPath())));
        // The APK is fetched by GET under /apk/ with the held file's name.
        assertTrue(StubServer.hits(HOST).contains("GET /apk/" + held.getName()));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void apkSentWithoutItsLengthIsStillInstalled() throws Exception {
        File held = UpdateStub.hold(app.getPackageName(), 2, "2.0", LOG, false);
        StubServer.host(HOST, ex -> {
            if (!"GET".equals(ex.getRequestMethod())) {
                new UpdateStub().handle(ex);
                return;
            }
            // chunked, with no Content-Length
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(Files.readAllBytes(held.toPath()));
            ex.close();
        });
        checkFromSettings().findViewById(R.id.postive).performClick();
        File apk = new File(waitForInstall().getData().getPath());
        assertArrayEquals(Files.readAllBytes(held.toPath()), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void corruptDownloadIsNotInstalled() throws Exception {
        File held = UpdateStub.hold(app.getPackageName(), 2, "2.0", LOG, false);
        Dialog dialog = checkFromSettings();
        // The file changes on the server after its MD5 was announced.
        FileOutputStream out = new FileOutputStream(held, true);
        out.write(0x42);
        out.close();
        dialog.findViewById(R.id.postive).performClick();
        // Waits up to 100 rounds of about 50 ms each for the dialog to close after the failed
        // download.
        for (int i = 0; i < 100 && dialog.isShowing(); i++) {
            idle();
        }
        assertFalse(dialog.isShowing());
        // No installer intent was started, and the failure is reported with the download network
        // error text.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertEquals(app.getString(R.string.update_download_neterr), toast());
    }

    @Test
    public void forcedUpdateHasNoCancelAndBackLeavesTheScreen() throws Exception {
        // Forced flag true, version 3.
        UpdateStub.hold(app.getPackageName(), 3, "3.0", LOG, true);
        Dialog dialog = checkFromSettings();
        assertEquals(android.view.View.GONE, dialog.findViewById(R.id.negative).getVisibility());
        // cancel() stands for the back key; with a forced update the settings screen itself
        // finishes instead of staying usable.
        dialog.cancel();
        idle();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void equalVersionSaysNoUpdate() throws Exception {
        UpdateStub.hold(app.getPackageName(), 1, "1.0", LOG, false);
        // Null means waitForDialog stopped on a result toast instead of a dialog.
        assertNull(checkFromSettings());
        assertEquals(app.getString(R.string.update_status_none), toast());
    }

    @Test
    public void serverDownSaysNetworkError() throws Exception {
        UpdateStub.hold(app.getPackageName(), 2, "2.0", LOG, false);
        // The server answers the check with status 503, which must surface as the check network
        // error toast.
        StubServer.fail(HOST, 503);
        assertNull(checkFromSettings());
        assertEquals(app.getString(R.string.update_check_neterr), toast());
    }

    @Test
    public void launcherChecksSilentlyAndKeepsTheAnswer() throws Exception {
        UpdateStub.hold(app.getPackageName(), 2, "2.0", LOG, false);
        controller = SettingsActivityTest.start();
        // Takes the launcher path, which bypasses the settings entry and so shows no checking
        // toast.
        UpdateChecker.checkUpdate(controller.get(), false, false);
        Dialog dialog = waitForDialog();
        assertEquals("发现新版本 2.0", text(dialog, R.id.title));
        // No toast at all, neither the checking text nor a result, so the launcher check is silent
        // apart from the dialog.
        assertEquals(0, ShadowToast.shownToastCount());
        // The check answer is persisted as JSON under UPDATE_JSON in the UPDATE_FILE preferences;
        // the held version code must appear in it.
        String saved = app.getSharedPreferences("UPDATE_FILE", Context.MODE_MULTI_PROCESS).getString("UPDATE_JSON", "");
        assertTrue(saved, saved.contains("\"verCode\":2"));
    }

    /** Opens settings, picks the update entry; returns the update dialog, or null once a result toast shows. */
    private Dialog checkFromSettings() {
        controller = SettingsActivityTest.start();
        SettingsActivityTest.click(SettingsActivityTest.list(controller), "upgrade_check");
        // The checking toast shows right on the click, before any answer arrives.
        assertEquals(app.getString(R.string.update_checking_now), toast());
        return waitForDialog();
    }

    /**
     * Polls up to 100 rounds. It returns the first showing dialog, or null as soon as the latest
     * toast is anything other than the checking text. A timeout also returns null.
     */
    private Dialog waitForDialog() {
        String checking = app.getString(R.string.update_checking_now);
        for (int i = 0; i < 100; i++) {
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                return dialog;
            }
            String toast = toast();
            // The checking toast stays the latest toast until a result replaces it, so it must not
            // count as a result.
            if (toast != null && !toast.equals(checking)) {
                return null;
            }
        }
        return null;
    }

    private Intent waitForInstall() {
        Activity activity = controller.get();
        // peek leaves the intent queued; getNextStartedActivity below then takes it.
        for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            idle();
        }
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue("no installer started", intent != null);
        return intent;
    }

    private static String toast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        // The app's toasts carry a custom view with an R.id.message TextView, so the text is read
        // from there and not from the toast itself.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs everything queued on the main looper; the sleep then gives the network and download
        // threads real time to post their next result.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
