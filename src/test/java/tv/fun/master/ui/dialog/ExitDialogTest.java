package tv.fun.master.ui.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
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

import com.obrilor.http.HttpTask;
import com.obrilor.net.DownloadPostRequest;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.server.RecommendStub;
import stubs.server.StubServer;
import tv.fun.master.MasterApplication;
import tv.fun.master.R;
import tv.fun.master.util.JsonUtils;
import tv.fun.master.util.PackageUtils;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class ExitDialogTest {
    private static final String HOST = "recommend.example";
    private Application app;
    private Activity activity;

    @Before
    public void setUp() {
        StubServer.start();
        StubServer.clearFail(HOST);
        StubServer.hits(HOST).clear();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        StubServer.clearFail(HOST);
    }

    @Test
    public void backShowsBothRecommendedAppsWithIconsDownloadInstallsAndExitCloses() throws Exception {
        JSONArray apps = fetchRecommend();
        assertEquals("POST /outgoing/quit/recommend/v1", StubServer.hits(HOST).get(0));
        ExitDialog dialog = back(apps);
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        ViewGroup rows = (ViewGroup) dialog.findViewById(R.id.app_container);
        assertEquals(2, rows.getChildCount());
        assertEquals("Video Player", text(rows.getChildAt(0), R.id.app_title));
        assertEquals("Weather Now", text(rows.getChildAt(1), R.id.app_title));
        assertEquals(app.getString(R.string.dialog_exit_download), text(rows.getChildAt(0), R.id.app_download_title));
        for (int i = 0; i < 2; i++) {
            ImageView icon = (ImageView) rows.getChildAt(i).findViewById(R.id.app_image);
            for (int t = 0; t < 100 && icon.getDrawable() == null; t++) {
                settle();
            }
            assertEquals(64, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
        }

        View video = rows.getChildAt(0);
        video.performClick();
        assertEquals(app.getString(R.string.dialog_exit_downloading), text(video, R.id.app_download_title));
        assertEquals(View.VISIBLE, video.findViewById(R.id.app_download_progress).getVisibility());
        File apk = installerFile();
        assertArrayEquals(RecommendStub.apk("com.stub.videoplayer"), Files.readAllBytes(apk.toPath()));
        assertEquals(app.getString(R.string.dialog_exit_install_app), text(video, R.id.app_download_title));

        // The install, seen while the dialog is open, turns the row to "open" and drops the APK.
        install("com.stub.videoplayer");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.stub.videoplayer")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.dialog_exit_open_app), text(video, R.id.app_download_title));
        assertFalse(apk.exists());

        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertNull(ShadowToast.getLatestToast());
        dialog.dismiss();
    }

    @Test
    public void rowsFollowTheAppsThatHaveAnApkAndExitDuringADownloadTellsItGoesOn() throws Exception {
        JSONArray apps = new JSONArray().put(new JSONObject().put("pkgName", "com.stub.webonly").put("name", "Web Only"));
        JSONArray served = fetchRecommend();
        for (int i = 0; i < served.length(); i++) {
            apps.put(served.get(i));
        }
        ExitDialog dialog = back(apps);
        ViewGroup rows = (ViewGroup) dialog.findViewById(R.id.app_container);
        assertEquals(2, rows.getChildCount());
        View weather = rows.getChildAt(1);
        weather.performClick();
        assertArrayEquals(RecommendStub.apk("com.stub.weather"), Files.readAllBytes(installerFile().toPath()));
        assertEquals(app.getString(R.string.dialog_exit_install_app), text(weather, R.id.app_download_title));
        assertEquals(app.getString(R.string.dialog_exit_download), text(rows.getChildAt(0), R.id.app_download_title));

        rows.getChildAt(0).performClick();
        dialog.findViewById(R.id.cancel).performClick();
        assertEquals(app.getString(R.string.dialog_exit_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backJustLeavesWhenAllAreInstalledOrNoneCome() throws Exception {
        install("com.stub.videoplayer");
        install("com.stub.weather");
        assertNull(back(fetchRecommend()));
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        StubServer.fail(HOST, 503);
        assertNull(back(fetchRecommend()));
        assertTrue(activity.isFinishing());
    }

    /**
     * What LauncherActivity.onCreate runs, ExitRecommendTask.fetchRecommend(): the same request
     * through HttpTask; its onPostExecute keeps the reply's "data" array (none: null).
     */
    private JSONArray fetchRecommend() throws Exception {
        final JSONObject body = new JSONObject();
        JsonUtils.putOptValue(body, "channel", MasterApplication.getInstance().sourceChannel);
        JsonUtils.putOptValue(body, "pkgName", MasterApplication.getInstance().getPackageName());
        JsonUtils.putOptValue(body, "verCode", Integer.valueOf(MasterApplication.getInstance().versionCode));
        HttpTask task = new HttpTask(activity) {
            {
                ((DownloadPostRequest) createRequest("https://recommend.example/outgoing/quit/recommend/v1",
                        DownloadPostRequest.class)).setBody(body).setConnectTimeout(20000).setReadTimeout(20000)
                        .setContentType("application/json");
            }
        };
        JSONObject reply = (JSONObject) task.executeOnExecutor(MasterApplication.executor, (Object[]) null)
                .get(20, TimeUnit.SECONDS);
        return reply == null ? null : reply.optJSONArray("data");
    }

    /** LauncherActivity.onBackPressed on the plain activity; the dialog, or null when it left. */
    private ExitDialog back(JSONArray array) {
        boolean allInstalled = true;
        if (array != null) {
            for (int i = array.length() - 1; i >= 0; i--) {
                if (!PackageUtils.isPackageInstalled(activity, array.optJSONObject(i).optString("pkgName"))) {
                    allInstalled = false;
                    break;
                }
            }
        }
        if (allInstalled) {
            activity.onBackPressed();
            return null;
        }
        ExitDialog dialog = new ExitDialog(activity, array);
        dialog.setOwnerActivity(activity);
        dialog.show();
        return dialog;
    }

    /** Waits for the installer intent and returns the file it names. */
    private File installerFile() {
        Intent intent = null;
        for (int t = 0; t < 100 && intent == null; t++) {
            settle();
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("no installer started", intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        File file = new File(intent.getData().getPath());
        assertEquals(app.getCacheDir(), file.getParentFile());
        return file;
    }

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

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
