/*
 * Accumulates a listing's found entries and pending directory-filter pairs in two queues.
 * addResult appends another result's lists and ignores null, and the getters hand out the live
 * lists, not copies.
 */
package tv.fun.master.scanner;

import android.util.Pair;

import java.util.LinkedList;
import java.util.List;

public class ListFileResult {
    private LinkedList mRemainedDirs = new LinkedList();
    private LinkedList mFoundEntries = new LinkedList();

    public List getRemainedDirs() {
        return this.mRemainedDirs;
    }

    public List getFoundEntries() {
        return this.mFoundEntries;
    }

    public void addEntry(FileEntry entry) {
        this.mFoundEntries.offer(entry);
    }

    public void addRemainedDir(String dir, String filter) {
        // Each remained directory is stored as a Pair of directory and filter.
        this.mRemainedDirs.offer(new Pair(dir, filter));
    }

    public void addResult(ListFileResult result) {
        if(result != null) {
            this.mRemainedDirs.addAll(result.getRemainedDirs());
            this.mFoundEntries.addAll(result.getFoundEntries());
        }
    }
}
