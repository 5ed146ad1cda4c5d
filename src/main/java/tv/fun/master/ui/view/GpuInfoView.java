/*
 * Acts as its own renderer, so once the GL surface exists it reads the GL_RENDERER string, passes
 * it to any callback that is set, and posts a task that removes the view from its parent.
 */
package tv.fun.master.ui.view;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class GpuInfoView extends GLSurfaceView implements GLSurfaceView.Renderer {
    private GpuInfoCallback gpuInfoCallback;

    public GpuInfoView(Context context) {
        super(context);
        setRenderer(this);
    }

    public final void setGpuInfoCallback(GpuInfoCallback callback) {
        this.gpuInfoCallback = callback;
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig cfg) {
        if (gpuInfoCallback != null) {
            // This runs on the GL thread, so the callback does too, while the posted removal runs
            // on the UI thread.
            gpuInfoCallback.onGpuInfo(gl.glGetString(GL10.GL_RENDERER));
        }
        // the view is only needed for the query, so detach it afterwards
        post(new DetachViewTask(this));
    }

    @Override
    public final void onDrawFrame(GL10 gl) {
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
    }
}
