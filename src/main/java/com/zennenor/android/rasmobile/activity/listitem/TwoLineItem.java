/*
 * Builds a list row, at least 66dp tall, with a large top line and a small bottom line, exposed
 * through getText1 and getText2. Subclasses read topText and bottomText directly and add rules to
 * their existing layout params. They rely on these being RelativeLayout params on views with ids
 * 1000 and 1010.
 */
package com.zennenor.android.rasmobile.activity.listitem;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.activity.theme.FontUtil;
import com.zennenor.android.rasmobile.util.ScreenUtils;
import com.matrixnetwork.android.matrixvideo.R;

public class TwoLineItem extends RelativeLayout {

	public TwoLineItem(Context context) {

		super(context, null, android.R.attr.listPreferredItemHeight);

		setPadding(ScreenUtils.dpToPixels(0), ScreenUtils.dpToPixels(2), ScreenUtils.dpToPixels(0),
				ScreenUtils.dpToPixels(2));

		setMinimumHeight(ScreenUtils.dpToPixels(66));
		setBackgroundResource(R.drawable.mint_list_selector_background);

		topText = new TextView(context, null, android.R.attr.textAppearanceLarge);
		topText.setId(1000);
		topText.setTypeface(FontUtil.getTypeface(0));
		topText.setTextColor(Color.rgb(1, 1, 1));
		LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		topText.setLayoutParams(lp);
		// Neither text line takes focus, which keeps focus on the row itself.
		topText.setFocusable(false);
		topText.setFocusableInTouchMode(false);

		// At density 2.0 the top line sits 32 pixels from the left and 12 pixels below the top
		// padding.
		lp.setMargins(ScreenUtils.dpToPixels(16), ScreenUtils.dpToPixels(6), ScreenUtils.dpToPixels(0),
				ScreenUtils.dpToPixels(0));
		addView(topText);

		bottomText = new TextView(context, null, android.R.attr.textAppearanceSmall);
		bottomText.setId(1010);
		bottomText.setTypeface(FontUtil.getTypeface(0));
		bottomText.setTextColor(Color.rgb(1, 1, 1));
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bottomText.setLayoutParams(lp);
		bottomText.setFocusable(false);
		bottomText.setFocusableInTouchMode(false);

		addView(bottomText);
		// The bottom line shares the top line's left edge, inheriting its 16dp indent, and sits
		// directly below it; these rules are added after addView on the same params object and
		// still apply at layout.
		lp.addRule(RelativeLayout.ALIGN_LEFT, topText.getId());
		lp.addRule(RelativeLayout.BELOW, topText.getId());
	}

	protected TextView topText;
	protected TextView bottomText;

	public TextView getText1() {

		return topText;
	}

	public TextView getText2() {

		return bottomText;
	}
}
