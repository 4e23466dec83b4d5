/*
 * Builds a title bar with an event control on the left and a search control on the right, and
 * forwards their clicks to a single Listener. The constructor picks one of two styles by OEM
 * check. When isKtOemFlagG holds, both controls are text Buttons sharing one color state list.
 * Otherwise both are PushableViews: an arrow icon on the left and a text label on the right. In
 * either style the left control gets id 11210411 and the right one 11210412.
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
import com.zennenor.android.rasmobile.activity.theme.BitmapLoader;
import com.zennenor.android.rasmobile.activity.theme.FontUtil;
import com.zennenor.android.rasmobile.util.ScreenUtils;
import com.matrixnetwork.android.matrixvideo.R;

public class EventTitleBar extends TitleLabelLayout {
	/**
	 * Read when a click happens, so clicks are dropped while it is null and a replacement applies
	 * from the next click.
	 */
	private Listener listener = null;
	
	public interface Listener {
		void onEventClick();
		void onSearchClick();
	}

	public EventTitleBar(Context context) {
		super(context);
		
		Resources res = getResources();

		DisplayMetrics metrics = res.getDisplayMetrics();
		
		// The same check gates the right-hand control below, so both sides always share one style.
		if (OemHelper.OemFamilyChecks.isKtOemFlagG()) {
			Button btn = new Button(context, null, android.R.attr.textAppearanceButton);
			// Same id as the PushableView in the other branch, so the left control keeps one id
			// whichever style is built.
			btn.setId(11210411);
			btn.setBackgroundColor(Color.TRANSPARENT);
			btn.setClickable(true);
			btn.setTextColor(res.getColorStateList(R.color.mint_title_btn_text));
			btn.setText(context.getString(R.string.RS_EVENT));
			btn.setGravity(Gravity.CENTER);
			btn.setTypeface(FontUtil.getTypeface(1));
			// Replaces the transparent background color set above, because the last background
			// call wins.
			btn.setBackgroundResource(R.drawable.common_prearrow_btn);

			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null)
						listener.onEventClick();
				}
			});

			// At least 48 dp wide, e.g. 96 px at density 2.0, even for a short label.
			btn.setMinWidth((int)(48 * metrics.density)); 
			btn.setPadding (ScreenUtils.dpToPixels(10.0f),
						0,
						ScreenUtils.dpToPixels(4.0f),
						0);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// 8 dp margins on the left, top and bottom keep the button off the bar's left edge and
			// vertical bounds.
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
			// Mode 1 tints the icon with a color filter on touch instead of swapping bitmaps.
			pushableParams.iconMode = 1;
			// Standard OEMs get the gray arrow bitmap; all others get the default arrow.
			pushableParams.normalIcon = BitmapLoader.loadBitmap(OemHelper.OemFamilyChecks.isStandardOem() ? R.drawable.common_prearrow_gray : R.drawable.common_prearrow);
			pushable.setPushableViewParams(pushableParams);

			pushable.setId(11210411);
			pushable.setBackgroundColor(Color.TRANSPARENT);
			pushable.setClickable(true);
			pushable.setPadding(0, 0, 0, 0);
			
			pushable.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null)
						listener.onEventClick();
				}
			});

			// Icon box in dp is 24 by 24 by default and 32 by 40 for standard or Hdpro OEMs, e.g.
			// 64 by 80 px at density 2.0.
			int viewWidth = 24;
			int viewHeight = 24;

			if (OemHelper.OemFamilyChecks.isStandardOem() || OemHelper.OemFamilyChecks.isHdproOem()) {
				viewWidth = 32;
				viewHeight = 40;
			}

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams ((int)(viewWidth * metrics.density), (int)(viewHeight * metrics.density));
			// The int cast truncates 14.5 dp, e.g. 21.75 becomes 21 px at density 1.5.
			params.setMargins((int)(14.5 * metrics.density),
							0,
							0,
							0);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);

			addView(pushable, params);
		}

		if (OemHelper.OemFamilyChecks.isKtOemFlagG()) {
			Button btn = new Button(context, null, android.R.attr.textAppearanceButton);
			// Matches the id given to the right-hand PushableView in the else branch.
			btn.setId(11210412); 
			btn.setBackgroundColor(Color.TRANSPARENT);
			btn.setClickable(true);
			btn.setTextColor(res.getColorStateList(R.color.mint_title_btn_text));
			btn.setText(context.getString(R.string.RS_SEARCH));
			btn.setGravity(Gravity.CENTER);
			btn.setTypeface(FontUtil.getTypeface(1));
			btn.setBackgroundResource(R.drawable.common_title_btn);

			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null)
						listener.onSearchClick();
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
			// A text-only control: no icon bitmap is set, so setPushableViewParams hides the icon
			// and places the text left and vertically centered.
			pushableParams.text = context.getString(R.string.RS_QUERY);
			pushableParams.hasText = true;
			pushableParams.textSize = 20.0f;
			// The resting text uses pressedTextColor and touch-down uses releasedTextColor,
			// because PushableView applies them that way round.
			pushableParams.pressedTextColor = 0xff4a575e;
			pushableParams.releasedTextColor = 0xaabbbbbb;
			pushable.setPushableViewParams(pushableParams);

			pushable.setId(11210412);
			pushable.setBackgroundColor(Color.TRANSPARENT);
			pushable.setClickable(true);
			pushable.setPadding(0, 0, 0, 0);
			
			pushable.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null)
						listener.onSearchClick();
				}
			});

			// Height is fixed at 40 dp for every OEM, while the width follows the label text.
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
	 * Replaces any earlier listener; passing null turns both click callbacks off.
	 */
	public void setOnTitleEventListener(Listener listener) {
		this.listener = listener;
	}
}
