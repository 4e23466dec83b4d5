package com.zennenor.android.rasmobile.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.zennenor.android.rasmobile.Screens;
import com.zennenor.android.rasmobile.activity.SiteListActivity;
import com.zennenor.android.rasmobile.activity.TwoFactorAuthenticationActivity;
import com.zennenor.android.rasmobile.activity.listitem.TwoButtonItem;
import com.zennenor.android.rasmobile.data.AndroidIdCache;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.redx.Recorders;

@RunWith(RobolectricTestRunner.class)
public class TwoFactorTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Recorders.reset();
		// a phone always has an ANDROID_ID; Robolectric's has none, and the app cached that at start
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
		ReflectionHelpers.setStaticField(AndroidIdCache.class, "cachedAndroidId", "");
		AppSettings.getInstance().setUsePasswordLock(false);
		AppSettings.getInstance().setEnable2fa(true);
		AppSettings.getInstance().setDeviceName("Pixel");
		SiteRegistry.getInstance().clear();
		SiteRegistry.getInstance().addSite(SiteInfo.create("Office", "admin", "admin1234", "127.0.0.1", "", false, 8016, 10019, 8116, 8200, false, ""));
	}

	private static TwoButtonItem row(TwoFactorAuthenticationActivity screen) {
		return (TwoButtonItem) TwoFactorTest.<View>find(screen.getWindow().getDecorView(), TwoButtonItem.class);
	}

	@SuppressWarnings("unchecked")
	static <T> T find(View v, Class<?> type) {
		if (type.isInstance(v)) return (T) v;
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				T t = find(((android.view.ViewGroup) v).getChildAt(i), type);
				if (t != null) return t;
			}
		}
		return null;
	}

	private static void tapAndWaitForToast(View button, String toast) throws InterruptedException {
		ShadowToast.reset();
		button.performClick();
		Screens.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void refreshFindsThe2faRecorderThenRegisterVerifyAndReset() throws Exception {
		SiteListActivity list = Robolectric.buildActivity(SiteListActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		list.findViewById(11211116).performClick();
		Intent next = Screens.nextStartedActivity(app);
		TwoFactorAuthenticationActivity screen = Robolectric.buildActivity(TwoFactorAuthenticationActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Screens.texts(screen).contains(app.getString(com.matrixnetwork.android.matrixvideo.R.string.RS_DEVICE_NAME) + " : Pixel"));
		assertEquals(null, row(screen));

		shadowOf(screen).clickMenuItem(1000);
		Screens.waitFor(() -> row(screen) != null);
		TwoButtonItem office = row(screen);
		assertEquals("Office", office.getText1().getText().toString());
		assertEquals("Register", office.getButtonRight().getText().toString());

		tapAndWaitForToast(office.getButtonRight(), "The request was sent.\nRegistration is complete.");
		assertEquals("Verify", row(screen).getButtonRight().getText().toString());
		assertTrue(Recorders.get("office").log.toString().contains("tfaRegister"));
		assertTrue(Recorders.get("office").log.toString().contains("a1b2c3d4e5f60708 Pixel"));

		Recorders.get("office").tfaResult = new int[] {1, 0};
		Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		tapAndWaitForToast(row(screen).getButtonRight(), "The request was sent.");
		assertTrue(Recorders.get("office").log.toString().contains("tfaVerification"));
		assertEquals("Verify", row(screen).getButtonRight().getText().toString());

		row(screen).getButtonLeft().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Register", row(screen).getButtonRight().getText().toString());
		assertEquals(0, SiteRegistry.getInstance().getSite("Office").getTfaStatus());
	}
}
