/*
 * The memory and storage sizes come through separate setters rather than with the end call.
 */
package tv.fun.master.ui.view;

/**
 * Start and end callbacks of the one-key clear animation, and the sizes it freed.
 */
public interface ClearAnimationListener {
    void onClearStart();

    void setMemoryClearSize(long size);

    void onClearEnd();

    void setStorageClearSize(long size);
}
