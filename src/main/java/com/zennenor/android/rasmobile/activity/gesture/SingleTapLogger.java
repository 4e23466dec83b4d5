/*
 * A tap listener that only writes an info log line, under the detector's tag, for each tap it
 * receives.
 */
package com.zennenor.android.rasmobile.activity.gesture;

import android.util.Log;

import com.zennenor.android.rasmobile.activity.gesture.TouchGestureDetector.TapListener;
import com.zennenor.android.rasmobile.activity.gesture.TouchGestureDetector.TouchSample;

class SingleTapLogger implements TapListener {

	@Override
	public void onTap(TouchSample sample) {
		Log.i(TouchGestureDetector.TAG, "onSingleTap");
	}
	
}
