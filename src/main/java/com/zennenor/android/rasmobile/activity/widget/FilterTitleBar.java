/*
 * Builds a title bar with a cancel control on the left and a filter control on the right, and
 * sends their clicks to one Listener. When isKtOemFlagG holds, both controls are text Buttons with
 * a shared color state list. Otherwise both are text-only PushableViews, and the right one is
 * labelled from RS_QUERY. In either style the left control gets id 11210311 and the right one
 * 11210312.
 */
package com.zennenor.android.rasmobile.activity.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zennenor.android.rasmobile.OemHelper;
import com.zennenor.android.rasmobile.activity.theme.FontUtil;
import com.zennenor.android.rasmobile.util.ScreenUtils;
import com.matrixnetwork.android.matrixvideo.R;

public class FilterTitleBar extends TitleLabelLayout {
	/**
	 * Read on each click, so it can be set after construction; clicks that arrive while it is null
	 * are dropped.
	 */
	private Listener listener = null;

	public interface Listener {
		void onCancelClick();
		void onFilterClick();
	}

	public FilterTitleBar(Context context) {
		super(context);

		Resources res = getResources();
		DisplayMetrics metrics = res.getDisplayMetrics();

		if (OemHelper.OemFamilyChecks.isKtOemFlagG()) {
			Button btn = new Button(context, null, android.R.attr.textAppearanceButton);
			// Matches the id given to the left PushableView in the else branch.
			btn.setId(11210311); 
			btn.setBackgroundColor(Color.TRANSPARENT);
			btn.setClickable(true);
			btn.setTextColor(res.getColorStateList(R.color.mint_title_btn_text));
			btn.setText(context.getString(R.string.RS_CANCEL));
			btn.setGravity(Gravity.CENTER);
			btn.setTypeface(FontUtil.getTypeface(1));
			// Replaces the transparent background color set above.
			btn.setBackgroundResource(R.drawable.common_title_btn);
			
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null)
						listener.onCancelClick();
				}
			});
			
			// Minimum width of 48 dp, e.g. 144 px at density 3.0.
			btn.setMinWidth((int)(48 * metrics.density)); 
			btn.setPadding(ScreenUtils.dpToPixels(4.0f),
						0,
						ScreenUtils.dpToPixels(4.0f),
						0);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// 8 dp margins on every side but the right keep the button clear of the left edge and
			// the bar's top and bottom.
			params.setMargins((int)(8 * metrics.density),
							(int)(8 * metrics.density),
							0,
							(int)(8 * metrics.density));
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);

			addView(btn, params);
		} else {
			PushableView pushable = new PushableView(context);

			PushableView.ViewParams pushableParams = new PushableView.ViewParams();
			// No icon is set, so setPushableViewParams hides the icon and places the text left and
			// vertically centered.
			pushableParams.text = context.getString(R.string.RS_CANCEL);
			pushableParams.hasText = true;
			pushableParams.textSize = 20.0f;
			// At rest the text shows pressedTextColor, and releasedTextColor appears during
			// touch-down, following PushableView's state mapping.
			pushableParams.pressedTextColor = 0xff4a575e;
			pushableParams.releasedTextColor = 0xaabbbbbb;
			pushable.setPushableViewParams(pushableParams);

			pushable.setId(11210311);
			pushable.setBackgroundColor(Color.TRANSPARENT);
			pushable.setClickable(true);
			pushable.setPadding(0, 0, 0, 0);
			
			pushable.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null)
						listener.onCancelClick();
				}
			});

			// 24 dp tall by default and 40 dp for standard or Hdpro OEMs, while the width follows
			// the text.
			int viewHeight = 24;

			if (OemHelper.OemFamilyChecks.isStandardOem() || OemHelper.OemFamilyChecks.isHdproOem()) {
				viewHeight = 40;
			}

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (LayoutParams.WRAP_CONTENT, (int)(viewHeight * metrics.density));
			// A left margin of 14.5 dp, truncated to whole pixels, e.g. 29 px at density 2.0.
			params.setMargins((int)(14.5 * metrics.density),
							0,
							0,
							0);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);

			addView(pushable, params);
		}

		// Gives the same result as the check above, so both sides always match in style.
		if (OemHelper.OemFamilyChecks.isKtOemFlagG()) {
			Button btn = new Button(context, null, android.R.attr.textAppearanceButton);
			btn.setId(11210312);
			btn.setBackgroundColor(Color.TRANSPARENT);
			btn.setClickable(true);
			btn.setTextColor(res.getColorStateList(R.color.mint_title_btn_text));
			btn.setGravity(Gravity.CENTER);
			btn.setText(context.getString(R.string.RS_FILTER));
			btn.setTypeface(FontUtil.getTypeface(1));
			
			btn.setBackgroundResource(R.drawable.common_title_btn);

			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null)
						listener.onFilterClick();
				}
			});

			btn.setMinWidth((int)(48 * metrics.density)); 
			btn.setPadding(ScreenUtils.dpToPixels(4.0f),
						0,
						ScreenUtils.dpToPixels(4.0f),
						0);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(0,
							(int)(8 * metrics.density),
							(int)(8 * metrics.density),
							(int)(8 * metrics.density));
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);

			addView(btn, params);
		} else {
			PushableView pushable = new PushableView(context);

			PushableView.ViewParams pushableParams = new PushableView.ViewParams();
			// Unlike the Button branch, which uses RS_FILTER, this label comes from RS_QUERY.
			pushableParams.text = context.getString(R.string.RS_QUERY);
			pushableParams.hasText = true;
			pushableParams.textSize = 20.0f;
			pushableParams.pressedTextColor = 0xff4a575e;
			pushableParams.releasedTextColor = 0xaabbbbbb;
			pushable.setPushableViewParams(pushableParams);

			pushable.setId(11210312);
			pushable.setBackgroundColor(Color.TRANSPARENT);
			pushable.setClickable(true);
			pushable.setPadding(0, 0, 0, 0);

			pushable.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null)
						listener.onFilterClick();
				}
			});

			// Fixed at 40 dp tall for every OEM, unlike the left control, whose height depends on
			// the OEM check.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (LayoutParams.WRAP_CONTENT, (int)(40 * metrics.density));
			params.setMargins(0,
							0,
							(int)(14.5 * metrics.density),
							0);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);

			addView(pushable, params);
		}
	}

	/**
	 * Replaces any earlier listener; passing null silences both callbacks.
	 */
	public void setOnTitleEventListener(Listener listener) {
		this.listener = listener;
	}
}
