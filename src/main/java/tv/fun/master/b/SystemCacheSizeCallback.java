/*
 * Passes a reported size on to the clean listener as garbage with category 2, then finishes the
 * scan and marks the task done. It does nothing if no listener is set or the scan task was
 * cancelled.
 */
package tv.fun.master.b;

final class SystemCacheSizeCallback implements SizeListener {
    final JunkScanTask task;
    CleanListener listener;

    public SystemCacheSizeCallback(JunkScanTask task, CleanListener listener) {
        this.task = task;
        this.listener = listener;
    }

    @Override
    public final void onSizeReported(long size) {
        if (listener != null && !task.isCancelled()) {
            // report the size and finish the task; a cancelled scan reports nothing
            listener.onGarbageFound(size, 2);
            listener.onScanFinished();
            // This is set only after both listener calls, so done turns true only when a report
            // was delivered.
            task.done = true;
        }
    }
}
