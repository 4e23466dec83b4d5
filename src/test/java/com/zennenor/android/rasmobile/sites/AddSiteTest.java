package com.zennenor.android.rasmobile.sites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.matrixnetwork.android.matrixvideo.R;
import com.zennenor.android.rasmobile.Screens;
import com.zennenor.android.rasmobile.activity.SiteInfoActivity;
import com.zennenor.android.rasmobile.activity.SiteListActivity;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.data.SiteGroupRepository;
import com.zennenor.android.rasmobile.data.SiteRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.redx.Recorders;

@RunWith(RobolectricTestRunner.class)
public class AddSiteTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Recorders.reset();
		SiteRegistry.getInstance().clear();
		for (com.zennenor.android.rasmobile.data.SiteGroup g : SiteGroupRepository.getInstance().listAll()) {
			SiteGroupRepository.getInstance().removeGroup(g.getName());
		}
		AppSettings.getInstance().setUsePasswordLock(false);
	}

	@Test
	public void addSiteByAddressIsListedAfterSave() throws Exception {
		ActivityController<SiteListActivity> list = Robolectric.buildActivity(SiteListActivity.class).setup();
		assertTrue(shadowOf(list.get()).clickMenuItem(R.id.add_option));
		AlertDialog menu = null;
		Intent add = Screens.nextStartedActivity(app);
		assertEquals(SiteInfoActivity.class.getName(), add.getComponent().getClassName());

		ActivityController<SiteInfoActivity> form = Robolectric.buildActivity(SiteInfoActivity.class, add).setup();
		type(form.get(), 11212022, "Office");
		type(form.get(), 11212024, "127.0.0.1");
		type(form.get(), 11212025, "8016");
		type(form.get(), 11212028, "admin");
		type(form.get(), 11212029, "wrong");
		form.get().findViewById(11212041).performClick();
		AlertDialog error = waitForDialog(app.getString(R.string.RS_WHYDISCONNECT_REASON_2));
		assertEquals(null, SiteRegistry.getInstance().getSite("Office"));
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		type(form.get(), 11212029, "admin1234");
		form.get().findViewById(11212041).performClick();
		Screens.waitFor(() -> form.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(form.get()).getResultCode());
		shadowOf(list.get()).receiveResult(add, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Screens.texts(list.get()).toString(), Screens.texts(list.get()).containsAll(java.util.Arrays.asList("Office", "127.0.0.1", app.getString(R.string.RS_REGISTERED) + " 1")));
	}

	/** Waits for an alert dialog showing the message and returns it. */
	static AlertDialog waitForDialog(String message) throws InterruptedException {
		Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void type(Activity activity, int item, String text) {
		((EditText) activity.findViewById(item).findViewById(11212311)).setText(text);
	}
}
