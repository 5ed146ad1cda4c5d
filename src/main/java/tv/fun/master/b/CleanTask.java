/*
 * Runs the selected cleanup steps in a fixed order: memory, cache groups, residue directories,
 * useless APKs, then empty directories. It then ends either at once or through FinishTask.
 * Per-file results go through publishProgress and reach the listener on the main thread in
 * onProgressUpdate. Start notices, totals and onFinish are called on the background thread itself.
 * Directories that could not be deleted are kept in the request and saved to a file for a later
 * run.
 */
package tv.fun.master.b;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import tv.fun.master.MasterApplication;
import tv.fun.master.util.FileUtils;
import tv.fun.master.util.MemoryUtil;
import tv.fun.master.util.PackageUtils;
import tv.fun.master.util.ScoreLevels;

/**
 * Runs the cleanup steps on a background thread. params[0] must be a ProgressListener and
 * params[1] an int bit mask: 0x10 memory, 1 cache groups, 4 residue dirs, 8 useless APKs, 0x40
 * empty directories, 2 finish through FinishTask.
 */
public class CleanTask extends AsyncTask<Object, Object, Boolean> {
    private static final String TAG = CleanTask.class.getSimpleName();
    /**
     * Cleared at the start of each run. Set true here when FinishTask is not used, otherwise by
     * reset.
     */
    boolean finished = false;
    /** 清理请求 */
    private CleanRequest           request;
    /** 进度监听器 */
    private ProgressListener listener;
    /** 清理标记 */
    private int              cleanFlags;

    public CleanTask(CleanRequest request) {
        this.request = request;
    }

    /** 执行清理 */
    private Boolean runCleanup(Object... params) {
        finished = false;
        listener = (ProgressListener) params[0];
        // params[1] must be an Integer; any other type makes this cast throw ClassCastException.
        cleanFlags = (int) params[1];
        // Called on the background thread, like the other direct listener calls in this method.
        listener.onCleanStarted();

        // 清理内存
        if ((cleanFlags & 0x10) != 0) {
            // 数据准备
            MasterApplication application = MasterApplication.getInstance();
            long availableBefore = MemoryUtil.getAvailMemory(application);
            int ratioBefore = ScoreLevels.ratioScore(MemoryUtil.getMemoryUsageRatio(application));
            Log.d(TAG, "cleanMemory before availableMemory : " + availableBefore);
            // 开始清理逻辑
            MemoryUtil.cleanMemory(application); // 清理内存工具
            long availableAfter = MemoryUtil.getAvailMemory(application);
            int ratioAfter = ScoreLevels.ratioScore(MemoryUtil.getMemoryUsageRatio(application));
            Log.d(TAG, "cleanMemory after availableMemory : " + availableAfter);
            // 更新清理内存的时间
            CleanSettings.INSTANCE.setLastManualClearMemoryTime(System.currentTimeMillis());
            // 发送 清理的总数
            listener.onTotalSize(availableAfter - availableBefore);
            // The score drop is added to the active count. For example, scores of 70 before and 55
            // after add 15; no drop adds nothing.
            int difference = ratioBefore - ratioAfter;
            if (difference > 0) { // 大于0 时，activecount加上对应的分数。
                MasterApplication.getInstance().addActiveCount(difference);
            }
        }

        // Without a request only the memory and finish steps can run.
        if (request != null) {
            if ((cleanFlags & 1) != 0 && request.cacheItems != null && !request.cacheItems.isEmpty()) {
                cleanGroups(listener);
            }

            if ((cleanFlags & 4) != 0 && request.residueDirs != null && !request.residueDirs.isEmpty()) {
                listener.onResidueItem();
                cleanResidueDirs();
            }

            if ((cleanFlags & 8) != 0 && request.uselessApks != null && !request.uselessApks.isEmpty()) {
                listener.onUselessApkItem();
                deleteUselessApks();
            }

            if ((cleanFlags & 0x40) != 0 && request.emptyDirs != null &&
                    !request.emptyDirs.isEmpty()) {
                listener.onEmptyDirItem();
                cleanEmptyDirs();
            }
        }
        if ((cleanFlags & 2) != 0) {
            // In this branch onFinish is left to FinishTask, so finished stays false until reset
            // is called.
            publishProgress(UPDATE_SYSTEM_CACHE);
            FinishTask finish = new FinishTask(this, listener);
            PackageUtils.runWeakRunnable(new WeakReference<Runnable>(finish));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            listener.onFinish();
            finished = true;
        }
        return true;
    }

    /** Marks the task finished once FinishTask has reported the end. */
    final void reset() {
        finished = true;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        return runCleanup(params);
    }

    private static final int UPDATE_ITEM_START     = 1;
    private static final int UPDATE_PROGRESS_VALUE = 2;
    private static final int UPDATE_ITEM_FINISH    = 3;
    private static final int UPDATE_RESIDUE        = 4;
    private static final int UPDATE_SYSTEM_CACHE   = 8;

