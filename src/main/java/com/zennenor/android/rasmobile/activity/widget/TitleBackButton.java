/*
 * Builds a title bar with a back control at its left edge, placed on top of the centered title
 * label from the parent layout. One OEM flag picks the control type: a text Button with an arrow
 * background, or an icon-only PushableView. Both get the same id and forward clicks to the one
 * TitleVideoListener set through setOnTitleVideoListener. Sizes are dp values scaled by screen
 * density, and the standard OEM also recolours the title.
 */
package com.zennenor.android.rasmobile.activity.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zennenor.android.rasmobile.OemHelper;
import com.zennenor.android.rasmobile.activity.theme.BitmapLoader;
import com.zennenor.android.rasmobile.activity.theme.ColorResolver;
import com.zennenor.android.rasmobile.activity.theme.FontUtil;
import com.zennenor.android.rasmobile.util.ScreenUtils;
import com.matrixnetwork.android.matrixvideo.R;

public class TitleBackButton extends TitleLabelLayout {
	public interface TitleVideoListener {
		public void onTitleClick();
	}

	/**
	 * Stays null until setOnTitleVideoListener runs, and both click handlers check it, so taps
	 * before then do nothing.
	 */
	private TitleVideoListener listener = null;

	public TitleBackButton(Context context) {
		super(context);
		// Both branches give the control the id back_button, so code that looks it up by id works
		// whichever branch ran.
		if (OemHelper.OemFamilyChecks.isKtOemFlagH()) {
			final Button button = new Button(context, null, android.R.attr.textAppearanceButton);
			button.setId(R.id.back_button);
			button.setBackgroundColor(Color.TRANSPARENT);
			button.setClickable(true);
			button.setTextColor(getResources().getColorStateList(R.color.mint_title_btn_text));
			button.setText(context.getString(R.string.RS_HOME));
			button.setGravity(Gravity.CENTER);
			button.setTypeface(FontUtil.getTypeface(1));
			button.setBackgroundResource(R.drawable.common_prearrow_btn);
			button.setPadding(ScreenUtils.dpToPixels(10), 0, ScreenUtils.dpToPixels(4), 0);
			button.setMinWidth(ScreenUtils.dpToPixels(48));
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onTitleClick();
					}
				}
			});

			DisplayMetrics metrics = getResources().getDisplayMetrics();
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Each margin is dp times density, truncated by the int cast: at density 3.0 each 8 dp
			// margin becomes 24 px.
			params.setMargins((int)(8 * metrics.density), (int)(8 * metrics.density), 0, (int)(8 * metrics.density));
			params.addRule(ALIGN_PARENT_LEFT);
			params.addRule(CENTER_VERTICAL);
			addView(button, params);
		} else {
			PushableView button = new PushableView(context);
			PushableView.ViewParams buttonParams = new PushableView.ViewParams();
			buttonParams.iconMode = 1;
			buttonParams.normalIcon = BitmapLoader.loadBitmap(R.drawable.common_prearrow);
			button.setPushableViewParams(buttonParams);
			button.setId(R.id.back_button);
			button.setBackgroundColor(Color.TRANSPARENT);
			button.setClickable(true);
			button.setPadding(0, 0, 0, 0);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onTitleClick();
					}
				}
			});

			DisplayMetrics metrics = getResources().getDisplayMetrics();
			// Icon box size in dp; the OEM check below enlarges it to 32 by 40, which at density
			// 2.0 gives a 64 by 80 px box.
			int width = 24;
			int height = 24;
			if(OemHelper.OemFamilyChecks.isStandardOem() || OemHelper.OemFamilyChecks.isHdproOem()) {
				width = 32;
				height = 40;
			}

			LayoutParams params = new LayoutParams((int)(width * metrics.density), (int)(height * metrics.density));
			// A 14.5 dp left inset; at density 1.5 this is 21.75, which the cast truncates to 21
			// px.
			params.setMargins((int)(14.5 * metrics.density), 0, 0, 0);
			params.addRule(ALIGN_PARENT_LEFT);
			params.addRule(CENTER_VERTICAL);
			addView(button, params);
		}

		// Runs after either branch and only recolours the inherited title label, through the
		// parent's setTextColor.
		if (OemHelper.OemFamilyChecks.isStandardOem()) {
			super.setTextColor(ColorResolver.getColor(11210211));
		}
	}

	/**
	 * Replaces any earlier listener; passing null turns title clicks back into no-ops.
	 */
	public void setOnTitleVideoListener(TitleVideoListener listener) {
		this.listener = listener;
	}
}
