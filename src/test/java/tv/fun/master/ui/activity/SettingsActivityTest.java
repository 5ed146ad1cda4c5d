/*
 * Tests SettingsActivity's list of SettingItem rows, found by their string key through the
 * adapter. It checks that the four switches write through to CleanSettings and survive reopening
 * the screen. It also checks that D-pad right and left set the selected switch, that entries open
 * WhiteListActivity and AboutActivity, and that MasterConfig flags drop rows. MasterConfig's flags
 * are static and shared, so they are reset before and after every test. row() selects a position
 * and forces a measure and layout so the ListView has a child view to click or inspect.
 */
package tv.fun.master.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import tv.fun.master.MasterConfig;
import tv.fun.master.R;
import tv.fun.master.b.CleanSettings;
import tv.fun.master.ui.view.SwitchButton;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class SettingsActivityTest {
    /**
     * The four switch keys, each expected to start on and to be read back through CleanSettings.
     */
    private static final String[] SWITCHES = {"settings_regular_clear", "clean_installed_apk",
            "settings_clean_residue", "settings_show_tips"};

    /**
     * Both annotations run the same reset, so a test that clears a flag cannot affect any other
     * test.
     */
    @Before
    @After
    public void resetFlags() {
        MasterConfig.enabledFlag = true;
        MasterConfig.updateCheckEnabled = true;
    }

    @Test
    public void flippedSwitchesAreWhatCleanSettingsReadsAfterReopening() {
        ActivityController<SettingsActivity> controller = start();
        ListView list = list(controller);
        for (String key : SWITCHES) {
            // Each switch starts checked, and one click turns it off.
            assertTrue(key, switchOf(list, key).isChecked());
            click(list, key);
        }
        // The clicks are already visible through CleanSettings before the activity is destroyed.
        assertFalse(CleanSettings.isRegularClear());
        assertFalse(CleanSettings.isDeleteApkAfterInstall());
        assertFalse(CleanSettings.isCleanResidue());
        assertFalse(CleanSettings.isShowTips());
        controller.pause().stop().destroy();

        // A fresh activity shows every switch off with the off label, so the state came from
        // storage rather than from the old views.
        controller = start();
        list = list(controller);
        for (String key : SWITCHES) {
            assertFalse(key, switchOf(list, key).isChecked());
            assertEquals(text(R.string.setting_switch_off), switchOf(list, key).getText().toString());
        }
        // D-pad right turns the selected switch on, left turns it off again.
        row(list, position(list, "settings_clean_residue"));
        // The key is sent straight to the activity's onKey; it acts on the row row() just selected
        // and returns true when handled.
        assertTrue(controller.get().onKey(list, KeyEvent.KEYCODE_DPAD_RIGHT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)));
        assertTrue(CleanSettings.isCleanResidue());
        assertTrue(switchOf(list, "settings_clean_residue").isChecked());
        // The return value of the left key is not checked; only its effect on the setting and the
        // switch is.
        controller.get().onKey(list, KeyEvent.KEYCODE_DPAD_LEFT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertFalse(CleanSettings.isCleanResidue());
        assertFalse(switchOf(list, "settings_clean_residue").isChecked());
        controller.pause().stop().destroy();
    }

    @Test
    public void entriesOpenTheWhiteListAndTheAboutScreenAndOnlyTheUpdateRowShowsTheVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The expected version comes from the package manager, so the test follows whatever
        // versionName the build carries.
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        ActivityController<SettingsActivity> controller = start();
        ListView list = list(controller);
        assertEquals("Current version " + version,
                ((TextView) row(list, position(list, "upgrade_check")).findViewById(R.id.message)).getText().toString());
        click(list, "white_list");
        assertEquals(WhiteListActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        click(list, "about");
        Intent about = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        controller.pause().stop().destroy();

        // The about screen is built from the exact intent SettingsActivity started.
        ActivityController<AboutActivity> aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup();
        List<String> shown = texts(aboutScreen.get().getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains(text(R.string.app_name)));
        // The regex matches if any digit appears in the collected texts; the list's brackets and
        // commas hold none, so any digit means a version figure was shown.
        assertFalse(shown.toString(), shown.toString().matches(".*\\d.*")); // no version figure
        aboutScreen.pause().stop().destroy();
    }

    @Test
    public void rowsNeedTheirConfigFlags() {
        // With update checking off the upgrade row is gone, leaving 6 rows, so the full list has
        // 7.
        MasterConfig.updateCheckEnabled = false;
        ActivityController<SettingsActivity> controller = start();
        assertEquals(-1, position(list(controller), "upgrade_check"));
        assertEquals(6, list(controller).getAdapter().getCount());
        controller.pause().stop().destroy();

        MasterConfig.updateCheckEnabled = true;
        // enabledFlag off drops the regular-clear and show-tips rows: 7 minus 2 gives 5.
        MasterConfig.enabledFlag = false;
        controller = start();
        ListView list = list(controller);
        assertEquals(-1, position(list, "settings_regular_clear"));
        assertEquals(-1, position(list, "settings_show_tips"));
        assertEquals(5, list.getAdapter().getCount());
        controller.pause().stop().destroy();
    }

    static ActivityController<SettingsActivity> start() {
        return Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).setup();
    }

    static ListView list(ActivityController<SettingsActivity> controller) {
        return (ListView) controller.get().findViewById(R.id.list);
    }

    /**
     * Linear scan over the adapter items, which must all be SettingItem; -1 means the key has no
     * row.
     */
    static int position(ListView list, String key) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((SettingItem) list.getAdapter().getItem(i)).key.equals(key)) {
                return i;
            }
        }
        return -1;
    }

    static void click(ListView list, String key) {
        int position = position(list, key);
        list.performItemClick(row(list, position), position, position);
    }

    /** Selects the row (scrolling it into view) and returns its view. */
    private static View row(ListView list, int position) {
        // setSelection alone does not create child views, so the list is measured and laid out at
        // its current size to build the rows around the selection.
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // Child views exist only for visible rows, so the index is the position minus the first
        // visible position.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static SwitchButton switchOf(ListView list, String key) {
        return (SwitchButton) row(list, position(list, key)).findViewById(R.id.tv_switch);
    }

    /**
     * Depth-first collection of every TextView's text, including subclasses such as buttons;
     * groups are searched recursively and other views add nothing.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }
}
