/*
 * Drives the password lock across Settings, the lock settings screen and the unlock and reset
 * screens, building each screen by hand and passing results between them. The first test turns the
 * lock on after one mismatched confirmation, leaves via the unlock screen, changes the password,
 * then turns the lock off. It confirms each saved state by reloading AppSettings. The second test
 * sets BaseActivity's static lockPending flag to get an unlock prompt on start, then fakes a trip
 * to the background to get a second prompt. That flag and the AppSettings singleton are shared
 * state, so both are reset after every test.
 */
package com.zennenor.android.rasmobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.matrixnetwork.android.matrixvideo.R;
import com.zennenor.android.rasmobile.Screens;
import com.zennenor.android.rasmobile.activity.BaseActivity;
import com.zennenor.android.rasmobile.activity.SettingsActivity;
import com.zennenor.android.rasmobile.activity.SiteListActivity;
import com.zennenor.android.rasmobile.activity.password.PasswordLockResetActivity;
import com.zennenor.android.rasmobile.activity.password.PasswordLockSettingsActivity;
import com.zennenor.android.rasmobile.activity.password.PasswordLockUnlockActivity;
import com.zennenor.android.rasmobile.data.AppSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PasswordLockTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The same singleton the app code reads, so values set here change what the screens do.
	 */
	private final AppSettings settings = AppSettings.getInstance();

	@After
	public void unlockAndTurnOff() {
		// Clears the static flag the second test sets, so a pending prompt does not carry over
		// into a later test.
		ReflectionHelpers.setStaticField(BaseActivity.class, "lockPending", false);
		settings.setUsePasswordLock(false);
		settings.setPassword("");
	}

	/**
	 * Types into the EditText under id 11217013 and clicks the view under 11217014. It then idles
	 * the main looper so work posted by the click has run before the caller asserts.
	 */
	private static void enter(Activity screen, String password) {
		((EditText) screen.findViewById(11217013)).setText(password);
		screen.findViewById(11217014).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Builds the password screen that the activity started for a result and types the passwords into it. */
	private static IntentForResult answer(Activity from, int requestCode, Class<? extends Activity> screen, String... passwords) {
		IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		// Fails early if the caller expected a different request than the one actually started.
		assertEquals(requestCode, started.requestCode);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, started.intent).setup();
		for (String password : passwords) {
			enter(controller.get(), password);
		}
		// The screen must finish once the last password is entered; otherwise its result code
		// would not be final.
		assertTrue(controller.get().isFinishing());
		// Passes the screen's own result code back to the caller through the original intent, as
		// the system would.
		shadowOf(from).receiveResult(started.intent, shadowOf(controller.get()).getResultCode(), null);
		controller.pause().stop().destroy();
		return started;
	}

	@Test
	public void lockTurnsOnAfterAMismatchChangesItsPasswordAndTurnsOff() throws Exception {
		// The flag is cleared before opening Settings, so the next screen started is the lock
		// settings screen and not an unlock prompt.
		ReflectionHelpers.setStaticField(BaseActivity.class, "lockPending", false);
		SettingsActivity list = SettingsTest.openSettings(app).get();
		list.findViewById(R.id.password_lock).performClick();
		IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
		ActivityController<PasswordLockSettingsActivity> controller =
				Robolectric.buildActivity(PasswordLockSettingsActivity.class, opened.intent).setup();
		PasswordLockSettingsActivity lock = controller.get();
		// With the lock off, the option to change its password is not shown.
		assertFalse(Screens.texts(lock).contains(app.getString(R.string.RS_PASSWORD_LOCK_CHANGE)));

		lock.findViewById(11217111).performClick();
		IntentForResult turnOn = shadowOf(lock).getNextStartedActivityForResult();
		Activity reset = Robolectric.buildActivity(PasswordLockResetActivity.class, turnOn.intent).setup().get();
		// A first entry of 1234 switches the screen to its confirmation title.
		enter(reset, "1234");
		assertTrue(Screens.texts(reset).contains(app.getString(R.string.RS_PASSWORD_LOCK_TURN_ON_CONFIRM_PASSWORD_TITLE)));
		// Confirming with 9999 does not match, so the screen returns to the enter title, vibrates
		// for 300 ms, stays open and leaves the lock off.
		enter(reset, "9999");
		assertTrue(Screens.texts(reset).contains(app.getString(R.string.RS_PASSWORD_LOCK_TURN_ON_ENTER_PASSWORD_TITLE)));
		ShadowVibrator vibrator = shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
		assertEquals(300, vibrator.getMilliseconds());
		assertFalse(reset.isFinishing() || settings.isUsePasswordLock());
		enter(reset, "4321");
		enter(reset, "4321");
		// The matching pair 4321 finishes the screen with result code 5, which is then handed to
		// the lock settings screen.
		assertEquals(5, shadowOf(reset).getResultCode());
		shadowOf(lock).receiveResult(turnOn.intent, 5, null);
		assertTrue(Screens.texts(lock).containsAll(Arrays.asList(
				app.getString(R.string.RS_PASSWORD_LOCK_TURN_OFF), app.getString(R.string.RS_PASSWORD_LOCK_CHANGE))));
		controller.pause().stop().destroy();
		shadowOf(list).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
		assertTrue(Screens.texts(list).contains(app.getString(R.string.RS_ON)));
		// Blanking the in-memory password before reloading proves 4321 was saved, not just held in
		// memory.
		settings.setPassword("");
		settings.loadSettings(app);
		assertEquals("4321", settings.getPassword());

		// coming back to the lock screen asks for the password first; Cancel leaves it
		list.findViewById(R.id.password_lock).performClick();
		ActivityController<PasswordLockSettingsActivity> left = Robolectric.buildActivity(PasswordLockSettingsActivity.class,
				shadowOf(list).getNextStartedActivityForResult().intent).setup();
		// Reopening the lock settings screen while the lock is on starts the unlock screen first.
		IntentForResult entry = shadowOf(left.get()).getNextStartedActivityForResult();
		ActivityController<PasswordLockUnlockActivity> unlock = Robolectric.buildActivity(PasswordLockUnlockActivity.class, entry.intent).setup();
		unlock.get().findViewById(11217015).performClick();
		// The unlock screen's result goes back to the lock screen; both must be finishing
		// afterwards.
		shadowOf(left.get()).receiveResult(entry.intent, shadowOf(unlock.get()).getResultCode(), null);
		assertTrue(unlock.get().isFinishing() && left.get().isFinishing());
		unlock.pause().stop().destroy();
		shadowOf(list).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
		list.findViewById(R.id.password_lock).performClick();
		controller = Robolectric.buildActivity(PasswordLockSettingsActivity.class,
				shadowOf(list).getNextStartedActivityForResult().intent).setup();
		lock = controller.get();
		// The unlock prompt uses request code 11217114; the right password leaves the lock
		// settings screen open.
		answer(lock, 11217114, PasswordLockUnlockActivity.class, "4321");
		assertFalse(lock.isFinishing());
		lock.findViewById(11217112).performClick();
		// The row under 11217112 starts the reset screen under that same code; two matching
		// entries of 8765 set the new password, which the reload confirms.
		answer(lock, 11217112, PasswordLockResetActivity.class, "8765", "8765");
		settings.loadSettings(app);
		assertEquals("8765", settings.getPassword());

		// While the lock is on, this row turns it off straight away with no password screen,
		// clearing the saved password and restoring the turn-on text.
		lock.findViewById(11217111).performClick();
		settings.loadSettings(app);
		assertFalse(settings.isUsePasswordLock());
		assertEquals("", settings.getPassword());
		assertTrue(Screens.texts(lock).contains(app.getString(R.string.RS_PASSWORD_LOCK_TURN_ON)));
	}

	@Test
	public void lockAsksOnStartAndOnReturnToTheApp() throws Exception {
		settings.setUsePasswordLock(true);
		settings.setPassword("2468");
		// Saved, so the lock state is in stored settings and not only in memory.
		settings.saveSettings(app);
		ReflectionHelpers.setStaticField(BaseActivity.class, "lockPending", true); // a fresh start

		ActivityController<SiteListActivity> controller = Robolectric.buildActivity(SiteListActivity.class).setup();
		SiteListActivity list = controller.get();
		IntentForResult ask = shadowOf(list).getNextStartedActivityForResult();
		// An unlock request on start uses request code 20480 and LOCK_MODE 3; the -1 default would
		// show a missing extra.
		assertEquals(20480, ask.requestCode);
		assertEquals(3, ask.intent.getIntExtra("LOCK_MODE", -1));
		ActivityController<PasswordLockUnlockActivity> unlock = Robolectric.buildActivity(PasswordLockUnlockActivity.class, ask.intent).setup();
		enter(unlock.get(), "1111");
		// All texts are joined so the message is found even when it is only part of a longer text.
		assertTrue(Screens.texts(unlock.get()).toString(),
				String.join("\n", Screens.texts(unlock.get())).contains(app.getString(R.string.RS_PASSWORD_LOCK_NOT_MATCHED)));
		assertFalse(unlock.get().isFinishing());
		enter(unlock.get(), "2468");
		assertTrue(unlock.get().isFinishing());
		assertEquals(5, shadowOf(unlock.get()).getResultCode());
		unlock.pause().stop().destroy();
		shadowOf(list).receiveResult(ask.intent, 5, null);
		// After a correct unlock, pausing and resuming must not ask again: nothing new is started.
		controller.pause().resume();
		assertNull(shadowOf(list).getNextStartedActivityForResult());

		// the user goes to the home screen and comes back
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// A single process entry for this package, set to cached importance while the activity
		// stops, makes the app look like it is in the background.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(am).setProcesses(Collections.singletonList(process));
		controller.pause().stop();
		// The same entry is switched to foreground before the restart, so the return looks like
		// coming back to the app.
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		controller.restart().start().resume();
		ask = shadowOf(list).getNextStartedActivityForResult();
		// Coming back asks for the password again with the same request code as on start.
		assertEquals(20480, ask.requestCode);
	}
}
