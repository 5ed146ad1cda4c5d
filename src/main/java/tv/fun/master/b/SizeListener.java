/*
 * Callback that receives one total size as a long.
 */
package tv.fun.master.b;

public interface SizeListener {

    void onSizeReported(long totalSize);
}
