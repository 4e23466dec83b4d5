package com.zennenor.android.rasmobile.sites;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.matrixnetwork.android.matrixvideo.R;
import com.zennenor.android.rasmobile.Screens;
import com.zennenor.android.rasmobile.activity.dialog.DialogManager;
import com.zennenor.android.rasmobile.activity.site.SiteItemView;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.data.SiteGroup;
import com.zennenor.android.rasmobile.data.SiteGroupRepository;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRegistry;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.redx.Recorders;

/** What the site tests share: a clean start, typing into form items, dialogs and list rows. */
final class Sites {
	private Sites() {
	}

	/**
	 * Controllers of the activities opened in the current test; closeAll destroys them and empties
	 * the list.
	 */
	private static final List<ActivityController<?>> open = new ArrayList<>();

	/** Builds and shows an activity as the app started it; {@link #closeAll} destroys it after the test. */
	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start and resume, so it is showing when
		// returned.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		open.add(c);
		return c.get();
	}

	/** Destroys the activities the test opened (they stay subscribed to app messages until then). */
	static void closeAll() {
		for (ActivityController<?> c : open) {
			c.pause().stop().destroy();
		}
		open.clear();
	}

	/** Fresh recorders, no sites and no groups in memory, no password lock. */
	static void reset() {
		Recorders.reset();
		SiteRegistry.getInstance().clear();
		for (SiteGroup g : SiteGroupRepository.getInstance().listAll()) {
			SiteGroupRepository.getInstance().removeGroup(g.getName());
		}
		AppSettings.getInstance().setUsePasswordLock(false);
		// Closes any dialog a previous test left open, so the latest-dialog checks start fresh.
		DialogManager.getInstance().dismiss();
	}

	/** The stand-in recorder "office" as a saved site. */
	static SiteInfo office() {
		return SiteInfo.create("Office", "admin", "admin1234", "127.0.0.1", "", false, 8016, 8016, 8016, false, "");
	}

	/** Types into the text field of a form item. */
	static void type(Activity activity, int item, String text) {
		((EditText) activity.findViewById(item).findViewById(11212311)).setText(text);
	}

	/** Types into the text field that shows the hint. */
	static void typeByHint(Activity activity, String hint, String text) {
		// A null hint becomes "null" through String.valueOf, so a field without a hint never
		// matches and never throws. Fails the test when no field shows the hint.
		all(activity.getWindow().getDecorView(), new ArrayList<>()).stream()
				.filter(v -> v instanceof EditText && hint.equals(String.valueOf(((EditText) v).getHint())))
				.map(v -> (EditText) v).findFirst().get().setText(text);
	}

	/** Fills the site form's name, address, user ID and password items. */
	static void fillSite(Activity form, String name, String address, String userId, String password) {
		// Form item IDs for name, address, user ID and password. Each item holds its text field
		// under 11212311.
		type(form, 11212022, name);
		type(form, 11212024, address);
		type(form, 11212028, userId);
		type(form, 11212029, password);
	}

	/** Waits for an alert dialog showing the message and returns it. */
	static AlertDialog waitForDialog(String message) throws InterruptedException {
		try {
			Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		} catch (AssertionError e) {
			// On timeout, the error names both the awaited message and the latest dialog's
			// message, or null if no dialog showed.
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			throw new AssertionError("no dialog " + message + ", latest " + (d == null ? null : shadowOf(d).getMessage()));
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The list row that shows the name. */
	static SiteItemView row(Activity list, String name) {
		for (View v : all(list.getWindow().getDecorView(), new ArrayList<>())) {
			// A row matches when any text under it equals the name exactly; the first match in
			// view-tree order wins.
			if (v instanceof SiteItemView && Screens.texts(v, new ArrayList<>()).contains(name)) {
				return (SiteItemView) v;
			}
		}
		throw new AssertionError("no row " + name + " in " + Screens.texts(list));
	}

	/**
	 * Depth-first, each parent before its children. It appends to out and returns the same list.
	 */
	static List<View> all(View v, List<View> out) {
		out.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				all(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	/** Clicks the row's Edit button and returns the form the app starts for it. */
	static Intent editFromRow(Activity list, String name) throws InterruptedException {
		// Sends the row's Edit click, then takes the started activity from the application, not
		// from the list.
		clickRowButton(list, name, R.id.SITE_CONTROL_VIEW_BTN_EDIT);
		return Screens.nextStartedActivity(list.getApplication());
	}

	/** Opens the row's buttons and clicks one of them. */
	static void clickRowButton(Activity list, String name, int button) {
		SiteItemView row = row(list, name);
		// Clicking the row's info area opens its control buttons. The assertion fails the test if
		// they did not appear.
		row.findViewById(R.id.SITE_INFO_VIEW).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, row.getControlView().getVisibility());
		row.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
