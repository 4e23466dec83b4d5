/*
 * Shows the license text from the app's bundled eula.html asset in a full-screen WebView under a
 * title header. The page is loaded in onResume, so it is loaded again each time the screen comes
 * back to the front.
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

public class EndUserLicenseAgreementActivity extends BaseActivity
{

	@SuppressWarnings("unused")
	private static final String TAG3 = "EndUserLicenseAgreementActivity";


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
		titleLayout.setText(getString(R.string.RS_EULA));

		return titleLayout;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Small screens are locked to portrait; large screens may rotate.
		if (!DeviceUtils.isLargeScreen())
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		final LinearLayout rootLayout = new LinearLayout(this);
		rootLayout.setId(780);
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		rootLayout.setOrientation(LinearLayout.VERTICAL);

		// The root layout is set as content before the WebView is added, so onResume can find the
		// WebView by id 790.
		setContentView(rootLayout);

		final WebView webView = new WebView(this);
		webView.setId(790);
		webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		rootLayout.addView(webView);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Found by the id given in onCreate; it is loaded here rather than at creation, so every
		// resume reloads the page.
		final WebView webView = (WebView) findViewById(790);

		webView.loadUrl("file:///android_asset/eula.html");
	}
}
