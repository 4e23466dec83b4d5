/*
 * Builds a list row, at least 66dp tall over a selector background, with a single large-text title
 * filling its width. Subclasses such as DualTextItem reach the title through getText and rework
 * its layout.
 */
package com.zennenor.android.rasmobile.activity.listitem;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.activity.theme.FontUtil;
import com.zennenor.android.rasmobile.util.ScreenUtils;
import com.matrixnetwork.android.matrixvideo.R;

public class TextItem extends RelativeLayout {

	protected TextView titleView;

	public TextItem(Context context) {

		super(context, null, android.R.attr.listPreferredItemHeight);
		setMinimumHeight(ScreenUtils.dpToPixels(66));
		setBackgroundResource(R.drawable.mint_list_selector_background);
		setPadding(ScreenUtils.dpToPixels(0), ScreenUtils.dpToPixels(2), ScreenUtils.dpToPixels(0),
				ScreenUtils.dpToPixels(2));

		titleView = new TextView(context, null, android.R.attr.textAppearanceLarge);
		// DualTextItem's right label refers to id 1000 to place itself to the right of this title.
		titleView.setId(1000);
		titleView.setTypeface(FontUtil.getTypeface(0));
		titleView.setTextColor(Color.rgb(1, 1, 1));
		LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		titleView.setLayoutParams(lp);
		// These margins go on the params object already attached above, so they still apply; at
		// density 2.0 the left margin is 32 pixels.
		lp.setMargins(ScreenUtils.dpToPixels(16), ScreenUtils.dpToPixels(6), ScreenUtils.dpToPixels(0),
				ScreenUtils.dpToPixels(0));
		lp.addRule(CENTER_VERTICAL);
		addView(titleView);

	}

	public TextView getText() {

		return titleView;
	}
}
