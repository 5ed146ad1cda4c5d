/*
 * Tests the screen that lists APK files found on mounted storage and starts the installer for the
 * chosen one. Real APKs are built with aapt so the package manager can read their package, label
 * and version. A .apk file that is not an APK shows that unreadable files are left out. Each test
 * starts the activity, waits for the asynchronous load to show either the list or the empty text,
 * then clicks rows or sends package-added and media-mounted broadcasts. It idles the main looper
 * after each broadcast so the receivers run.
 */
package tv.fun.master.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import tv.fun.master.R;
import tv.fun.master.TestStorage;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class StoragePackagesActivityTest {

    @Test
    public void listsTheApksOnStorageInstallsTheChosenOneAndMarksOnlyItsRowWhenItIsAdded() throws Exception {
        File root = TestStorage.mount();
        File weather = apk(new File(root, "Download"), "weather.apk", "com.example.weather", "Weather", 3);
        // A nested folder, showing that the scan reaches below the storage root.
        apk(new File(root, "apps/old"), "news.apk", "com.example.news", "News", 7);
        // 100 plain bytes named .apk; the item count of 2 shows it is not listed.
        TestStorage.file(new File(root, "Download"), "broken.apk", 100);

        ActivityController<StoragePackagesActivity> controller = start();
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.storage_package_list);
        assertEquals(2, list.getAdapter().getItemCount());
        // The loading dialog was shown during the load and is dismissed once the list is ready.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, badge(item(list, "Weather")));
        assertEquals(View.GONE, badge(item(list, "News")));

        item(list, "Weather").performClick();
        // The installer is started through the application, not the activity, so it is read from
        // the application's shadow.
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(weather), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());

        // Another package added while Weather is chosen marks no row.
        added("com.example.news", 7);
        assertEquals(View.GONE, badge(item(list, "Weather")));
        assertEquals(View.GONE, badge(item(list, "News")));

        // Only the chosen package, at the same version code, marks its own row.
        added("com.example.weather", 3);
        assertEquals(View.VISIBLE, badge(item(list, "Weather")));
        assertEquals(View.GONE, badge(item(list, "News")));
        // The lifecycle is taken down by hand, since this class has no tearDown.
        controller.pause().stop().destroy();
    }

    @Test
    public void noApkShowsTheEmptyTextAndAMountReloadsTheList() throws Exception {
        File root = TestStorage.mount();
        TestStorage.file(new File(root, "Movies"), "clip.mp4", 1024);

        ActivityController<StoragePackagesActivity> controller = start();
        StoragePackagesActivity activity = controller.get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.storage_package_list);
        // With no APK found, the list is hidden and the empty text shows.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_install_package),
                ((TextView) activity.findViewById(R.id.empty_content)).getText().toString());

        apk(new File(root, "Download"), "weather.apk", "com.example.weather", "Weather", 3);
        // A media-mounted broadcast for the root makes the screen reload, so the APK added after
        // the first load appears.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(root)));
        shadowOf(Looper.getMainLooper()).idle();
        await(list);
        assertFalse(activity.findViewById(R.id.empty_content).isShown());
        assertEquals(1, list.getAdapter().getItemCount());
        // item throws when no row has this label, so this asserts the row is there.
        item(list, "Weather");
        controller.pause().stop().destroy();
    }

    /** Packages a real APK with aapt from a manifest with this label and version code. */
    private static File apk(File dir, String name, String pkg, String label, int versionCode) throws Exception {
        dir.mkdirs();
        // The manifest goes in a fresh temp folder, which is deleted once the package is built.
        File manifest = new File(Files.createTempDirectory("apk").toFile(), "AndroidManifest.xml");
        FileWriter out = new FileWriter(manifest);
        // versionName is "1." plus the code; for example, code 3 gives "1.3".
        out.write("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + pkg
                + "\" android:versionCode=\"" + versionCode + "\" android:versionName=\"1." + versionCode + "\">"
                + "<application android:label=\"" + label + "\" /></manifest>");
        out.close();
        File apk = new File(dir, name);
        // aapt must be on PATH and the framework resources must be at this path. -f overwrites an
        // existing file, and stderr is merged into stdout.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath())
                .redirectErrorStream(true).start();
        // A non-zero exit code fails the test before any APK is used.
        assertEquals(0, aapt.waitFor());
        manifest.delete();
        manifest.getParentFile().delete();
        return apk;
    }

    /**
     * Installs the package in the shadow package manager, then broadcasts it as added. The final
     * idle delivers the broadcast to the screen's receiver.
     */
    private static void added(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivityController<StoragePackagesActivity> start() {
        ActivityController<StoragePackagesActivity> controller = Robolectric.buildActivity(StoragePackagesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StoragePackagesActivity.class)).setup();
        await((RecyclerView) controller.get().findViewById(R.id.storage_package_list));
        return controller;
    }

    /** Waits until the load shows either the grid or the empty text. */
    private static void await(RecyclerView list) {
        View root = list.getRootView();
        // Up to 200 rounds of 50 ms, stopping when the list turns visible or the empty text shows.
        for (int i = 0; i < 200 && list.getVisibility() != View.VISIBLE
                && !(root.findViewById(R.id.empty_content) != null
                        && root.findViewById(R.id.empty_content).isShown()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle lets the adapter lay out its rows after the visibility change.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View item(RecyclerView list, String label) {
        // Only attached children are searched, so the label must be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (label.equals(((TextView) child.findViewById(R.id.storage_package_title)).getText().toString())) {
                return child;
            }
        }
        throw new AssertionError("no item " + label);
    }

    private static int badge(View item) {
        return item.findViewById(R.id.storage_package_badge).getVisibility();
    }
}
