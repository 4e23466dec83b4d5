/*
 * Robolectric tests of push registration. A PushTask in REGISTRATION mode registers or unregisters
 * one site for this phone, and an FCM token refresh reports both the old and the new token to the
 * server. ShadowRPush records each call as a list of strings and is cleared before every test. The
 * callback records each outcome so a test can wait for it.
 */
package com.zennenor.android.rasmobile.push;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zennenor.android.rasmobile.Screens;
import com.zennenor.android.rasmobile.data.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.redx.ShadowRPush;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
	private Application app;
	private final List<String> results = new ArrayList<String>();
	/**
	 * Each outcome is stored as text, so a single list comparison checks the order, the key and
	 * the flag of every run.
	 */
	private final PushTask.PushCallback callback = new PushTask.PushCallback() {
		public void onSuccess(String key, boolean flag) {
			results.add("ok " + key + " " + flag);
		}

		public void onFailure(String key, boolean flag) {
			results.add("failed " + key + " " + flag);
		}
	};

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AppSettings.getInstance().setPushAddress("127.0.0.1");
		ShadowRPush.registrations.clear();
	}

	/**
	 * Starts one task, then waits until its callback adds a result, because the task does not
	 * finish within start().
	 */
	private void run(boolean register) throws InterruptedException {
		int before = results.size();
		PushTask task = new PushTask(PushTask.PushMode.REGISTRATION, callback);
		task.addEntry("Office", "127.0.0.1", new byte[] {0, 0x1A, 0x2B, 0x3C, 0x4D, 0x5E}, register);
		task.start(app);
		Screens.waitFor(() -> results.size() > before);
	}

	@Test
	public void siteRegistersAndUnregistersThisPhoneOnce() throws Exception {
		String token = PushManager.getInstance().getStoredRegistrationKey(app);
		String androidId = PushManager.getInstance().getAndroidId();
		run(true);
		run(true);
		run(false);
		// Registering twice sends only one registration, yet both callbacks still report success;
		// the unregister is recorded with false.
		assertEquals(Arrays.asList("ok Office true", "ok Office true", "ok Office false"), results);
		assertEquals(Arrays.asList(
				Arrays.asList("service", "net.example.app02", androidId, token, "true", "127.0.0.1"),
				Arrays.asList("service", "net.example.app02", androidId, token, "false", "127.0.0.1")),
				ShadowRPush.registrations);
		assertEquals("127.0.0.1", ShadowRPush.serverAddress);
		// The address is the push address set in setUp. The port is never set by the test, so it
		// comes from the app itself.
		assertEquals(8211, ShadowRPush.serverPort);
	}

	@Test
	public void tokenRefreshTellsTheServerTheOldAndNewToken() throws Exception {
		String token = FirebaseInstanceId.getInstance().getToken();
		app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("PUSH_REGISTRATION_KEY", "old").commit();
		Robolectric.buildService(FCMInstanceIDService.class).create().get().onTokenRefresh();
		assertEquals(Arrays.asList(Arrays.asList("token", "net.example.app02", token, "old",
				PushManager.getInstance().getAndroidId())), ShadowRPush.registrations);
		assertEquals(token, PushManager.getInstance().getStoredRegistrationKey(app));

		// The stored key already equals the token after the first refresh, so a second refresh
		// sends nothing more.
		Robolectric.buildService(FCMInstanceIDService.class).create().get().onTokenRefresh();
		assertEquals(1, ShadowRPush.registrations.size());
	}
}
