/*
 * A GL surface view that draws one renderer slot, keyed by the view id, for an ordered list of
 * camera stream ids. The constructor sets up a GLES 2 context with a GLRenderer and passes render
 * mode 0. attach puts the view under a parent at index 0 and pushes the id list to the renderer
 * when the list or the parent changes. Show, hide, region and select calls bounds-check an index
 * against the stored copy of the ids, hand the work to the renderer, then request a render so
 * queued work runs on the GL thread. A real orientation change zeroes every region and empties the
 * list.
 */
package com.zennenor.android.rasmobile.activity.glview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.widget.FrameLayout;

import com.zennenor.android.rasmobile.redx.RRendererWrapper;

import java.util.Arrays;

@SuppressLint("UseSparseArrays")
public class CameraGLView extends BaseGLSurfaceView {
    private static final String TAG = "f";

    private GLRenderer renderer = null;

    private int rendererId = 0;
    private int measuredWidth = 0;
    private int measuredHeight = 0;
    /**
     * Copy of the ids last given to attach; it stays empty until then, and while it is empty every
     * index-based method returns early.
     */
    private int[] cameraIds = new int[0];
    /**
     * Starts undefined, so the first configuration change reporting any orientation triggers a
     * reset.
     */
    private int orientation = Configuration.ORIENTATION_UNDEFINED;

    public CameraGLView(Context context, int viewId, int bgColorId) {
        super(context);
        rendererId = viewId;

        setEGLContextClientVersion(2);
        renderer = new GLRenderer(rendererId, bgColorId);
        setRenderer(renderer);
        setRenderMode(0);

        setFocusableInTouchMode(false);
        setFocusable(false);
        setLongClickable(false);
        setClickable(true);

        // GLRenderer's constructor also starts rendering for this same id.
        RRendererWrapper.getInstance().startRendering(rendererId);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation != orientation) {
            orientation = newConfig.orientation;
            // Regions must be zeroed before the list is cleared, because resetRegions loops over
            // cameraIds.length and would do nothing once the list is empty.
            resetRegions();
            clearCameraList();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        RRendererWrapper.getInstance().startRendering(rendererId);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A non-zero stored pair pins the size and ignores the parent's specs; while either value
        // is 0, normal measurement applies.
        if (measuredWidth == 0 || measuredHeight == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(measuredWidth, measuredHeight);
        }
    }

    private void clearCameraList() {
        // Skips the native call when the list is already empty.
        if (cameraIds.length != 0) {
            cameraIds = new int[0];
            RRendererWrapper.getInstance().setStreamIds(rendererId, cameraIds);
        }
    }

    private void resetRegions() {
        int cameraCount = cameraIds.length;
        for (int i = 0; i < cameraCount; i++) {
            // Both the view rect and the zoom rect are set to zero size for each index.
            renderer.updateRegion(i, new RectF(0, 0, 0, 0), new RectF(0, 0, 0, 0));
        }
    }

    private void setCameraList(int[] ids) {
        renderer.setCameraList(ids);

        requestRender();
    }

    public void showCamera(int cameraIndex) {
        if (cameraIndex < 0 || cameraIndex >= cameraIds.length) {
            return;
        }

        renderer.queueShow(cameraIndex);

        requestRender();
    }

    public void updateRegion(int index, RectF viewRegion, RectF zoomRegion) {
        if (index < 0 || index >= cameraIds.length) {
            return;
        }

        renderer.updateRegion(index, viewRegion, zoomRegion);

        // Every region update also queues a hide for that index; GLRenderer drops a hide that is
        // already queued, so several updates before one frame queue a single hide.
        hideCamera(index);
    }

    public void attach(FrameLayout parentLayout, int[] ids) {
        // The cast assumes any current parent is a FrameLayout.
        FrameLayout prevGroup = (FrameLayout) getParent();
        if (prevGroup != parentLayout) {
            if (prevGroup != null) {
                prevGroup.removeView(this);
            }
            if (parentLayout != null) {
                // Index 0 places the surface beneath the parent's other children.
                parentLayout.addView(this, 0);
            }
        }

        if (ids != null) {
            // The list is re-sent when its contents differ or the parent changed; for example,
            // re-attaching [3, 5] to a new parent still re-sends it, which also discards queued
            // show and hide tasks in the renderer.
            if ((!Arrays.equals(cameraIds, ids)) || prevGroup != parentLayout) {
                setCameraList(ids);

                cameraIds = Arrays.copyOf(ids, ids.length);
            }
        }
    }

    public void hideCamera(int cameraIndex) {
        if (cameraIndex < 0 || cameraIndex >= cameraIds.length) {
            return;
        }

        renderer.queueHide(cameraIndex);

        requestRender();
    }

    public void selectCamera(int index) {
        if (index < 0 || index >= cameraIds.length) {
            return;
        }

        // The index is stored as a pending rotation, and GLRenderer uses it on the next frame.
        renderer.setPendingRotation(index);

        requestRender();
    }

    public static void setCameraEnabled(int viewId, boolean enable) {
        // Static because the flag is keyed only by view id and needs no instance.
        RRendererWrapper.getInstance().setFlag(viewId, enable);
    }
}
