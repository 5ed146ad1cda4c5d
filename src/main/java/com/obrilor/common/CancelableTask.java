/*
 * Declares only cancel(boolean), which matches AsyncTask's own method, so LoadingTask satisfies it
 * without code of its own.
 */
package com.obrilor.common;

/**
 * A started task that can be cancelled; its result is then dropped.
 */
public interface CancelableTask {

	boolean cancel(boolean mayInterruptIfRunning);
}
