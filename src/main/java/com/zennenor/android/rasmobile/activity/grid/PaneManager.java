/*
 * Creates count CameraPanes with indexes 0 to count-1 and applies resets and listener settings to
 * every one of them. The panes are built once at construction, and getPane hands them out by
 * index.
 */
package com.zennenor.android.rasmobile.activity.grid;

import android.content.Context;

import com.zennenor.android.rasmobile.activity.glview.Callbacks;

import java.util.ArrayList;

public class PaneManager {
    private int count = 0;
    private ArrayList<CameraPane> panes = new ArrayList<CameraPane>();

    private PaneManager(Context ctx, int count) {
        this.count = count;
        if (!panes.isEmpty()) {
            return;
        }

        for (int i = 0; i < count; ++i) {
            CameraPane pane = CameraPane.create(ctx, i);
            panes.add(pane);
        }
    }

    public static PaneManager create(Context ctx, int count) {
        return new PaneManager(ctx, count);
    }

    /**
     * An index at or past count returns null; a negative index reaches ArrayList.get and throws
     * IndexOutOfBoundsException.
     */
    public CameraPane getPane(int index) {
        if (index < count) {
            return panes.get(index);
        }
        return null;
    }

    public void resetAll() {
        for (CameraPane pane : panes) {
            pane.reset();
        }
    }

    public void setCameraRectListener(Callbacks.RegionCallback listener) {
        for (CameraPane pane: panes) {
            pane.setCameraRectDelegate(listener);
        }
    }

    public void setPaneListenerAll(CameraPane.PaneListener listener) {
        for (CameraPane pane: panes) {
            pane.setOnScreenPaneListener(listener);
        }
    }

    public void setVideoScaleListenerAll(VideoScaleListener listener) {
        for (CameraPane pane: panes) {
            pane.setVideoScaleDelegate(listener);
        }
    }

}
