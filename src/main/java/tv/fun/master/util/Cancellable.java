/*
 * Contract for objects that report whether an operation was cancelled.
 */
package tv.fun.master.util;

public interface Cancellable {
    boolean isCancelled();
}
