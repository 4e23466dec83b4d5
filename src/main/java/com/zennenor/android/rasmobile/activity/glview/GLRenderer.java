/*
 * Renderer for CameraGLView that draws through a FrameBuffer and forwards commands for one
 * renderer id to RRendererWrapper. UI-thread calls (queueShow, queueHide, setCameraList) add
 * Runnables to pendingTasks under its lock. drawFrame, on the render thread, takes a snapshot of
 * that queue, clears it and runs the tasks between framebuffer bind and unbind, then draws the
 * framebuffer. A pending rotation value is used once after drawing and then reset. resize rebuilds
 * the framebuffer and pushes the view rect only when the surface size changes; onSurfaceCreated
 * zeroes the stored size so the following onSurfaceChanged always resizes.
 */
package com.zennenor.android.rasmobile.activity.glview;

import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.zennenor.android.rasmobile.redx.RRendererWrapper;

import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer implements BaseGLSurfaceView.Renderer {
    private static final String TAG = "h";

    /**
     * -1 means nothing is pending; setPendingRotation sets it and drawFrame resets it after using
     * it.
     */
    private int pendingRotation = -1;
    private float[] clearColor = null;
    private int rendererId = 0;
    private FrameBuffer framebuffer = new FrameBuffer();
    /**
     * Null until setCameraList runs, and queueShow and queueHide read its length, so a list must
     * be set first; CameraGLView ensures this by checking its own list, which attach fills only
     * after calling setCameraList.
     */
    private int[] cameraIds = null;
    private ArrayList<Runnable> pendingTasks = new ArrayList<>();
    private int viewportWidth = 0;
    private int viewportHeight = 0;

    public GLRenderer(int viewId, int bgColorId) {
        rendererId = viewId;

        clearColor = RenderColors.Background.getColor(bgColorId);

        RRendererWrapper.getInstance().startRendering(rendererId);
    }

    public void release() {
        // Zeroing the stored size makes the next resize run even if the surface keeps the same
        // dimensions.
        framebuffer.init();

        viewportWidth = 0;
        viewportHeight = 0;
    }

    public void queueShow(int cameraIndex) {
        synchronized (pendingTasks) {
            // Out-of-range indices are dropped without a task.
            if (cameraIndex >= 0 && cameraIndex < cameraIds.length) {
                Runnable task = new SelectTask(cameraIndex, true);
                // SelectTask equality compares only the index, so a queued hide for the same index
                // matches; it is removed and the show is appended, e.g. [hide 2] becomes [show 2].
                // Together with queueHide this keeps at most one task per index.
                if (pendingTasks.contains(task)) {
                    pendingTasks.remove(task);
                }

                pendingTasks.add(task);
            }
        }
    }

    public void resize(int width, int height) {
        if (width == viewportWidth && height == viewportHeight) {
            return;
        }

        float[] projection = new float[16];
        float[] view = new float[16];
        float[] mvp = new float[16];

        framebuffer.setSize(width, height);

        RectF rect = new RectF(0, 0, width, height);
        // The view rect covers the whole surface in pixels.
        RRendererWrapper.getInstance().setViewRect(rendererId, rect);
        // The viewport uses the size the framebuffer reports, not the raw arguments.
        GLES20.glViewport(0, 0, framebuffer.getWidth(), framebuffer.getHeight());
        
        // Top 0 and bottom height make y grow downward, as in view coordinates; the depth range is
        // 0 to 50.
        Matrix.orthoM(projection, 0, 0, rect.width(), rect.height(), 0, 0, 50);
        Matrix.setLookAtM(view, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0);
        Matrix.multiplyMM(mvp, 0, projection, 0, view, 0);

        // The resized buffer is filled with the background colour before any frame draws into it.
        framebuffer.bind();
        GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        framebuffer.unbind();

        viewportWidth = width;
        viewportHeight = height;
    }

    public void updateRegion(int viewId, RectF viewRegion, RectF zoomRegion) {
        // The parameter named viewId carries the camera index that CameraGLView passes in.
        RRendererWrapper.getInstance().setDewarpRect(rendererId, viewId, viewRegion, zoomRegion);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        resize(width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        release();
    }

    public void setCameraList(int[] ids) {
        synchronized (pendingTasks) {
            // Queued show and hide tasks refer to indices in the old list, so they are discarded
            // and the list task is queued alone.
            pendingTasks.clear();
            pendingTasks.add(new CameraListTask(ids));
        }

        // This copy serves only the bounds checks in queueShow and queueHide; the queued task
        // holds its own copy.
        this.cameraIds = Arrays.copyOf(ids, ids.length);
    }

    @Override
    public boolean onDrawFrame(GL10 gl) {
        return drawFrame();
    }

    public void queueHide(int cameraIndex) {
        synchronized (pendingTasks) {
            if (cameraIndex >= 0 && cameraIndex < cameraIds.length) {
                Runnable task = new SelectTask(cameraIndex, false);
                if (pendingTasks.contains(task)) {
                    // If any task for this index is already queued, including a show, the hide is
                    // skipped; for example, queueShow(1) followed by queueHide(1) runs only the
                    // show.
                    return;
                }

                pendingTasks.add(task);
            }
        }
    }

    public boolean drawFrame() {
        // Clears the default surface before the framebuffer is drawn onto it.
        GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // When bind fails the queue is left untouched, so its tasks run on a later frame.
        if (!framebuffer.bind()) {
            Log.e(TAG, "framebuffer bind failed");
            return true;
        }

        // Run the queued tasks on the rendering thread
        ArrayList<Runnable> pendingTasks;
        // Takes the snapshot under the lock and runs the tasks outside it, so callers on the UI
        // thread are not blocked while the native calls run.
        synchronized (this.pendingTasks) {
            pendingTasks = new ArrayList<>(this.pendingTasks);
            this.pendingTasks.clear();
        }

        if (pendingTasks != null) {
            for (Runnable task : pendingTasks) {
                task.run();
            }
        }

        framebuffer.unbind();
        framebuffer.draw(null);

        // A value of 0x99 stops rendering, a value below 0x20 sets the render mode to that index
        // (setPendingRotation(3) leads to setRenderMode(id, 3)), and any other value only applies
        // the size.
        if (pendingRotation != -1) {
            RRendererWrapper.getInstance().applySize(rendererId);

            if (pendingRotation == 0x99) {
                RRendererWrapper.getInstance().stopRendering(rendererId);
            } else if (pendingRotation < 0x20) {
                int index = pendingRotation - 0;
                RRendererWrapper.getInstance().setRenderMode(rendererId, index);
            }

            pendingRotation = -1;

            // Restores the viewport after the native calls.
            GLES20.glViewport(0, 0, framebuffer.getWidth(), framebuffer.getHeight());
        }

        return true;
    }

    public void setPendingRotation(int index) {
        // Stores the index unchanged; CameraGLView passes only indices within its list.
        pendingRotation = index + 0;
    }

    class SelectTask implements Runnable {
        private int cameraIndex;
        private boolean show;

        public SelectTask(int index, boolean show) {
            this.cameraIndex = index;
            this.show = show;
        }

        @Override
        public void run() {
            RRendererWrapper.getInstance().setRenderParam(rendererId, cameraIndex, show);
        }

        /**
         * Equality ignores show, so a show and a hide for the same index count as equal in
         * contains and remove.
         */
        @Override
        public boolean equals(Object obj) {
            Class<?> thisClass = getClass();
            Class<?> objClass = obj.getClass();

            if (thisClass != objClass) {
                return false;
            }

            SelectTask that = (SelectTask) obj;
            return this.cameraIndex != that.cameraIndex ? false : true;
        }

        @Override
        public String toString() {
            return "[" + cameraIndex + ", " + show + "]";
        }
    }

    class CameraListTask implements Runnable {
        private int[] cameraIds = null;

        public CameraListTask(int[] ids) {
            // Copies the array so later changes to the caller's array do not alter the queued
            // task.
            this.cameraIds = Arrays.copyOf(ids, ids.length);
        }

        @Override
        public void run() {
            RRendererWrapper.getInstance().setStreamIds(rendererId, cameraIds);
        }

    }
}
