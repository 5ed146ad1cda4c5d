/*
 * Supplies a shared Cancellable that never reports cancellation.
 */
package tv.fun.master.util;

public final class NoOpCancellable implements Cancellable {
    private static final Cancellable NONE = new NoOpCancellable();

    NoOpCancellable() {
    }

    @Override
    public final boolean isCancelled() {
        return false;
    }

    public static Cancellable nullToNoOp(Cancellable cancellable) {
        // Returns the argument unchanged when it is non-null, otherwise the shared instance.
        return cancellable == null ? NONE : cancellable;
    }
}
