/*
 * Adds nothing to VideoPageView and only passes the page id and context to the parent constructor.
 */
package com.zennenor.android.rasmobile.activity.alarm;

import android.content.Context;

import com.zennenor.android.rasmobile.activity.grid.VideoPageView;

public class LayoutButton extends VideoPageView {

	public LayoutButton(int pageId, Context context) {
		super(pageId, context);
	}

}
