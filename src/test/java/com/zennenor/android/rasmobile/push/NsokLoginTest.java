/*
 * Robolectric tests of the OEM login flow, switched on by overwriting AppInfo's static oemId and
 * restored in tearDown. The site list hands off to the login screen. A login lists the recorders
 * that Recorders supplies and keeps the auto-login. Logging out in settings sends the user back to
 * the form. A refused login keeps the user on the form with a failure dialog. Each test starts
 * with Recorders, the site registry, the login and the default shared preferences all cleared.
 */
package com.zennenor.android.rasmobile.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.matrixnetwork.android.matrixvideo.R;
import com.zennenor.android.rasmobile.AppInfo;
import com.zennenor.android.rasmobile.OemId;
import com.zennenor.android.rasmobile.Screens;
import com.zennenor.android.rasmobile.activity.NSOKLoginActivity;
import com.zennenor.android.rasmobile.activity.SettingsActivity;
import com.zennenor.android.rasmobile.activity.SiteListActivity;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRegistry;
import com.zennenor.android.rasmobile.redx.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.redx.Recorders;

/** The NSOK build: the OEM the app reads from R.string.OEM_ID is switched to NSOK for these tests. */
@RunWith(RobolectricTestRunner.class)
public class NsokLoginTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The field is static for the whole process, so tearDown has to put the default OEM back;
		// otherwise later test classes would run as this OEM.
		ReflectionHelpers.setStaticField(AppInfo.class, "oemId", OemId.OEM_ID_NSOK);
		Recorders.reset();
		AppSettings.getInstance().setUsePasswordLock(false);
		SiteRegistry.getInstance().clear();
		LoginManager.getInstance().logout();
		// Clearing the app's default preferences file stops anything an earlier test saved there
		// from carrying over.
		app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().clear().commit();
	}

	@After
	public void tearDown() {
		ReflectionHelpers.setStaticField(AppInfo.class, "oemId", OemId.OEM_ID_IDIS_KOREA);
	}

	/**
	 * Collects every view of the given type under v into out, depth first and including v itself,
	 * then returns out. Unlike TwoFactorTest.find, it does not stop at the first match.
	 */
	static <T extends View> List<T> all(View v, Class<T> type, List<T> out) {
		if (type.isInstance(v)) out.add(type.cast(v));
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				all(((android.view.ViewGroup) v).getChildAt(i), type, out);
			}
		}
		return out;
	}

	/**
	 * Reaches the login screen the way the app does. Creating the site list finishes it at once
	 * and starts the login activity, and that started intent is used to build and set up the
	 * screen.
	 */
	private ActivityController<NSOKLoginActivity> loginScreen() throws InterruptedException {
		// finish() in onCreate: Android goes on to onDestroy without starting the screen
		ActivityController<SiteListActivity> launcher = Robolectric.buildActivity(SiteListActivity.class).create();
		assertTrue(launcher.get().isFinishing());
		launcher.destroy();
		Intent login = Screens.nextStartedActivity(app);
		assertEquals(NSOKLoginActivity.class.getName(), login.getComponent().getClassName());
		return Robolectric.buildActivity(NSOKLoginActivity.class, login).setup();
	}

	private static List<EditText> fields(Activity screen) {
		return all(screen.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>());
	}

	/**
	 * Fills the first two edit texts with the id and password. A button with empty text is clicked
	 * as the auto-login toggle, and the log-in button is found by its string. The 500 ms idle lets
	 * delayed main-thread work after the click run.
	 */
	private static void logIn(Activity screen, String id, String password, boolean autoLogin) {
		fields(screen).get(0).setText(id);
		fields(screen).get(1).setText(password);
		for (Button b : all(screen.getWindow().getDecorView(), Button.class, new ArrayList<Button>())) {
			if (autoLogin && b.getText().length() == 0) b.performClick();
		}
		for (Button b : all(screen.getWindow().getDecorView(), Button.class, new ArrayList<Button>())) {
			if (b.getText().toString().equals(screen.getString(R.string.nsok_log_in))) b.performClick();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void loginListsTheServersRecordersAutoLoginsAndLogoutAsksAgain() throws Exception {
		ActivityController<NSOKLoginActivity> login = loginScreen();
		logIn(login.get(), "kim", "secret", true);
		Intent next = Screens.nextStartedActivity(app);
		assertEquals(SiteListActivity.class.getName(), next.getComponent().getClassName());
		login.destroy();
		SiteListActivity list = Robolectric.buildActivity(SiteListActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Screens.texts(list).contains("office"));
		assertTrue(Screens.texts(list).contains("shop"));

		// back from the background the login is gone; the saved auto-login signs in again
		LoginManager.getInstance().logout();
		// The screen is built without an intent, as the app would start it again. The saved
		// password is filled in, and the auto-login signs in within the 500 ms idle without any
		// click.
		NSOKLoginActivity again = Robolectric.buildActivity(NSOKLoginActivity.class).setup().get();
		assertEquals("secret", fields(again).get(1).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(SiteListActivity.class.getName(), Screens.nextStartedActivity(app).getComponent().getClassName());
		assertTrue(LoginManager.getInstance().isAuthorized());

		// The view with this id opens settings. Its intent is kept so the result can be handed
		// back to the list later.
		list.findViewById(11211113).performClick();
		Intent settingsIntent = Screens.nextStartedActivity(app);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
		settings.findViewById(R.id.nsok_logout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(settings.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		assertFalse(LoginManager.getInstance().isAuthorized());

		// Robolectric does not deliver the settings result by itself. It is passed to the list
		// here, and after the logout the list answers RESULT_OK by starting the login screen
		// again.
		shadowOf(list).receiveResult(settingsIntent, Activity.RESULT_OK, null);
		Intent asked = Screens.nextStartedActivity(app);
		assertEquals(NSOKLoginActivity.class.getName(), asked.getComponent().getClassName());
		NSOKLoginActivity relogin = Robolectric.buildActivity(NSOKLoginActivity.class, asked).setup().get();
		assertEquals("kim", fields(relogin).get(0).getText().toString());
		assertEquals("", fields(relogin).get(1).getText().toString());
	}

	@Test
	public void addingCamTwiceKeepsTheStoredCam1() {
		SiteRegistry sites = SiteRegistry.getInstance();
		// A site named Cam(1) exists before two sites named Cam are added. Three sites are
		// expected, and the stored Cam(1) keeps its address, so the second Cam must not take the
		// Cam(1) entry's place.
		sites.addSite(SiteInfo.create("Cam(1)", "admin", "x", "127.0.0.9", "", false, 8016, 8016, 8016, false, ""));
		sites.addSite(SiteInfo.create("Cam", "admin", "x", "127.0.0.1", "", false, 8016, 8016, 8016, false, ""));
		sites.addSite(SiteInfo.create("Cam", "admin", "x", "127.0.0.2", "", false, 8016, 8016, 8016, false, ""));
		assertEquals(3, sites.size());
		assertEquals("127.0.0.9", sites.getSite("Cam(1)").getAddress());
	}

	@Test
	public void refusedLoginShowsTheFailureAndStaysOnTheForm() throws Exception {
		Recorders.nsokError = 1;
		NSOKLoginActivity screen = loginScreen().get();
		logIn(screen, "kim", "wrong", false);
		// The progress dialog shown during the login gives way to the failure dialog. Waiting
		// until the latest dialog is no longer a ProgressDialog therefore waits for the server's
		// answer.
		Screens.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
		assertEquals("로그인 실패", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(LoginManager.getInstance().isAuthorized());
		assertEquals(LoginManager.LoginResult.LOGIN_FAILED.errorCode(), LoginManager.getInstance().getTotalInfo().getErrorCode());
	}
}
