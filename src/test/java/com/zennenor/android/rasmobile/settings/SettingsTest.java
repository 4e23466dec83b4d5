/*
 * Drives the settings screen as a user would: it opens the screen from the site list, flips its
 * switches and edits rows through their input dialogs. It then checks what the screen shows and
 * what AppSettings, the site registry, the core and PushManager hold afterwards. Static helpers
 * open the screen, fill a row's dialog and search a view tree. Hidden commands typed into the
 * server-address row and repeated taps on the push header reveal extra sections, and the tests
 * reset the shared state these change.
 */
package com.zennenor.android.rasmobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.matrixnetwork.android.matrixvideo.R;
import com.zennenor.android.rasmobile.Screens;
import com.zennenor.android.rasmobile.activity.SettingsActivity;
import com.zennenor.android.rasmobile.activity.SiteListActivity;
import com.zennenor.android.rasmobile.data.AppSettings;

import com.zennenor.android.rasmobile.FeatureFlags;
import com.zennenor.android.rasmobile.OemId;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRegistry;
import com.zennenor.android.rasmobile.push.PushManager;
import com.zennenor.android.rasmobile.redx.TwoFactorAuthenticator.TwoFactorMode;
import com.zennenor.android.redx.core.RCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stubs.redx.ShadowRCore;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Settings as the site list's setup button opens it. */
	static ActivityController<SettingsActivity> openSettings(Application app) throws Exception {
		// The main looper is idled after each build and click, so that posted work such as the
		// started intent is done before the next step reads it.
		SiteListActivity list = Robolectric.buildActivity(SiteListActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		list.findViewById(11211113).performClick();
		Intent intent = Screens.nextStartedActivity(app);
		// SettingsActivity is built from the intent the list actually started, so it gets the same
		// extras as in the app.
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return settings;
	}

	/** Types the text into the dialog that the row opens and presses OK. */
	static void edit(SettingsActivity settings, int row, String text) {
		// The row's click must open an AlertDialog. The first EditText found in its decor view is
		// filled and the positive button pressed, then the looper is idled so the row shows its
		// new value.
		settings.findViewById(row).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText input = find(dialog.getWindow().getDecorView(), EditText.class);
		input.setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search that checks the view itself before its children. It returns the first
	 * view of the given type in that order, or null when the tree has none.
	 */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * A switch counts as on when its check view's background was created from common_check_on; any
	 * other background reads as off.
	 */
	private static boolean isOn(SettingsActivity settings, int row) {
		View check = settings.findViewById(row).findViewById(11212211);
		return shadowOf(check.getBackground()).getCreatedFromResId() == R.drawable.common_check_on;
	}

	@Test
	public void everyItemChangesWhatItSaysAndSurvivesARestart() throws Exception {
		AppSettings stored = AppSettings.getInstance();
		stored.setEnable2fa(true);
		stored.setEnableDualTrack(true);
		stored.setUsePushVibrate(true);
		stored.setUsePushSound(true);
		stored.setUsePtzReverseGesture(false);
		// Known values are saved first so each switch starts from a fixed state, whatever earlier
		// tests left behind.
		stored.saveSettings(app);
		ActivityController<SettingsActivity> controller = openSettings(app);
		SettingsActivity settings = controller.get();

		int[] toggles = {R.id.notification_vibrate, R.id.notification_sound, R.id.network_cellular_data,
				R.id.network_bandwidth_limit, R.id.ptz_reverse_gesture};
		boolean[] before = new boolean[toggles.length];
		for (int i = 0; i < toggles.length; i++) {
			before[i] = isOn(settings, toggles[i]);
			// Each switch is clicked through its check view and must then show the opposite of
			// what it showed before.
			settings.findViewById(toggles[i]).findViewById(11212211).performClick();
			assertEquals(!before[i], isOn(settings, toggles[i]));
		}
		edit(settings, R.id.server_address, "127.0.0.1");
		edit(settings, R.id.server_port, "10089");
		edit(settings, R.id.recipient_phone_number, "0212345678");
		edit(settings, R.id.device_name, "Front desk");
		settings.findViewById(R.id.stream_header).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// Picker value 1 selects the sub stream, and its label appears on the screen only once the
		// change has been applied, hence the wait.
		find(picker.getWindow().getDecorView(), NumberPicker.class).setValue(1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.waitFor(() -> Screens.texts(settings).contains(app.getString(R.string.RS_SUB_STREAM)));
		List<String> shown = Screens.texts(settings);
		assertTrue(shown.toString(), shown.contains("127.0.0.1"));
		assertTrue(shown.contains("10089"));
		assertTrue(shown.contains("0212345678"));
		assertTrue(shown.contains("Front desk"));
		controller.pause().stop().destroy();

		// a new process starts from defaults and loads settings.xml as MainApp does
		stored.setDvrnsAddress("localhost");
		// Like the address above, these values are overwritten before loadSettings, so the checks
		// below pass only if the saved file restores them.
		stored.setPhoneNumber("");
		stored.setUsePushVibrate(before[0]);
		stored.loadSettings(app);
		SettingsActivity again = openSettings(app).get();
		shown = Screens.texts(again);
		assertTrue(shown.toString(), shown.contains("127.0.0.1"));
		assertTrue(shown.contains("10089"));
		assertTrue(shown.contains("0212345678"));
		assertTrue(shown.contains("Front desk"));
		assertTrue(shown.contains(app.getString(R.string.RS_SUB_STREAM)));
		for (int i = 0; i < toggles.length; i++) {
			assertEquals(!before[i], isOn(again, toggles[i]));
		}
	}

	@Test
	public void aPortBeyondNumberRangeKeepsTheEarlierPort() throws Exception {
		SettingsActivity settings = openSettings(app).get();
		edit(settings, R.id.server_port, "10090");
		// 99999999999 is above the int maximum of 2147483647, so the entry is refused and 10090
		// stays both in AppSettings and on the screen.
		edit(settings, R.id.server_port, "99999999999");
		assertEquals(10090, AppSettings.getInstance().getDvrnsPort());
		assertTrue(Screens.texts(settings).contains("10090"));
	}

	@Test
	public void fenConsoleTakesTheHiddenCommands() throws Exception {
		SiteInfo site = SiteInfo.create("Lobby", "admin", "1234", "127.0.0.1", "", false, 8016, 8017, 8018, false, "");
		// The one site starts in the Verify two-factor state, so the move to Register that reset
		// 2fa causes can be seen once the registry is reloaded from its saved file.
		site.setTfaStatus(TwoFactorMode.Verify.value());
		SiteRegistry.getInstance().clear();
		SiteRegistry.getInstance().addSite(site);
		ShadowRCore core = Shadow.extract(RCore.getInstance());
		ActivityController<SettingsActivity> controller = openSettings(app);
		SettingsActivity settings = controller.get();
		String address = AppSettings.getInstance().getDvrnsAddress();
		try {
			// Each hidden command goes through the server-address dialog, and the assert after the
			// block shows the stored address itself is left unchanged.
			for (String command : new String[] {"show me the query", "how am i", "show me the scanner", "reset 2fa"}) {
				edit(settings, R.id.server_address, command);
			}
			edit(settings, R.id.server_address, "ips please");
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("IPS Checker is"));
			// With an argument, the command sets the core's OEM id to the matching constant and
			// toasts its name. Without an argument, the core gets the other id checked below.
			edit(settings, R.id.server_address, "pimp my red kt");
			assertEquals("OEM_ID_KT", ShadowToast.getTextOfLatestToast());
			assertEquals(OemId.OEM_ID_KT.toREDOEMID(), core.oem);
			edit(settings, R.id.server_address, "pimp my red");
			assertEquals(OemId.OEM_ID_IDIS_KOREA.toREDOEMID(), core.oem);
		} finally {
			// FeatureFlags fields are static, so they are cleared in finally even when an
			// assertion fails.
			FeatureFlags.debugSitesEnabled = false;
			FeatureFlags.multiSiteEnabled = false;
		}
		assertEquals(address, AppSettings.getInstance().getDvrnsAddress());
		SiteRegistry.getInstance().clear();
		SiteRegistry.getInstance().load(app);
		assertEquals(TwoFactorMode.Register.value(), SiteRegistry.getInstance().getAllSites().get(0).getTfaStatus());
		SiteRegistry.getInstance().clear();
		controller.pause().stop().destroy();

		// the revealed sections stay for the rest of the process
		List<String> shown = Screens.texts(openSettings(app).get());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("FEN Querier", "NAT Discovery", "Local Scanner")));
	}

	@Test
	public void twentyTapsOnPushMessagesShowThePushServer() throws Exception {
		SettingsActivity first = openSettings(app).get();
		// Twenty taps on the push header in one settings screen make the push-server row appear in
		// the next screen opened.
		for (int i = 0; i < 20; i++) {
			first.findViewById(R.id.notification_header).performClick();
		}
		SettingsActivity settings = openSettings(app).get();
		edit(settings, R.id.push_server_address, "127.0.0.1");
		Screens.waitFor(() -> Screens.texts(settings).contains("127.0.0.1"));
		assertEquals("127.0.0.1", PushManager.getInstance().getOemInfo().getPushHost());
		// The push address is emptied afterwards because AppSettings outlives this test.
		AppSettings.getInstance().setPushAddress("");
	}
}
