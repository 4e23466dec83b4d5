package com.zennenor.android.rasmobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.matrixnetwork.android.matrixvideo.R;
import com.zennenor.android.rasmobile.AppInfo;
import com.zennenor.android.rasmobile.Screens;
import com.zennenor.android.rasmobile.activity.EndUserLicenseAgreementActivity;
import com.zennenor.android.rasmobile.activity.HowToUseActivity;
import com.zennenor.android.rasmobile.activity.OpenSourceLicensesActivity;
import com.zennenor.android.rasmobile.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private void assertShowsAsset(Intent intent, Class<? extends Activity> screen, String asset, String title) throws Exception {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		Activity page = Robolectric.buildActivity(screen, intent).setup().get();
		WebView web = SettingsTest.find(page.getWindow().getDecorView(), WebView.class);
		assertEquals("file:///android_asset/" + asset, shadowOf(web).getLastLoadedUrl());
		assertTrue(Screens.texts(page).contains(title));
		// try-with-resources closes the asset stream even when the assertion inside fails.
		try (InputStream in = app.getAssets().open(asset)) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<html"));
		}
	}

	@Test
	public void theThreePagesLoadTheirAsset() throws Exception {
		SettingsActivity settings = SettingsTest.openSettings(app).get();
		settings.findViewById(R.id.eula).performClick();
		// The row starts its page for a result, so the intent comes from the started-for-result
		// queue.
		Intent eula = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertShowsAsset(eula, EndUserLicenseAgreementActivity.class, "eula.html", app.getString(R.string.RS_EULA));
		// Hands back a cancelled result for the EULA screen, so Settings sees it closed before the
		// next row is clicked.
		shadowOf(settings).receiveResult(eula, Activity.RESULT_CANCELED, null);
		settings.findViewById(R.id.open_source_licenses).performClick();
		assertShowsAsset(shadowOf(settings).getNextStartedActivityForResult().intent, OpenSourceLicensesActivity.class, "open_source_licenses.html",
				app.getString(R.string.RS_OPEN_SOURCE_LICENSES));

		settings.findViewById(R.id.copyright).performClick();
		// The about dialog's texts are collected from its decor view into a fresh list; the list
		// is printed if the check fails.
		List<String> about = Screens.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), new ArrayList<>());
		assertTrue(about.toString(), about.containsAll(Arrays.asList(AppInfo.getAppName(), AppInfo.getVersionString(true), AppInfo.getCopyrightInfo())));

		// its Settings row stays hidden; the screen opens by its intent
		assertEquals(View.GONE, ((View) settings.findViewById(R.id.operation_instruction).getParent()).getVisibility());
		// The explicit intent names HowToUseActivity, so the component check passes; this asset
		// ends in .htm and its title is a literal string rather than a resource.
		assertShowsAsset(new Intent(app, HowToUseActivity.class), HowToUseActivity.class, "HowToUse.htm", "How to use");
	}
}
