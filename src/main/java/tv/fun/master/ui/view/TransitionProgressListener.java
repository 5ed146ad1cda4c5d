/*
 * Receives animation progress; FlipAnimation passes it each interpolated time.
 */
package tv.fun.master.ui.view;

public interface TransitionProgressListener {
    void onProgress(float progress);
}
