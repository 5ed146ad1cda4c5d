/*
 * Tests the white list screen, which lists third party apps and lets each be marked. Apps come
 * from SecurityActivityTest.install; the one installed with true is left out of the list, as the
 * count of two shows. After a click the test reads ResidueDatabase directly and reopens the
 * screen, to show that marks are stored and read back by both.
 */
package tv.fun.master.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obrilor.db.ResidueDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import tv.fun.master.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class WhiteListActivityTest {

    @Test
    public void showsTheThirdPartyAppsAndAMarkSurvivesReopening() {
        SecurityActivityTest.install("com.example.weather", "Weather", false);
        SecurityActivityTest.install("com.example.news", "News", false);
        // Installed with true, this app must not appear among the list's two items.
        SecurityActivityTest.install("com.example.system", "System", true);

        ActivityController<WhiteListActivity> controller = start();
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.white_list);
        assertEquals(2, list.getAdapter().getItemCount());
        View weather = item(list, "Weather");
        assertEquals(text(R.string.white_list_add), check(weather));
        // The count text stays empty while no app is marked.
        assertEquals("", count(controller.get()));

        // A click toggles the mark; the idle lets the row and the count update.
        weather.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The row is looked up again after the click before its text is read.
        weather = item(list, "Weather");
        assertEquals(text(R.string.white_list_remove), check(weather));
        // Marked rows also show their summary line.
        assertEquals(View.VISIBLE, weather.findViewById(R.id.white_list_summary).getVisibility());
        // The count uses the white_list_count format with 1 marked app.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.white_list_count, 1), count(controller.get()));
        controller.pause().stop().destroy();

        // The security check reads the same store.
        ResidueDatabase store = new ResidueDatabase(RuntimeEnvironment.getApplication());
        // The mark is stored under the package name.
        assertTrue(store.contains("com.example.weather"));
        store.close();

        // A new activity must read the stored mark back: Weather stays marked and News stays
        // unmarked.
        controller = start();
        list = (RecyclerView) controller.get().findViewById(R.id.white_list);
        assertEquals(text(R.string.white_list_remove), check(item(list, "Weather")));
        assertEquals(text(R.string.white_list_add), check(item(list, "News")));
        controller.pause().stop().destroy();
    }

    @Test
    public void noThirdPartyAppShowsTheEmptyText() {
        // No apps are installed in this test, so there is no third party app to list.
        ActivityController<WhiteListActivity> controller = start();
        WhiteListActivity activity = controller.get();
        assertEquals(View.GONE, activity.findViewById(R.id.white_list).getVisibility());
        assertEquals(text(R.string.white_list_empty_package),
                ((TextView) activity.findViewById(R.id.empty_content)).getText().toString());
        controller.pause().stop().destroy();
    }

    private static ActivityController<WhiteListActivity> start() {
        ActivityController<WhiteListActivity> controller = Robolectric.buildActivity(WhiteListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WhiteListActivity.class)).setup();
        WhiteListActivity activity = controller.get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.white_list);
        // Up to 100 rounds of 50 ms until rows appear or the list turns hidden, which is the empty
        // case.
        for (int i = 0; i < 100 && list.getChildCount() == 0 && list.getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static View item(RecyclerView list, String label) {
        // Only attached children are searched; a missing label fails with an AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (label.equals(((TextView) child.findViewById(R.id.white_list_title)).getText().toString())) {
                return child;
            }
        }
        throw new AssertionError("no item " + label);
    }

    private static String check(View item) {
        return ((TextView) item.findViewById(R.id.white_list_check)).getText().toString();
    }

    private static String count(WhiteListActivity activity) {
        return ((TextView) activity.findViewById(R.id.white_list_count)).getText().toString();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
