/*
 * Holds one scan task, one clean task and the CleanRequest they share, starting each on
 * MasterApplication.executor with the listener and flag as its parameters. startLoad creates a
 * fresh request and startClear reuses it, so startLoad has to run first; otherwise the clean task
 * gets the request from the last load, or null before any load.
 */
package tv.fun.master.b;

import tv.fun.master.MasterApplication;

/**
 * 清理任务的管理单例,负责启动和取消加载/清理任务.
 */
public enum TaskManager {
    INSTANCE;

    /* 加载/清理使用的AsyncTask */
    private JunkScanTask loadTask;
    private CleanTask clearTask;

    /* 加载与清理任务共享的CleanRequest */
    private CleanRequest request;

    public static TaskManager getInstance() {
        return INSTANCE;
    }

    /**
     * 启动一个CleanTask2进行加载
     */
    public final void startLoad(int flag, CleanListener listener) {
        // A zero flag starts nothing and leaves the previous task and request in place.
        if (flag == 0) return;
        // Each load replaces the shared request, so a later startClear works on the request from
        // this scan.
        request = new CleanRequest();
        loadTask = new JunkScanTask(request);
        loadTask.executeOnExecutor(MasterApplication.executor, new Object[] { listener, flag });
    }

    /**
     * 取消加载任务
     */
    public final void cancelLoad() {
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
    }

    /**
     * 启动一个CleanTask进行清理,使用加载时创建的CleanRequest
     */
    public final void startClear(int flag, ProgressListener listener) {
        if (flag == 0) return;
        clearTask = new CleanTask(request);
        clearTask.executeOnExecutor(MasterApplication.executor, new Object[] { listener, flag });
    }

    /**
     * 取消清理任务
     */
    public final void cancelClear() {
        if (clearTask != null && !clearTask.isCancelled()) {
            clearTask.cancel(true);
        }
    }

    public final void cancelAll() {
        cancelLoad();
        cancelClear();
        // Once these are cleared, the cancel methods are no-ops until a new task is started.
        loadTask = null;
        clearTask = null;
    }
}
