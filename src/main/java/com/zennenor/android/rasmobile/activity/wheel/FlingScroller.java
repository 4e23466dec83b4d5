/*
 * A Scroller whose fling override passes every argument unchanged to Scroller.fling, so it flings
 * just like the base class.
 */
package com.zennenor.android.rasmobile.activity.wheel;

import android.content.Context;
import android.widget.Scroller;

class FlingScroller extends Scroller {
	public FlingScroller(Context context) {
		super(context);
	}

	@Override
	public void fling(int startX, int startY, int velocityX, int velocityY,
			int minX, int maxX, int minY, int maxY) {
		super.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
	}

}
