/*
 * Robolectric tests of two-factor authentication for recorders. The first test adds two sites
 * through the site list's form and expects the 2FA button only after a recorder that supports 2FA
 * is added. It then registers this phone, verifies it and resets it on the 2FA screen. The second
 * test checks which ANDROID_ID is sent when the app cached none. The third closes the screen while
 * the app is in the background. setUp gives the device an ANDROID_ID and a device name.
 */
package com.zennenor.android.rasmobile.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.matrixnetwork.android.matrixvideo.R;
import com.zennenor.android.rasmobile.Screens;
import com.zennenor.android.rasmobile.activity.SiteInfoActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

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
		// The cache is a static field that outlives each test, so it is reset here.
		ReflectionHelpers.setStaticField(AndroidIdCache.class, "cachedAndroidId", "");
		AppSettings.getInstance().setUsePasswordLock(false);
		AppSettings.getInstance().setEnable2fa(false);
		AppSettings.getInstance().setDeviceName("Pixel");
		SiteRegistry.getInstance().clear();
	}

	/** Adds a recorder on 127.0.0.1 through the site list's form and comes back to the list. */
	private void addSite(ActivityController<SiteListActivity> list, String name, String port, String password) throws Exception {
		// Opens the add form from the menu and pauses the list as a real start would. It fills the
		// form and saves, then hands RESULT_OK back and resumes the list.
		shadowOf(list.get()).clickMenuItem(R.id.add_option);
		Intent add = Screens.nextStartedActivity(app);
		list.pause();
		SiteInfoActivity form = Robolectric.buildActivity(SiteInfoActivity.class, add).setup().get();
		// Each id is one form row, and the edit text inside a row has id 11212311. Rows and texts
		// pair up by index: name, address, port, user, password.
		int[] items = {11212022, 11212024, 11212025, 11212028, 11212029};
		String[] texts = {name, "127.0.0.1", port, "admin", password};
		for (int i = 0; i < items.length; i++) {
			((EditText) form.findViewById(items[i]).findViewById(11212311)).setText(texts[i]);
		}
		form.findViewById(11212041).performClick();
		// The form may finish some time after the click, so the test waits for that.
		Screens.waitFor(form::isFinishing);
		shadowOf(list.get()).receiveResult(add, Activity.RESULT_OK, null);
		list.resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static TwoButtonItem row(TwoFactorAuthenticationActivity screen) {
		// The first TwoButtonItem on the screen, or null while the list is still empty.
		return (TwoButtonItem) TwoFactorTest.<View>find(screen.getWindow().getDecorView(), TwoButtonItem.class);
	}

	/**
	 * Depth-first search, root included, for the first view of the type, returning null if there
	 * is none. T is chosen by the caller, so a wrong T fails only at the caller's cast.
	 */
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

	/**
	 * Clears older toasts first, so an old toast with the same text cannot end the wait.
	 */
	private static void tapAndWaitForToast(View button, String toast) throws InterruptedException {
		ShadowToast.reset();
		button.performClick();
		Screens.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void addingA2faRecorderShowsTheTfaButtonThenRegisterVerifyAndReset() throws Exception {
		ActivityController<SiteListActivity> list = Robolectric.buildActivity(SiteListActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		addSite(list, "Shop", "8017", "shop5678");
		// With only Shop added the 2FA button stays hidden. It appears once Office is added, so
		// Office is the recorder that reports 2FA support.
		assertEquals(View.GONE, list.get().findViewById(11211116).getVisibility());
		addSite(list, "Office", "8016", "admin1234");
		assertEquals(View.VISIBLE, list.get().findViewById(11211116).getVisibility());
		list.get().findViewById(11211116).performClick();
		Intent next = Screens.nextStartedActivity(app);
		TwoFactorAuthenticationActivity screen = Robolectric.buildActivity(TwoFactorAuthenticationActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Screens.texts(screen).contains(app.getString(R.string.RS_DEVICE_NAME) + " : Pixel"));

		// the form kept each recorder's 2FA support; a refresh scans them again and lists only Office
		shadowOf(screen).clickMenuItem(1000);
		Screens.waitFor(() -> row(screen) != null && !ShadowDialog.getLatestDialog().isShowing());
		TwoButtonItem office = row(screen);
		assertEquals("Office", office.getText1().getText().toString());
		assertEquals("Register", office.getButtonRight().getText().toString());

		tapAndWaitForToast(office.getButtonRight(), "The request was sent.\nRegistration is complete.");
		assertEquals("Verify", row(screen).getButtonRight().getText().toString());
		// The office log shows that the register request carried the ANDROID_ID and the device
		// name set in setUp.
		assertTrue(Recorders.get("office").log.toString().contains("tfaRegister"));
		assertTrue(Recorders.get("office").log.toString().contains("a1b2c3d4e5f60708 Pixel"));

		// Setting tfaResult to {1, 0} changes the recorder's reply to the next verification; the
		// row stays on Verify afterwards.
		Recorders.get("office").tfaResult = new int[] {1, 0};
		Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		tapAndWaitForToast(row(screen).getButtonRight(), "The request was sent.");
		assertTrue(Recorders.get("office").log.toString().contains("tfaVerification"));
		assertEquals("Verify", row(screen).getButtonRight().getText().toString());

		// The left button resets 2FA after a confirmation dialog. The row goes back to Register
		// and the stored site's 2FA status becomes 0.
		row(screen).getButtonLeft().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Register", row(screen).getButtonRight().getText().toString());
		assertEquals(0, SiteRegistry.getInstance().getSite("Office").getTfaStatus());
	}

	@Test
	public void registerSendsTheAndroidIdTheAppHadNoneOfAtItsStart() throws Exception {
		// what the app's start caches on a device without an ANDROID_ID
		ReflectionHelpers.setStaticField(AndroidIdCache.class, "cachedAndroidId", null);
		// This SiteInfo.create overload takes one more int argument than the one used in the other
		// tests.
		SiteInfo office = SiteInfo.create("Office", "admin", "admin1234", "127.0.0.1", "", false, 8016, 10019, 8116, 8200, false, "");
		office.setSupportTfa(true);
		SiteRegistry.getInstance().addSite(office);
		TwoFactorAuthenticationActivity screen = Robolectric.buildActivity(TwoFactorAuthenticationActivity.class).setup().get();
		// Although the cache holds null, the test expects the ID set in setUp to be sent.
		tapAndWaitForToast(row(screen).getButtonRight(), "The request was sent.\nRegistration is complete.");
		assertTrue(Recorders.get("office").log.toString().contains("a1b2c3d4e5f60708 Pixel"));
	}

	@Test
	public void screenClosedWhileTheAppIsInTheBackgroundClosesQuietly() {
		ActivityController<TwoFactorAuthenticationActivity> screen = Robolectric.buildActivity(TwoFactorAuthenticationActivity.class).setup();
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		// Marking the app's only process as cached makes the app look backgrounded while the
		// screen is paused, stopped and destroyed. The test passes if destruction completes
		// without an exception.
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(am).setProcesses(Collections.singletonList(process));
		screen.pause().stop().destroy();
		assertTrue(screen.get().isDestroyed());
	}
}
