/*
 * Drives one full launcher start under Robolectric and reports what the home screen ends up
 * showing. The stub server, mounted storage, data-partition stats and memory reading are all set
 * before LauncherActivity is built, so they are in place when the activity and its background work
 * look for them. The test then advances the shadowed main looper in small steps until the score
 * and the speed-test card stop changing. Finally it prints the texts, renders the window into a
 * PNG, and checks the score's visibility, the card count and the file.
 */
package tv.fun.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubs.server.StubServer;
import tv.fun.master.ui.activity.LauncherActivity;
import tv.fun.master.util.MemoryUtil;

/**
 * The start (README): the host's part only. It runs the stand-in server, mounts a storage, gives the
 * device some memory in use, then lets the app start as on a TV: Robolectric creates MasterApplication
 * and LauncherActivity is started from the app's launcher intent. It prints what the home shows and
 * draws it into target/home.png. Runs alone in its own JVM (mvn -Pstart): real drawing needs a
 * second Robolectric sandbox.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        TestStorage.mount();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The data partition gets 100000 blocks, 60000 of them free and available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 60000, 60000);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Available memory is 55% of the total: a total of 2000000000 bytes gives 1100000000
        // available, leaving 45% in use.
        memory.availMem = MemoryUtil.getTotalMemory() / 100 * 55;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        System.out.println("application: " + app.getClass().getName());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launcher intent: " + launch);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be looked up.
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        View main = activity.findViewById(R.id.launcher_main_card);
        TextView score = (TextView) main.findViewById(R.id.tv_result_score);
        ViewGroup cards = (ViewGroup) activity.findViewById(R.id.launcher_cards);
        View speed = cards.findViewById(R.id.launcher_speed_test);
        String testing = app.getString(R.string.main_tab_test);
        // the scan ends, the score counts up, the network check answers
        String last = "";
        for (int i = 0; i < 300; i++) {
            // Each step moves the shadowed main-looper clock by 50 ms and sleeps 20 ms of real
            // time for background threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            String now = score.getText() + "|" + text(speed, R.id.description);
            // Stops once the score is visible, the joined texts equal the previous step's, the
            // speed card no longer shows its testing text, and more than 60 steps (3 s of looper
            // time) have passed; otherwise it ends after 300 steps.
            if (score.getVisibility() == View.VISIBLE && now.equals(last) && !now.endsWith(testing) && i > 60) {
                break;
            }
            last = now;
        }

        System.out.println("home: " + text(main, R.id.home_item_title) + " - score " + score.getText() + " ("
                + text(main, R.id.home_item_status) + ")");
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            System.out.println("card " + (i + 1) + ": " + text(card, R.id.title) + " - " + text(card, R.id.description));
        }
        System.out.println("top right: " + text(activity.getWindow().getDecorView(), R.id.launcher_settings));

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size, which follows the screen set by the
        // qualifiers above.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target", "home.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: " + png.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");

        assertEquals(View.VISIBLE, score.getVisibility());
        assertEquals(MasterConfig.launcherTabIds.length, cards.getChildCount());
        assertTrue(png.length() > 0);
    }

    private static String text(View root, int id) {
        // Throws when the id is missing under root or names a view that is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
