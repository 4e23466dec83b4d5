/*
 * Builds the header bar shown above the site list: a favorite button pinned to the right and,
 * filling the space to its left, a sub bar holding a sort toggle and a count of registered sites.
 * Clicks on the two buttons go to a HeaderListener, and the toggle flips a static gridMode flag
 * that every header instance shares. Child views get fixed ids so that updateRegisteredText can
 * find the count label again after construction and refresh it from SiteRegistry.
 */
package com.zennenor.android.rasmobile.activity.site;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.activity.widget.PushableView;
import com.zennenor.android.rasmobile.activity.theme.BitmapLoader;
import com.zennenor.android.rasmobile.activity.theme.ColorResolver;
import com.zennenor.android.rasmobile.activity.theme.FontUtil;
import com.zennenor.android.rasmobile.data.SiteRegistry;
import com.matrixnetwork.android.matrixvideo.R;

@SuppressLint("ViewConstructor")
public class SiteHeaderView extends RelativeLayout {
	static final String TAG = "d";

	public static interface HeaderListener {
		void onSortChanged(boolean upward);

		void onModeChanged(boolean normalMode);
	}

	/**
	 * Null until set. Both click handlers check for null, so a header without a listener still
	 * toggles its own state but reports nothing.
	 */
	HeaderListener headerListener = null;

	/**
	 * Because this is static, the toggle state outlives a single header, and a newly built header
	 * starts with the pressed look the last one left.
	 */
	private static boolean gridMode = true;

	public SiteHeaderView(Context context, HeaderListener headerListener) {
		super(context);

		final DisplayMetrics metrics = getResources().getDisplayMetrics();

		// The id is set before the background colour because that colour is looked up by this id.
		setId(11211200);

		setOnHeaderListener(headerListener);


		setBackgroundColor(ColorResolver.getColor(getId()));

		RelativeLayout.LayoutParams layoutParams;
		PushableView.ViewParams viewParams;

		/* Favorite button, 44 x 32 */
		PushableView favoriteButton = new PushableView(context);
		viewParams = new PushableView.ViewParams();
		viewParams.normalIcon= BitmapLoader.loadBitmap(R.drawable.list_btn_favorit_n);
		viewParams.dimmedIcon= BitmapLoader.loadBitmap(R.drawable.list_btn_favorit_f);
		favoriteButton.setPushableViewParams(viewParams);

		favoriteButton.setId(11211216);
		favoriteButton.setBackgroundColor(Color.TRANSPARENT);
		favoriteButton.setClickable(true);
		// Reports the current gridMode to onModeChanged without changing it; only the toggle
		// button flips the flag.
		favoriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SiteHeaderView.this.headerListener != null)
					SiteHeaderView.this.headerListener.onModeChanged(gridMode);
			}
 		});

		// Sizes are given in dp and scaled by density: at density 2.0 the button is 88 x 64 px.
		layoutParams = new RelativeLayout.LayoutParams
				((int) (metrics.density * 44), (int) (metrics.density * 32));
		layoutParams.setMargins(0, 0, 0, 0);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		addView(favoriteButton, layoutParams);

		/* Sub bar containing the arrangement button */
		RelativeLayout subBar = new RelativeLayout(context);
		subBar.setId(11211201);
		subBar.setBackgroundColor(ColorResolver.getColor(subBar.getId()));

		// The sub bar is 2 px shorter than the favorite button, and the 1 px top and bottom
		// margins make up the difference: at density 2.0 it is 62 px tall inside 64 px. LEFT_OF
		// keeps it from running under the favorite button.
		layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (int)(metrics.density * 32) - 2);
		layoutParams.setMargins(1, 1, 0, 1);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

		layoutParams.addRule(RelativeLayout.LEFT_OF, favoriteButton.getId());
		addView(subBar, layoutParams);

		/* Arrangement button */
		PushableView toggleButton = new PushableView(context);
		viewParams = new PushableView.ViewParams();
		viewParams.alignment =1;
		viewParams.iconMode =0;
		viewParams.hasAltState =true;
		viewParams.normalIcon= BitmapLoader.loadBitmap(R.drawable.list_arrow_down_n);
		viewParams.dimmedIcon= BitmapLoader.loadBitmap(R.drawable.list_arrow_down_p);
		viewParams.altNormalIcon= BitmapLoader.loadBitmap(R.drawable.list_arrow_up_n);
		viewParams.altDimmedIcon= BitmapLoader.loadBitmap(R.drawable.list_arrow_up_p);
		viewParams.hasText =true;
		viewParams.text =getResources().getString(R.string.RS_ARRANGEMENT);
		viewParams.pressedTextColor = ColorResolver.getColor(11211213);
		viewParams.releasedTextColor = ColorResolver.getColor(11211214);
		viewParams.textSize = FontUtil.getTextSize(11211215);
		viewParams.alignRule=RelativeLayout.ALIGN_PARENT_RIGHT;
		viewParams.textGravity= 5;
		viewParams.textMargins=new Rect(0,0, (int) (metrics.density * 16),0);
		viewParams.width=(int) (metrics.density * 128);
		toggleButton.setPushableViewParams(viewParams);
		// The pressed state stands for gridMode being false, so a header built while the flag is
		// false shows the pressed state at once.
		toggleButton.setPressedFlag(!gridMode);
		toggleButton.showPressed();
		toggleButton.setClickable(true);
		toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the shared flag first, then redraws the pressed state to match and passes
				// the new value to onSortChanged.
				gridMode=!gridMode;
				toggleButton.setPressedFlag(!gridMode);
				toggleButton.showPressed();
				if (SiteHeaderView.this.headerListener != null)
					SiteHeaderView.this.headerListener.onSortChanged(gridMode);
			}
		});

		layoutParams = new RelativeLayout.LayoutParams(
				(int)(metrics.density * 120), LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(0, 0, (int)(metrics.density * 8), 0);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		subBar.addView(toggleButton, layoutParams);

		/* Site Registered text */
		TextView siteCount = new TextView(context);
		siteCount.setId(11211211);
		// The label is the RS_REGISTERED string, a space and the current number of entries in
		// SiteRegistry; updateRegisteredText rebuilds the same text.
		siteCount.setText(getResources().getString(R.string.RS_REGISTERED) + " "
				+ SiteRegistry.getInstance().size());
		siteCount.setTextSize(
				FontUtil.getTextSize(11211211));
		siteCount.setTextColor(ColorResolver.getColor(11211211));
		siteCount.setTypeface(FontUtil.getTypeface(0));

		siteCount.setFocusable(true);

		layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(
				(int)(metrics.density * 12), 0, 0, 0);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.LEFT_OF, 11211215);
		subBar.addView(siteCount, layoutParams);
	}

	public void updateRegisteredText() {
		// Finds the label by the id set in the constructor; if no such view is found, nothing
		// changes.
		TextView siteCnt = (TextView) findViewById(11211211);

		if (siteCnt != null)
		{
			siteCnt.setText(getResources().getString(R.string.RS_REGISTERED) + " " + SiteRegistry.getInstance().size());
		}
	}

	/**
	 * Replaces any earlier listener; passing null stops callbacks.
	 */
	public void setOnHeaderListener(HeaderListener listener) {
		headerListener = listener;
	}
}
