/*
 * Robolectric tests of ResidueManager.refresh against StubServer. On success the storage's
 * top-level folder names are posted once, the rules that come back name the packages with residue
 * and their folders, and the answer is saved to a file. On a 503 nothing is saved and no upload is
 * recorded. ResidueManager is a singleton and StubServer is static, so setUp clears both and
 * mounts fresh storage with three top folders before each test.
 */
package tv.fun.master.b;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;
import tv.fun.master.MasterApplication;
import tv.fun.master.TestStorage;
import tv.fun.master.bean.AppClearInfo;
import tv.fun.master.util.PrefsUtil;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResidueManagerTest {
    private File root;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        StubServer.hits("api.example").clear();
        ResidueManager.INSTANCE.clearAll();
        root = TestStorage.mount();
        // KaraokeRecords holds a 100-byte file; WeatherData and Movies stay empty.
        TestStorage.file(new File(root, "KaraokeRecords"), "song.dat", 100);
        new File(root, "WeatherData").mkdirs();
        new File(root, "Movies").mkdirs();
    }

    @After
    public void tearDown() {
        StubServer.clearFail("api.example");
    }

    private static List<String> packages() {
        List<String> names = new ArrayList<String>();
        for (Object o : ResidueManager.INSTANCE.getResidueList()) {
            names.add(((AppClearInfo) o).packageName);
        }
        return names;
    }

    private static void awaitUploadDone() throws InterruptedException {
        // Waits up to 100 x 50 ms for a request to reach the server and for the manager to finish.
        // It then runs the tasks posted to the main looper, so their results are in place before
        // the asserts.
        for (int i = 0; i < 100 && (StubServer.hits("api.example").isEmpty() || ResidueManager.INSTANCE.isBusy()); i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refreshUploadsTheTopFoldersAndKeepsTheRulesTheServerSendsForThem() throws Exception {
        ResidueManager.INSTANCE.refresh();
        // Waits up to 5 s for the dirs_uploaded preference to be written.
        for (int i = 0; i < 100 && PrefsUtil.getString(MasterApplication.getInstance(), "dirs_uploaded").isEmpty(); i++) {
            Thread.sleep(50);
        }
        awaitUploadDone();

        assertEquals(1, StubServer.hits("api.example").size());
        assertEquals("POST /master-service/api/v1/uninstall-residue", StubServer.hits("api.example").get(0));
        List<String> names = packages();
        assertEquals(2, names.size());
        assertTrue(names.contains("com.example.karaoke") && names.contains("com.example.weather"));
        // the rules' folders are joined to external storage and found again through funcrypt
        assertArrayEquals(new String[] {root + "/KaraokeRecords", root + "/karaoke/lyrics"},
                ResidueManager.INSTANCE.findTargets("com.example.karaoke", 0));
        // the answer is kept under the asset's version, with the folders sent
        assertEquals("1", Files.readAllLines(MasterApplication.getInstance().getFileStreamPath("master_residue").toPath()).get(0));
        String sent = PrefsUtil.getString(MasterApplication.getInstance(), "dirs_uploaded");
        // The sent list names the folders made in setUp and never Android.
        assertTrue(sent.contains("KaraokeRecords") && sent.contains("Movies") && !sent.contains("Android"));
        assertFalse(ResidueManager.isNeverUploaded());
    }

    @Test
    public void aFailingServerLeavesOnlyTheShippedRulesAndMarksNothingUploaded() throws Exception {
        StubServer.fail("api.example", 503);
        ResidueManager.INSTANCE.refresh();
        awaitUploadDone();

        assertEquals(1, StubServer.hits("api.example").size());
        // With the server refusing, no package shows residue.
        assertTrue(packages().isEmpty());
        assertFalse(ResidueManager.INSTANCE.isBusy());
        assertTrue(ResidueManager.isNeverUploaded());
        // No answer file is written when the request fails.
        assertFalse(MasterApplication.getInstance().getFileStreamPath("master_residue").exists());
    }
}
