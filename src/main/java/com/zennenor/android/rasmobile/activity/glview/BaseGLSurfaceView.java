package com.zennenor.android.rasmobile.activity.glview;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLSurfaceView whose renderer reports from onDrawFrame whether the frame was drawn. GL work
 * happens only on the GL thread once the surface exists, never in construction or attach.
 */
public class BaseGLSurfaceView extends GLSurfaceView {

    public interface Renderer {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        /** Returns false when nothing was drawn; GLSurfaceView swaps the buffers either way. */
        boolean onDrawFrame(GL10 gl);
    }

    public BaseGLSurfaceView(Context context) {
        super(context);
    }

    public void setRenderer(final Renderer renderer) {
        super.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                renderer.onSurfaceCreated(gl, config);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                renderer.onSurfaceChanged(gl, width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                renderer.onDrawFrame(gl);
            }
        });
    }
}
