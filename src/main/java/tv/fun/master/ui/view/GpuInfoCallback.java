/*
 * Receives the renderer name string that GpuInfoView reads from OpenGL.
 */
package tv.fun.master.ui.view;

public interface GpuInfoCallback {
    void onGpuInfo(String info);
}
