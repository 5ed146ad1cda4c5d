/*
 * Creates a GL context only to read the GPU renderer string: once the surface exists, the renderer
 * goes to the listener and GpuViewRunnable is posted to the UI thread, while the size and frame
 * callbacks do nothing.
 */
package tv.fun.master.view;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import unnamed.GpuInfoListener;
import unnamed.GpuViewRunnable;

public class GetGpuInfoGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {
	/**
	 * Must be set before the surface is created, or the renderer string is never delivered.
	 */
	GpuInfoListener listener;
	
    public GetGpuInfoGLSurfaceView(Context context) {
        super(context);
        setRenderer(this);
    }
    
    @Override
    public void onSurfaceCreated(javax.microedition.khronos.opengles.GL10 gl, javax.microedition.khronos.egl.EGLConfig config) {
        if (listener != null) {
            // Runs on the GL thread, where glGetString works because the context is current.
            listener.onGpuRenderer(gl.glGetString(GL10.GL_RENDERER));
        }
        post(new GpuViewRunnable(this));
    }
    
    @Override
    public void onSurfaceChanged(javax.microedition.khronos.opengles.GL10 gl, int width, int height) {
        
    }

    @Override
    public void onDrawFrame(javax.microedition.khronos.opengles.GL10 gl) {
        
    }
}
