/*
 * Receives a pane's scale gestures: onScale for each scroll or pinch step, with the previous and
 * current samples.
 */
package com.zennenor.android.rasmobile.activity.grid;

import com.zennenor.android.rasmobile.activity.gesture.TouchGestureDetector;

public interface VideoScaleListener {
    boolean onScaleUp();
    boolean onScale(TouchGestureDetector.TouchSample initial, TouchGestureDetector.TouchSample update);
    boolean onScaleDown();
}
