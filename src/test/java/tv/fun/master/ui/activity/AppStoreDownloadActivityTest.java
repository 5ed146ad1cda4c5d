/*
 * Drives AppStoreDownloadActivity against StubServer's recommend host. Each test starts the screen
 * with an APK URL and an expected MD5, then clicks the download button. The Robolectric main
 * looper and the download thread then run in turns until the button is shown again. setUp clears
 * the host's failure switch and request log and deletes the cached APK, so every test starts with
 * no file and a hit count of zero. The tests read the started installer intent, the saved bytes,
 * the progress bar, the toast and the request count to tell a verified download, a refused file,
 * reuse of the cached file and a cancel apart.
 */
package tv.fun.master.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.server.RecommendStub;
import stubs.server.StubServer;
import tv.fun.master.R;
import tv.fun.master.ui.view.ShimmerDrawable;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class AppStoreDownloadActivityTest {
    /**
     * Key under which StubServer keeps this host's failure switch and its request log; the
     * requests made for APK_URL are logged under it, as the "GET /apk/..." entry checked later
     * shows.
     */
    private static final String HOST = "recommend.example";
    private static final String APK_URL = RecommendStub.BASE + "/apk/" + RecommendStub.STORE_PACKAGE + ".apk";
    private Application app;

    @Before
    public void setUp() {
        StubServer.start();
        StubServer.clearFail(HOST);
        StubServer.hits(HOST).clear();
        app = RuntimeEnvironment.getApplication();
        // Removes the APK an earlier test verified; with it left in place the screen would open on
        // the install label and never reach the server, as the second half of the first test
        // shows.
        new File(AppStoreDownloadActivity.getApkPath()).delete();
    }

    @Test
    public void downloadsVerifiesAndInstallsThenTheCachedApkInstallsAndTheInstalledStoreCloses() throws Exception {
        // The expected checksum is the MD5 of the very bytes the stub serves for the store
        // package, so the check after the download passes.
        String md5 = md5(RecommendStub.apk(RecommendStub.STORE_PACKAGE));
        ActivityController<AppStoreDownloadActivity> controller = start(md5);
        AppStoreDownloadActivity activity = controller.get();
        assertEquals(app.getString(R.string.appstore_download), activity.downloadButton.getText().toString());
        // 200 ms of main-looper time lets the delayed work behind the button's shimmer background
        // run before the background is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.downloadButton.getBackground() instanceof ShimmerDrawable);
        activity.downloadButton.performClick();
        // downloadStarted is a static flag, read straight after the click with no looper time in
        // between.
        assertTrue(AppStoreDownloadActivity.downloadStarted);
        assertEquals(View.GONE, activity.downloadButton.getVisibility());
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        // Returns once the download has ended and the button is back; the installer intent must
        // carry the package-archive type and point at the cached APK path.
        Intent installer = waitForButton(activity);
        assertNotNull(installer);
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(AppStoreDownloadActivity.getApkPath(), installer.getData().getPath());
        assertArrayEquals(RecommendStub.apk(RecommendStub.STORE_PACKAGE),
                Files.readAllBytes(new File(AppStoreDownloadActivity.getApkPath()).toPath()));
        assertEquals(100, activity.progressBar.getProgress());
        assertEquals(app.getString(R.string.appstore_install), activity.downloadButton.getText().toString());
        // Exactly one request: the single download.
        assertEquals(1, StubServer.hits(HOST).size());
        controller.pause().stop().destroy();

        // A new screen finds the verified file: the button installs it without a download.
        controller = start(md5);
        activity = controller.get();
        assertEquals(app.getString(R.string.appstore_install), activity.downloadButton.getText().toString());
        activity.downloadButton.performClick();
        assertEquals(AppStoreDownloadActivity.getApkPath(), shadowOf(app).getNextStartedActivity().getData().getPath());
        // Still one hit: the second screen installed the verified file without fetching it again.
        assertEquals(1, StubServer.hits(HOST).size());

        // Registering the store package with the shadow PackageManager makes it installed; the
        // pause and resume that follow let the screen find it and finish.
        PackageInfo info = new PackageInfo();
        info.packageName = RecommendStub.STORE_PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = RecommendStub.STORE_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
        controller.pause().resume();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void aFileWhoseMd5DiffersIsRefused() throws Exception {
        // The expected MD5 belongs to another package's APK, so the store APK the server sends
        // fails the check.
        AppStoreDownloadActivity activity = start(md5(RecommendStub.apk("com.stub.weather"))).get();
        activity.downloadButton.performClick();
        assertNull(waitForButton(activity));
        // The file was still requested from the store path; it is the checksum, not the request,
        // that fails.
        assertEquals("GET /apk/tv.fun.appstore.apk", StubServer.hits(HOST).get(0));
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals(app.getString(R.string.appstore_download), activity.downloadButton.getText().toString());
        assertEquals(app.getString(R.string.dialog_exit_download_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backCancelsTheDownload() throws Exception {
        AppStoreDownloadActivity activity = start(md5(RecommendStub.apk(RecommendStub.STORE_PACKAGE))).get();
        activity.downloadButton.performClick();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.downloadTask.isCancelled());
        assertTrue(activity.isFinishing());
        // Ten settle rounds give the cancelled task about half a second to end; afterwards no
        // installer may have started and the button must stay hidden.
        for (int t = 0; t < 10; t++) {
            settle();
        }
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(View.GONE, activity.downloadButton.getVisibility());
    }

    private ActivityController<AppStoreDownloadActivity> start(String md5) {
        Intent intent = new Intent(app, AppStoreDownloadActivity.class);
        intent.putExtra("apkUrl", APK_URL);
        intent.putExtra("apkMd5", md5);
        return Robolectric.buildActivity(AppStoreDownloadActivity.class, intent).setup();
    }

    /** Waits until the download ends (the button is back) and returns the installer intent, if any. */
    private Intent waitForButton(AppStoreDownloadActivity activity) {
        // At most 200 settle rounds, about ten seconds of sleep; the assert below then fails the
        // test if the button never returned.
        for (int t = 0; t < 200 && activity.downloadButton.getVisibility() != View.VISIBLE; t++) {
            settle();
        }
        assertEquals(View.VISIBLE, activity.downloadButton.getVisibility());
        // getNextStartedActivity removes the intent it returns, so a later call gives null until
        // another activity starts.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Runs every due main-looper task, then sleeps 50 ms so the background download thread can
     * progress and post its next update.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lowercase hex, two digits per byte, so the 16-byte digest gives 32 characters; a byte of
     * 0x0a becomes "0a" and a negative byte such as 0xff becomes "ff".
     */
    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
