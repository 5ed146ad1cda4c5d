/*
 * Holds the flags for one clean cycle in a single shared enum instance: whether a request is
 * pending, whether a run is active, and how many runs have started since the last reset. A caller
 * posts a request, the runner consumes it and calls begin, and reset clears all three flags.
 */
package tv.fun.master.b;

public enum CleanFlags {
    INSTANCE;

    /** Mark if there is request */
    private boolean requested = false;

    /** Mark if request is being processed */
    private boolean inProgress = false;

    /** Number of runs started since the last reset */
    private int count = 0;

    /**
     * Reset request flag before processing
     *
     * @return true if there was request
     */
    public final boolean consumeRequest() {
        // Test-and-clear, so each request is reported only once; later calls return false until
        // request is called again.
        boolean ret = false;
        if (requested) {
            requested = false;
            ret = true;
        }
        return ret;
    }

    /**
     * Mark if request has been retried
     *
     * @return true if more than one run has started since the last reset
     */
    public final boolean isRetried() {
        // After reset and one begin, count is 1 and this is false; a second begin makes count 2
        // and this true.
        return count > 1;
    }

    /**
     * @return true if it's already cleaning
     */
    public final boolean isInProgress() {
        return inProgress;
    }

    /**
     * Send clean request
     */
    public final void request() {
        requested = true;
        // A new request also clears the in-progress mark, so the next consumer can begin a fresh
        // run.
        inProgress = false;
    }

    /**
     * Mark start to run
     */
    public final void begin() {
        inProgress = true;
        count++;
    }

    /**
     * Reset all flags
     */
    public final void reset() {
        requested = false;
        inProgress = false;
        count = 0;
    }
}