    @Override
    protected void onProgressUpdate(Object... values) {
        // values[0] is the update code. UPDATE_PROGRESS_VALUE carries a Long size and an Integer
        // category: 1 for cache, 3 for residue and 4 for APKs, as passed by the calls below.
        switch ((int) values[0]) {
            case UPDATE_ITEM_START:
                listener.onItem(values[1].toString());
                break;
            case UPDATE_PROGRESS_VALUE:
                listener.onProgress((long) values[1], (int) values[2]);
                break;
            case UPDATE_ITEM_FINISH:
                values[1].toString();
                break;
            case UPDATE_RESIDUE:
                listener.onResidueItem();
                break;
            case UPDATE_SYSTEM_CACHE:
                listener.onSystemCacheItem();
                break;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
    }

    /**
     * 清理分组
     */
    private void cleanGroups(final ProgressListener callback) {
        if (request.cacheItems != null && callback != null) {
            // 分类统计列表
            List<CleanItem> items = new ArrayList<CleanItem>(request.cacheItems);

            int count = items.size();
            for (int i = 0; i < count; i++) {
                CleanItem    item = items.get(i);
                final String name = item.packageName;

                // Each item is bracketed by start and finish updates, which are delivered on the
                // main thread after this call returns.
                publishProgress(UPDATE_ITEM_START, name);
                cleanGroupItem(item);
                publishProgress(UPDATE_ITEM_FINISH, name);

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 清理分组项目
     *
     * @param item 清理项目
     */
    private void cleanGroupItem(CleanItem item) {
        List<File> files = item.files;
        int        count = files.size();
        for (int i = 0; i < count; i++) {
            // Each file has its own try, so a failing file does not stop the rest of the group.
            // The reported size is whatever cleanDirectory returns.
            try {
                File file = files.get(i);
                publishProgress(UPDATE_PROGRESS_VALUE, FileUtils.cleanDirectory(file), 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** 清除残留 */
    private void cleanResidueDirs() {
        if (request.residueDirs != null && !request.residueDirs.isEmpty()) {
            // Iterates a copy; an exception on one directory is logged and the loop goes on.
            HashSet<File> set = new HashSet<File>(request.residueDirs);
            for (File value : set) {
                try {
                    publishProgress(UPDATE_PROGRESS_VALUE, FileUtils.deleteAndGetSize(value), 3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /** 删除无用安装包 */
    private void deleteUselessApks() {
        if (request.uselessApks != null) {
            List<File> files = new ArrayList<File>(request.uselessApks);
            int        count = files.size();
            for (int i = 0; i < count; i++) {
                final File file = files.get(i);
                if (file.exists()) {
                    long size = file.length();
                    // The length is read before deleting, because a deleted file reports 0.
                    // Zero-length files are neither deleted nor reported.
                    if (size > 0 && file.delete()) {
                        publishProgress(UPDATE_PROGRESS_VALUE, size, 4);
                    }
                }
            }
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /** 清理空目录 */
    private void cleanEmptyDirs() {
        // The set starts with paths left from earlier runs; those that delete now are removed.
        // Empty dirs that fail to delete are then added. For example, stored {A} where A now
        // deletes, and emptyDirs {B, C} where C fails, leave {C}.
        HashSet<String> set = new HashSet<String>();
        if (request.undeletableDirs != null) {
            set.addAll(request.undeletableDirs);
            Iterator<String> iterator = set.iterator();
            while (iterator.hasNext()) {
                String path = iterator.next();
                File   dir  = new File(path);
                if (dir.exists()) {
                        /* 删除成功,从集合中删除 */
                    if (dir.delete()) {
                        iterator.remove();
                    }
                }
            }
        }
        if (request.emptyDirs != null) {
            HashSet<File> files = new HashSet<File>(request.emptyDirs);
            for (File file : files) {
                if (file.exists()) {
                    boolean del = file.delete();
                    if (!del) {
                        String name = file.getAbsolutePath();
                        if (!set.contains(name)) {
                            set.add(name);
                        }
                    }
                }
            }
        }
        // An empty set skips the save, so the file from an earlier run is not rewritten.
        if (!set.isEmpty()) {
            saveUndeletableDirs(set);
        }
            /* 待下次进行删除 */
        request.undeletableDirs = set;
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存无法删除的空目录
     *
     * @param savedDirs 空目录列表的路径字符串
     */
    private static void saveUndeletableDirs(HashSet<String> savedDirs) {
        BufferedWriter writer = null;
        try {
            // FileWriter without append replaces the file. Each path is written followed by ";",
            // in HashSet order, for example "/a;/b;".
            FileWriter     fw = new FileWriter(MasterApplication.getInstance().getFilesDir().getPath()+ File.separator + "undeletable_empty_dir_list");
            writer = new BufferedWriter(fw);

            for (String savedDir : savedDirs) {
                writer.write(savedDir);
                writer.write(";");
            }
        } catch (IOException ignored) {
        } finally {
            if (writer != null) {
                try {
                    writer.flush();
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
