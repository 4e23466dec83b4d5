package com.zennenor.android.rasmobile.activity.glview;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Surface whose renderer reports from onDrawFrame whether the frame was drawn. It calls the
 * renderer itself, on a render thread of its own while attached: surface created and changed
 * when the view gets its size, and a frame on each requestRender. It sets up no EGL context (the
 * native renderer draws), so nothing here needs EGL.
 */
public class BaseGLSurfaceView extends SurfaceView {

    public interface Renderer {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        /** Returns false when nothing was drawn. */
        boolean onDrawFrame(GL10 gl);
    }

    /** One per attachment; a new one comes with a new surface, as in GLSurfaceView. */
    private final class RenderThread extends HandlerThread {
        private Handler handler;
        private boolean surfaceCreated = false;

        RenderThread() {
            super("GLThread");
            start();
            // The handler runs on the thread just started, so every renderer call happens there,
            // in post order.
            handler = new Handler(getLooper());
        }

        /**
         * A positive size creates or changes the surface; 0 x 0 asks for one frame, which is
         * dropped until a size has created the surface.
         */
        void post(final int width, final int height) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (width > 0 && height > 0) {
                        if (!surfaceCreated) {
                            // GL and config are passed as null; the renderer must not use them.
                            renderer.onSurfaceCreated(null, null);
                            surfaceCreated = true;
                        }
                        renderer.onSurfaceChanged(null, width, height);
                    } else if (surfaceCreated) {
                        renderer.onDrawFrame(null);
                    }
                }
            });
        }
    }

    private Renderer renderer = null;
    private RenderThread thread = null;

    public BaseGLSurfaceView(Context context) {
        super(context);
    }

    /** The client version of the context; the native renderer chooses its own. */
    public void setEGLContextClientVersion(int version) {
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
        // Starts the render thread at once, attached or not, unless one already runs.
        start();
    }

    /** Only 0 (render when dirty, on requestRender) is used. */
    public void setRenderMode(int renderMode) {
    }

    public synchronized void requestRender() {
        if (thread != null) {
            thread.post(0, 0);
        }
    }

    private synchronized void start() {
        if (thread == null && renderer != null) {
            thread = new RenderThread();
            // Before layout the size is 0, so this only queues a dropped frame and onSizeChanged
            // later creates the surface.
            thread.post(getWidth(), getHeight());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        synchronized (this) {
            if (thread != null) {
                // Messages already due still run; the next thread calls onSurfaceCreated again on
                // its first size.
                thread.quitSafely();
                thread = null;
            }
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected synchronized void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (thread != null) {
            thread.post(w, h);
        }
    }
}
