/*
 * Builds a grey section header holding one small-text title, vertically centred, that callers fill
 * through getText.
 */
package com.zennenor.android.rasmobile.activity.listitem;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.activity.theme.FontUtil;
import com.zennenor.android.rasmobile.util.ScreenUtils;

public class HeaderItem extends RelativeLayout {

	protected TextView titleView;

	public HeaderItem(Context context) {

		super(context, null, android.R.attr.listSeparatorTextViewStyle);

		int minHeight = ScreenUtils.getCachedHeight();
		// Uses the cached height as the minimum height and falls back to the cached width when
		// that height is 0.
		setMinimumHeight(minHeight == 0 ? ScreenUtils.getCachedWidth() : minHeight);

		setBackgroundResource(android.R.drawable.dark_header);
		setPadding(ScreenUtils.dpToPixels(0), ScreenUtils.dpToPixels(2), ScreenUtils.dpToPixels(0),
				ScreenUtils.dpToPixels(2));


		titleView = new TextView(context, null, android.R.attr.textAppearanceSmall);
		titleView.setId(2789);
		LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		titleView.setLayoutParams(lp);
		// These margins go on the params object already attached above, so they still apply.
		lp.setMargins(ScreenUtils.dpToPixels(4), ScreenUtils.dpToPixels(6), ScreenUtils.dpToPixels(0),
				ScreenUtils.dpToPixels(0));
		lp.addRule(CENTER_VERTICAL);
		addView(titleView);
		titleView.setTypeface(FontUtil.getTypeface(0));
		titleView.setTextColor(Color.rgb(0, 168, 180));

		// This colour replaces the dark_header background set earlier, so that drawable does not
		// remain.
		setBackgroundColor(Color.rgb(209, 209, 209));
	}

	public TextView getText() {

		return titleView;
	}
}
