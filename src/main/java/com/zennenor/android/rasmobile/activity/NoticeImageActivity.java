/*
 * Fills a portrait screen with a notice image, with a row of two buttons at the bottom and a
 * checkbox row above it, all built in code rather than from a layout resource. The first button
 * opens the service URL from OemHelper through an ACTION_VIEW intent, OK acts as back, and the
 * checkbox only toggles. When the activity is destroyed, the checkbox decides the value passed to
 * AppSettings.updateNoticeTime, and the settings are saved.
 */
package com.zennenor.android.rasmobile.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.OemHelper;
import com.zennenor.android.rasmobile.activity.widget.CheckBoxButton;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.util.ScreenUtils;
import com.matrixnetwork.android.matrixvideo.R;

public class NoticeImageActivity extends BaseActivity {

	/**
	 * Kept as fields so the click listeners and onDestroy can reach these views after onCreate.
	 */
	Button linkButton;
	Button okButton;
	CheckBoxButton checkBox;
	
	/**
	 * There is no header background and no header view; the layout built in onCreate is the whole
	 * content.
	 */
	@Override
	protected int getHeaderBackgroundRes() {
		return 0;
	}
	
	@Override
	protected ViewGroup createHeaderView() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		setManageSession(false); 
		
		// custom content layout
		RelativeLayout noticeLayout = new RelativeLayout(this);
		setContentView(noticeLayout);
		noticeLayout.setBackgroundResource(R.drawable.kt_notice_back);
		
		RelativeLayout.LayoutParams rp1 = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		ImageView logoImage = new ImageView(this);
		logoImage.setImageResource(R.drawable.kt_notice);
		logoImage.setBackgroundColor(Color.TRANSPARENT);
		logoImage.setLayoutParams(rp1);
		noticeLayout.addView(logoImage);
		
		// disable full-screen mode
		setBarsVisible(false);

		// Sizes are given in dp and converted to pixels. Two 160 dp cells with 5 dp margins on
		// each side take 2 × (160 + 10) = 340 dp, exactly the bottom row's width.
		int bottomLayoutWidth = ScreenUtils.dpToPixels(340.0f);
		int buttonCellWidth = ScreenUtils.dpToPixels(160.0f);
		int buttonHeight = ScreenUtils.dpToPixels(50.0f);
		int checkBoxLayoutHeight = ScreenUtils.dpToPixels(28.0f);
		int buttonMargin = ScreenUtils.dpToPixels(10.0f);
		
		// bottom layout
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(bottomLayoutWidth, buttonHeight);
		rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rp.setMargins(0, 0, 0, buttonMargin);
		LinearLayout bottomLayout = new LinearLayout(this);
		// The middle row positions itself with ABOVE and ALIGN_LEFT rules against this same id, so
		// the two must match.
		bottomLayout.setId(15880112);
		bottomLayout.setLayoutParams(rp);
		noticeLayout.addView(bottomLayout);

		// bottom layout - "Link" button
		Button link_bn = new Button(this);
		
		link_bn.setSingleLine();
		link_bn.setGravity(Gravity.CENTER);
		link_bn.setBackgroundResource(R.drawable.mint_default_btn);
		link_bn.setTextColor(getResources().getColorStateList(R.color.mint_default_btn_text));
		link_bn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0f);
		link_bn.setFocusable(true);
		link_bn.setSelected(true);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(buttonCellWidth, buttonHeight);
		lp.rightMargin = ScreenUtils.dpToPixels(5.0f);
		lp.leftMargin = ScreenUtils.dpToPixels(5.0f);
		link_bn.setLayoutParams(lp);
			
		bottomLayout.addView(link_bn);
		linkButton = link_bn;
		
		// bottom layout - "Ok" button
		Button ok_bn = new Button(this);
		
		ok_bn.setSingleLine();
		ok_bn.setGravity(Gravity.CENTER);
		ok_bn.setBackgroundResource(R.drawable.mint_default_btn);
		ok_bn.setTextColor(getResources().getColorStateList(R.color.mint_default_btn_text));
		ok_bn.setText(getString(R.string.RS_OK));
		ok_bn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0f);
		ok_bn.setFocusable(true);
		ok_bn.setSelected(true);
		
		lp = new LinearLayout.LayoutParams(buttonCellWidth, buttonHeight);
		lp.rightMargin = ScreenUtils.dpToPixels(5.0f);
		lp.leftMargin = ScreenUtils.dpToPixels(5.0f);
		ok_bn.setLayoutParams(lp);
			
		bottomLayout.addView(ok_bn);
		okButton = ok_bn;
		
		// middle layout
		RelativeLayout.LayoutParams rp2 = new RelativeLayout.LayoutParams(bottomLayoutWidth, checkBoxLayoutHeight);
		// Placed above the button row with a 10 dp gap and aligned to that row's left edge.
		rp2.addRule(RelativeLayout.ABOVE, 15880112);
		rp2.addRule(RelativeLayout.ALIGN_LEFT, 15880112);
		rp2.setMargins(0, 0, 0, buttonMargin);
		
		LinearLayout middleLayout = new LinearLayout(this);
		middleLayout.setBackgroundColor(Color.TRANSPARENT);
		middleLayout.setLayoutParams(rp2);
		noticeLayout.addView(middleLayout);
		
		// middle layout - checkbox
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ScreenUtils.dpToPixels(26.0f), ScreenUtils.dpToPixels(26.0f));
		lp2.gravity = Gravity.CENTER_VERTICAL;
		
		CheckBoxButton cb = new CheckBoxButton(this);
		checkBox = cb;
		
		cb.setClickable(true);
		cb.setLayoutParams(lp2);
		middleLayout.addView(cb);
		
		// middle layout - text
		LinearLayout.LayoutParams lpt = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lpt.gravity = Gravity.CENTER_VERTICAL;

		TextView textView = new TextView(this);
		
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setPadding(ScreenUtils.dpToPixels(10.0f), 0, 0, 0);
		textView.setTextColor(Color.BLACK);
		textView.setLayoutParams(lpt);

		middleLayout.addView(textView);
		
		linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The URL is handed to whichever app handles ACTION_VIEW for it; this screen stays
            	// open.
            	String url = OemHelper.OemChecks.getServiceAppUrl();
    			Intent i = new Intent(Intent.ACTION_VIEW);
    			i.setData(Uri.parse(url));
    			startActivity(i);
            }
        });
	
		okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// OK behaves like the back key.
            	onBackPressed();
            }
        });
		
		checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	checkBox.toggle();
			}
        });
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Runs after super.onDestroy and relies on checkBox having been set in onCreate. An
		// unchecked box passes true and a checked box passes false, and the settings are saved at
		// once.
		AppSettings.getInstance().updateNoticeTime(checkBox.isChecked() ? false : true);
		AppSettings.getInstance().saveSettings( this );
	}
}
