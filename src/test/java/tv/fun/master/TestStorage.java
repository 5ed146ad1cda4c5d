/*
 * Test helpers built around one external storage root. mount makes that root the only mounted
 * volume and resets a cached volume field, file creates sized files under it, and scan runs
 * ScanManager's scan and blocks until it reports finished. A test calls mount before file or scan
 * so both see that volume.
 */
package tv.fun.master;

import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import tv.fun.master.scanner.IScanResultCallback;
import tv.fun.master.scanner.ScanManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: mounts this test's external storage as the device's one volume, makes files on it and scans it.
 */
public final class TestStorage {

    /** Mounts the external storage directory as a volume with room on it, and returns its root. */
    public static File mount() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        StorageManager sm = (StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE);
        StorageVolume volume = new StorageVolumeBuilder("primary", root, "storage",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).build();
        // Clearing the list first leaves this volume as the only one.
        shadowOf(sm).resetStorageVolumeList();
        shadowOf(sm).addStorageVolume(volume);
        // The volume gets 100000 blocks, 50000 of them free and available.
        ShadowStatFs.registerStats(root, 100000, 50000, 50000);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The static sStorageVols field in StorageDiskUtils is set to null through reflection, so
        // a value kept from an earlier test is not reused.
        Field cache = Class.forName("tv.fun.master.scanner.StorageDiskUtils").getDeclaredField("sStorageVols");
        cache.setAccessible(true);
        cache.set(null, null);
        return root;
    }

    /** A file of the given size (sparse), with its folders. */
    public static File file(File dir, String name, long size) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        RandomAccessFile raf = new RandomAccessFile(f, "rw");
        // setLength gives the file its size without writing data, so 100 yields a 100-byte file.
        raf.setLength(size);
        raf.close();
        return f;
    }

    /** Runs the storage scan, as the launcher does at its start, and waits for its end. */
    public static void scan() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        ScanManager.INSTANCE.scan(new IScanResultCallback() {
            public void onScanStart() { }
            public void onScanning() { }
            public void onScanFinished() { done.countDown(); }
            public void onScanError() { }
        });
        // After 20 s the test fails instead of hanging. A scan that only reports an error also
        // ends here, because onScanError releases nothing.
        if (!done.await(20, TimeUnit.SECONDS)) {
            throw new AssertionError("the storage scan did not finish");
        }
    }

    private TestStorage() {
    }
}
