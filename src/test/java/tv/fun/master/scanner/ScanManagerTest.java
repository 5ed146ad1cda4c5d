/*
 * Robolectric tests of the storage scan. ScanManager lists a mounted test storage, and the found
 * entries are read back by type number through pathsOfType, which skips entries whose type set is
 * null. FileLister is also run on its own with one root that does not exist.
 */
package tv.fun.master.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.fun.master.TestStorage;

@RunWith(RobolectricTestRunner.class)
public class ScanManagerTest {

    private static List<String> pathsOfType(List entries, int type) {
        List<String> paths = new ArrayList<String>();
        for (Object o : entries) {
            FileEntry e = (FileEntry) o;
            if (e.getTypes() != null && e.getTypes().contains(type)) {
                paths.add(e.getPath());
            }
        }
        return paths;
    }

    @Test
    public void theScanListsStorageThroughTheNativeListerAndSortsBigFilesApksAndEmptyFolders() throws Exception {
        File root = TestStorage.mount();
        // A 10 MiB file in a nested folder against a 1 KiB clip: the assertions expect only the
        // large file under type 8, and exactly one entry from getBigFile.
        File big = TestStorage.file(new File(root, "Movies/deep"), "film.MKV", 10L * 1024 * 1024);
        File small = TestStorage.file(new File(root, "Movies"), "clip.mp4", 1024);
        File apk = TestStorage.file(new File(root, "Download"), "game.apk", 2048);
        File empty = new File(root, "old/empty");
        empty.mkdirs();

        // TestStorage.scan has to finish the scan before the result is read.
        TestStorage.scan();

        List entries = ScanManager.INSTANCE.getScanFileResult().getFoundEntries();
        // Each type must hold exactly one path: type 8 the large file, type 3 the .apk, and type 7
        // the empty folder.
        assertEquals(Arrays.asList(big.getPath()), pathsOfType(entries, 8));
        assertEquals(Arrays.asList(apk.getPath()), pathsOfType(entries, 3));
        assertEquals(Arrays.asList(empty.getPath()), pathsOfType(entries, 7));
        assertEquals(1, ScanManager.INSTANCE.getBigFile().size());
        assertTrue(pathsOfType(entries, 8).indexOf(small.getPath()) < 0);
    }

    @Test
    public void aMissingRootComesBackAsAPlainEntryWithNoTypeAndTheOtherRootIsStillListed() throws Exception {
        // Using a subfolder of its own means the lister sees only a.apk and not the files other
        // helpers wrote.
        File root = new File(TestStorage.mount(), "lister");
        File kept = TestStorage.file(root, "a.apk", 10);
        File missing = new File(root, "gone");
        // The missing root comes first in the list, and the result keeps that order, so entry 0 is
        // the missing path.
        FileLister lister = new FileLister(Arrays.asList(missing, root),
                ScanManager.INSTANCE.getFileClassifier(), 3, false);
        List entries = lister.listFileNLayer().getFoundEntries();
        // Two entries, the missing root and a.apk; the existing root folder itself is not returned
        // as an entry.
        assertEquals(2, entries.size());
        FileEntry gone = (FileEntry) entries.get(0);
        assertEquals(missing.getPath(), gone.getPath());
        assertTrue(!gone.isDirectory() && gone.getTypes().isEmpty());
        assertEquals(Arrays.asList(kept.getPath()), pathsOfType(entries, 3));
    }
}
