/*
 * A callback interface with two no-argument methods, one for start and one for end.
 */
package tv.fun.master.ui.view;

/**
 * Listener for the start and end of an operation.
 */
public interface ProgressCircleListener {
    void onCircleStart();
    void onCircleEnd();
}
