package com.zennenor.android.rasmobile.activity.widget;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A single-line TextView whose text shrinks from its set size down to a minimum size until it
 * fits.
 */
public class AutoSizeTextView extends TextView {

	public AutoSizeTextView(Context context) {
		super(context);
	}

	/**
	 * Call after setTextSize: the size set then is the largest the text takes.
	 */
	public void setMinTextSize(float sp) {
		int minPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
		// Auto-sizing rejects a maximum not above the minimum, hence at least minPx + 1; sizes
		// step by 1 px.
		setAutoSizeTextTypeUniformWithConfiguration(minPx, Math.max(minPx + 1, (int) getTextSize()), 1,
				TypedValue.COMPLEX_UNIT_PX);
	}
}
