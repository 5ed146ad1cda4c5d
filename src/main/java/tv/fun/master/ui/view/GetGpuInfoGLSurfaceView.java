/*
 * Renders through itself as its own GL renderer. When the GL surface is created, it passes the
 * driver's renderer string to gpuInfoListener, if one is set, and then posts a GpuInfoTask built
 * with this view to the UI thread's queue.
 */
package tv.fun.master.ui.view;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import unnamed.GpuInfoTask;
import unnamed.GpuInfoListener;

public class GetGpuInfoGLSurfaceView extends GLSurfaceView
        implements GLSurfaceView.Renderer {
    public GpuInfoListener gpuInfoListener;

    public GetGpuInfoGLSurfaceView(Context context) {
        super(context);
        // setRenderer starts the GL thread and may be called only once per view, so it sits in the
        // constructor.
        setRenderer(this);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // This runs on the GL thread, so a listener assigned after surface creation never receives
        // the string.
        if (gpuInfoListener != null) {
            gpuInfoListener.onGpuInfo(gl.glGetString(GL10.GL_RENDERER));
        }
        post(new GpuInfoTask(this));
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }
}
