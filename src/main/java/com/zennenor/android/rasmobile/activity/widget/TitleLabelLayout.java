/*
 * A transparent RelativeLayout holding one centered, single-line title label that shrinks its font
 * to fit and ellipsizes at the end. setText and setTextColor reach the label by its id, so
 * subclasses can add their own children around it.
 */
package com.zennenor.android.rasmobile.activity.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.activity.theme.ColorResolver;
import com.zennenor.android.rasmobile.activity.theme.FontUtil;
import com.zennenor.android.rasmobile.util.ScreenUtils;
import com.matrixnetwork.android.matrixvideo.R;

public class TitleLabelLayout extends RelativeLayout {

	final static String TAG = "l";

	public TitleLabelLayout(Context context) {
		super(context);
		setId(R.id.navigation_bar_title_container);
		// This later setId replaces the one set just above, so the container ends up carrying
		// title_text_container.
		setId(R.id.title_text_container);
		setBackgroundColor(Color.TRANSPARENT);

		AutoSizeTextView text = new AutoSizeTextView(context);
		text.setTypeface(FontUtil.getTypeface(0));
		text.setId(R.id.title_label);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontUtil.getTextSize(11210112));
		// The lower bound for auto-sizing is three quarters of the base size, so a base of 20
		// allows shrinking to 15.
		text.setMinTextSize(FontUtil.getTextSize(11210112) * (3f/4f));
		text.setTextColor(ColorResolver.getColor(11210112));
		text.setGravity(Gravity.CENTER);
		text.setSingleLine();
		text.setEllipsize(TextUtils.TruncateAt.END);
		text.setPadding(0, 0, 0, 0);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The label spans the full width but stays inset by 20 dp from both edges.
		params.setMargins(ScreenUtils.dpToPixels(20), 0, ScreenUtils.dpToPixels(20), 0);
		params.addRule(CENTER_IN_PARENT);
		addView(text, params);
	}

	/**
	 * findViewById searches this view and its children; if none carries title_label, the call is
	 * ignored.
	 */
	public void setText(String text) {
		View textView = findViewById(R.id.title_label);
		if (textView != null) {
			((TextView) textView).setText(text);
		}
	}

	public void setTextColor(int color) {
		View textView = findViewById(R.id.title_label);
		if (textView != null) {
			((TextView) textView).setTextColor(color);
		}
	}
}
