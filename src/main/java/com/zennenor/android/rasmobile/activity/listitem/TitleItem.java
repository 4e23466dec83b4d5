/*
 * Builds a fixed-height band with one single-line label at its left edge, cut with an ellipsis
 * when too long. Its text is set through setText.
 */
package com.zennenor.android.rasmobile.activity.listitem;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.activity.theme.ColorResolver;
import com.zennenor.android.rasmobile.activity.theme.FontUtil;

public class TitleItem extends RelativeLayout {

	public TitleItem(Context context) {
		
		super(context);
		DisplayMetrics dMetrics = getResources().getDisplayMetrics();
		setBackgroundColor(ColorResolver.getColor(11212100));
		// The row sets its own height to 24dp, for example 36 pixels at density 1.5; a parent that
		// passes other layout params when adding it replaces these.
		LayoutParams basicLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (24 * dMetrics.density));
		setLayoutParams(basicLp);
		
		TextView itemName = new TextView(context);
		// setText finds the label again by this id, and the same number keys its size and colour.
		itemName.setId(11212110);
		itemName.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontUtil.getTextSize(11212110));
		itemName.setTextColor(ColorResolver.getColor(11212110));
		itemName.setTypeface(FontUtil.getTypeface(0));
		itemName.setSingleLine();
		itemName.setGravity(Gravity.CENTER_VERTICAL);
		itemName.setEllipsize(TextUtils.TruncateAt.END);
		itemName.setPadding(0, 0, 0, 0);
		
		RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		contentLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		contentLayoutParams.setMargins((int)(20 * dMetrics.density), 0, 0, 0);
		addView(itemName, contentLayoutParams);
	}
	
	/**
	 * Does nothing if the label cannot be found.
	 */
	public void setText(String title) {
		
		View itemNameView = findViewById(11212110);
		if (itemNameView != null) {
			
			((TextView) itemNameView).setText(title);
		}
	}
}
