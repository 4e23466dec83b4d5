package com.zennenor.android.rasmobile.activity.glview;

import android.graphics.RectF;

/**
 * Callbacks between the grid panes and the GL camera view: a pane reports its rectangle, and a
 * snapshot selects the camera to capture.
 */
public final class Callbacks {
    /**
     * Only a holder of the two interfaces; never instantiated.
     */
    private Callbacks() {
    }

    public interface RegionCallback {
        /** viewId is the pane (cell) index, viewRegion the cell rectangle, zoomRegion the fitted video area. */
        void onRegion(int viewId, RectF viewRegion, RectF zoomRegion);
    }

    public interface Listener {
        void onCameraSelected(int index);
    }
}
