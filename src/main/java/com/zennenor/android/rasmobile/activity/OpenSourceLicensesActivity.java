/*
 * Shows the app's bundled open-source license page in a WebView that fills the screen below a
 * titled header. onCreate builds the layout and gives the WebView a resource id, and onResume
 * finds it by that id and loads the HTML asset, so the page is reloaded on every resume. On
 * screens that DeviceUtils does not report as large, the activity is held in portrait.
 */
package com.zennenor.android.rasmobile.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.zennenor.android.rasmobile.activity.widget.TitleLabelLayout;
import com.zennenor.android.rasmobile.util.DeviceUtils;
import com.matrixnetwork.android.matrixvideo.R;

public class OpenSourceLicensesActivity extends BaseActivity
{
	private static final String TAG = "OpenSourceLicensesActivity";

	@Override
	protected int getHeaderBackgroundRes()
	{
		return R.drawable.common_title_addedit;
	}
	
	@Override
	protected ViewGroup createHeaderView()
	{
		TitleLabelLayout titleLayout = new TitleLabelLayout(this);
		titleLayout.setId(11210100);
		titleLayout.setText(getString(R.string.RS_OPEN_SOURCE_LICENSES));
		
		return titleLayout;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Only devices not reported as large-screen are forced to portrait; large screens keep
		// whatever orientation the system chooses.
		if (!DeviceUtils.isLargeScreen()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		LinearLayout baseLayout = new LinearLayout(this);
		baseLayout.setId(R.id.open_source_licenses_layout);
		baseLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		baseLayout.setOrientation(LinearLayout.VERTICAL);
		setContentView(baseLayout);

		WebView webView = new WebView(this);
		webView.setId(R.id.opensource_licenses_web_view);
		webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		baseLayout.addView(webView);
		
		setTitle(getString(R.string.RS_OPEN_SOURCE_LICENSES));
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// The lookup relies on onCreate having added a WebView with this id before the first
		// resume; the cast assumes no other view type uses it.
		WebView licenseInfoView = (WebView)findViewById(R.id.opensource_licenses_web_view);
		licenseInfoView.loadUrl("file:///android_asset/open_source_licenses.html");
	}
}
