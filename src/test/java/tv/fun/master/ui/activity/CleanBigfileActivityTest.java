/*
 * Exercises CleanBigfileActivity on files written to TestStorage's mounted volume.
 * StorageCleanActivity's big-file button must open it, and its list must hold only the large
 * files. Deleting one file or all of them after the confirm dialog must remove them on disk and
 * update the title, the count and the empty panel. Each test writes its files and calls
 * StorageCleanActivityTest.startupScans before any screen is built, then drives the screens by
 * clicks.
 */
package tv.fun.master.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;
import tv.fun.master.R;
import tv.fun.master.TestStorage;
import tv.fun.master.b.CleanSettings;
import tv.fun.master.scanner.FileEntry;
import tv.fun.master.util.FormatUtil;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class CleanBigfileActivityTest {
    private Context app;
    private File root;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        root = TestStorage.mount();
    }

    /**
     * Clicks the positive button of the dialog shown last; the files are checked right after, so
     * the deletion completes within this click.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.postive).performClick();
    }

    @Test
    public void bigFilesAreListedThenDeletedOneOrAllAfterConfirmingAndDoneCloses() throws Exception {
        // The 12 MB and 10 MB files are expected in the list and the 1 MB clip is not; << 20 turns
        // megabytes into bytes, e.g. 12L << 20 = 12582912.
        File film = TestStorage.file(new File(root, "Movies"), "film.mkv", 12L << 20);
        File backup = TestStorage.file(new File(root, "Backup"), "old.zip", 10L << 20);
        File clip = TestStorage.file(new File(root, "Movies"), "clip.mp4", 1L << 20);
        StorageCleanActivityTest.startupScans();
        // the storage screen (just cleaned: its dial) offers the big files
        CleanSettings.setLastDeeplyCleanTime(System.currentTimeMillis());
        Intent storage = new Intent(app, StorageCleanActivity.class);
        // The used percentage handed to the storage screen, the same extra the launcher's storage
        // card sends.
        storage.putExtra("storage_occupy", 40);
        StorageCleanActivity cleaned = Robolectric.buildActivity(StorageCleanActivity.class, storage).setup().get();
        assertEquals(View.VISIBLE, cleaned.scanBigfileButton.getVisibility());
        cleaned.scanBigfileButton.performClick();
        Intent started = shadowOf(cleaned).getNextStartedActivity();
        assertEquals(CleanBigfileActivity.class.getName(), started.getComponent().getClassName());

        // The big-file screen is built from the very intent the storage screen started.
        CleanBigfileActivity activity = Robolectric.buildActivity(CleanBigfileActivity.class, started).setup().get();
        assertEquals(2, activity.listView.getAdapter().getCount());
        // 22 MB is the sum of the two listed files, 12 + 10.
        assertEquals(app.getString(R.string.btn_bigfile_title, FormatUtil.formatSize(22L << 20, true)),
                activity.titleView.getText().toString());
        assertEquals(app.getString(R.string.tips_bigfile_num, 2), activity.bigfileCountView.getText().toString());

        // The test does not rely on the list's order, so it finds the film's row by path before
        // clicking it.
        int row = ((FileEntry) activity.listView.getAdapter().getItem(0)).getPath().equals(film.getPath()) ? 0 : 1;
        activity.listView.performItemClick(null, row, 0);
        confirm();
        assertFalse(film.exists());
        assertTrue(backup.exists() && clip.exists());
        assertEquals(1, activity.listView.getAdapter().getCount());
        // The title drops to the backup's 10 MB, the only file left in the list.
        assertEquals(app.getString(R.string.btn_bigfile_title, FormatUtil.formatSize(10L << 20, true)),
                activity.titleView.getText().toString());

        // Clean all deletes only what is listed: the backup goes, the unlisted clip stays.
        activity.cleanAllButton.performClick();
        confirm();
        assertFalse(backup.exists());
        assertTrue(clip.exists());
        assertEquals(View.GONE, activity.listContainer.getVisibility());
        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
        // The completed panel reports 22 MB, both deletions of this screen together, not just the
        // last 10 MB.
        assertEquals(app.getString(R.string.tips_delete_all_complete, FormatUtil.formatSize(22L << 20, true)),
                ((TextView) activity.emptyView.findViewById(R.id.clean_total_bigfile_info)).getText().toString());
        // TestStorage's volume is half free
        assertEquals(app.getString(R.string.tips_delete_all_storage_usage, 50),
                ((TextView) activity.emptyView.findViewById(R.id.clean_storage_usage)).getText().toString());
        activity.emptyView.findViewById(R.id.btn_done).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withNoBigFilesItOpensOnTheEmptyPanelWhoseDoneButtonCloses() throws Exception {
        TestStorage.file(new File(root, "Movies"), "clip.mp4", 1L << 20);
        StorageCleanActivityTest.startupScans();

        CleanBigfileActivity activity = Robolectric.buildActivity(CleanBigfileActivity.class,
                new Intent(app, CleanBigfileActivity.class)).setup().get();
        // With nothing to list, the list container is never set up, so the field stays null.
        assertNull(activity.listContainer);
        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
        activity.emptyView.findViewById(R.id.btn_done).performClick();
        assertTrue(activity.isFinishing());
    }
}
