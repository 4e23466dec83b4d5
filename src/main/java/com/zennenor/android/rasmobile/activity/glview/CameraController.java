/*
 * Routes per-camera requests to a single CameraGLView by turning camera ids into positions in the
 * list last passed to attachCameras. init must run first to build the view, and attachCameras then
 * places it in a parent and records the id order. Region, show, hide and enable calls look up the
 * id with indexOf and are dropped when the view is missing or the id is not attached. Region
 * updates first map the incoming cell id to a channel through the grid registered under this
 * controller's own view id.
 */
package com.zennenor.android.rasmobile.activity.glview;

import android.content.Context;
import android.graphics.RectF;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.zennenor.android.rasmobile.activity.grid.GridManager;
import com.zennenor.android.rasmobile.activity.grid.VideoGrid;

import java.util.ArrayList;

public class CameraController implements Callbacks.Listener, Callbacks.RegionCallback {
    private static final String TAG = "g";

    private CameraGLView view = null;
    private int viewId;
    private ArrayList<Integer> cameraIds = new ArrayList<>();

    public void onReady() {
    }

    @Override
    public void onCameraSelected(int id) {
        view.selectCamera(id);
    }

    @Override
    public void onRegion(int viewId, RectF viewRegion, RectF zoomRegion) {
        // The grid is found by the controller's field viewId, while the parameter viewId names a
        // cell inside that grid; without a registered grid the update is ignored.
        VideoGrid grid = GridManager.getInstance().getGrid(this.viewId);
        if (null == grid) {
            return;
        }

        Integer ch = grid.getChannel(viewId);
        // A null or unattached channel makes indexOf return -1, so the update is dropped below.
        int index = cameraIds.indexOf(ch);

        if (null == view || index == -1) {
            return;
        }

        view.updateRegion(index, viewRegion, zoomRegion);
    }

    public void init(Context context, int viewId, int bgColorId) {
        this.viewId = viewId;

        CameraGLView view = new CameraGLView(context, this.viewId, bgColorId);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        view.setLayoutParams(layoutParams);
        // The view field is still null at this point, so only the static enable flag for this view
        // id is written.
        setEnabled(true);

        this.view = view;
    }

    public void attachCameras(FrameLayout parent, int[] ids) {
        // The old ids are cleared before the null check, so a call made before init leaves the
        // list empty and every later lookup fails.
        cameraIds.clear();

        if (null == view) {
            return;
        }

        view.attach(parent, ids);

        for (int i = 0; i < ids.length; i++) {
            this.cameraIds.add(ids[i]);
        }
    }

    public void setEnabled(boolean enable) {
        // -1 stands for no specific camera: unless -1 is an attached id, only the view-wide flag
        // changes.
        setCameraEnabled(enable, -1);
    }

    public void setCameraEnabled(boolean enable, int cameraId) {
        // The flag is keyed by the view id, not the camera; the per-camera step below runs only
        // for an attached id.
        CameraGLView.setCameraEnabled(viewId, enable);

        int index = cameraIds.indexOf(cameraId);
        if (null == view || index == -1) {
            return;
        }

        view.hideCamera(index);
    }

    public void showCamera(int cameraId) {
        int index = cameraIds.indexOf(cameraId);
        if (null == view || index == -1) {
            return;
        }

        view.showCamera(index);
    }

    public void hideCamera(int cameraId) {
        int index = cameraIds.indexOf(cameraId);
        if (null == view || index == -1) {
            return;
        }

        view.hideCamera(index);
    }
}
