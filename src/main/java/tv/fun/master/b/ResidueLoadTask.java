/*
 * Loads cached residue data from the local file on the shared executor. Under the manager's lock
 * it deletes the file if it is outdated and reads what remains. It then decrypts and parses the
 * text, replaces the in-memory list and rebuilds the folder index. Any exception is printed and
 * the load ends.
 */
package tv.fun.master.b;

import android.util.Log;

import java.io.Closeable;
import java.util.ArrayList;

import tv.fun.master.util.FileUtils;

final class ResidueLoadTask implements Runnable {
    final ResidueManager manager;

    ResidueLoadTask(ResidueManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        Log.d(ResidueManager.TAG, "getResidueDataFromLocal begin");
        try {
            String residueData = null;
            // The upload task writes the same file under this lock, so a read never overlaps that
            // write.
            synchronized (manager.lock) {
                FileUtils.deleteIfOutdated("master_residue");
                residueData = FileUtils.readFileAsString("master_residue");
            }

            ArrayList stringList = ResidueManager.parseResidueData(residueData);
            // A null or empty parse result keeps the current list, so a missing or outdated file
            // does not wipe entries the upload task may already have stored.
            if (stringList != null && !stringList.isEmpty()) {
                manager.residueList.clear();
                manager.residueList.addAll(stringList);
            }
            // Build for quick find
            manager.buildFolderIndex();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly((Closeable) null);
        }
        Log.d(ResidueManager.TAG, "getResidueDataFromLocal end");
    }
}
