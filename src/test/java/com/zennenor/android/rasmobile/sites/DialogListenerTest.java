/*
 * Checks that the camera-list and device-type dialogs call their listeners once per user action.
 * Each call is recorded as a string in calls, so the order can be compared.
 */
package com.zennenor.android.rasmobile.sites;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.zennenor.android.rasmobile.activity.SiteListActivity;
import com.zennenor.android.rasmobile.activity.dialog.CameraListDialog;
import com.zennenor.android.rasmobile.activity.dialog.DeviceTypeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The camera-list and audio-device dialogs report each choice once. */
@RunWith(RobolectricTestRunner.class)
public class DialogListenerTest extends ScreenTest {
	private final List<String> calls = new ArrayList<>();

	private AlertDialog shown() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * The looper is idled after the click so that any callbacks the dialog posts have run before
	 * the asserts.
	 */
	private void close(Runnable click) {
		click.run();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachChoiceIsReportedOnce() {
		SiteListActivity screen = Sites.open(SiteListActivity.class, null);
		CameraListDialog.Listener cameras = new CameraListDialog.Listener() {
			@Override
			public void onCancel() {
				calls.add("cancel");
			}

			@Override
			public void onSelect(int index, int pageSize) {
				calls.add("select " + index);
			}
		};
		// Clicking item 1 reports select 1, and the negative button of a second dialog reports
		// cancel. Neither dismissal adds any other call.
		CameraListDialog.show(screen, 0, 1, new String[] {"Entrance", "Lobby"}, cameras);
		AlertDialog list = shown();
		close(() -> shadowOf(list).clickOnItem(1));
		CameraListDialog.show(screen, 0, 1, new String[] {"Entrance", "Lobby"}, cameras);
		AlertDialog again = shown();
		close(() -> again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick());
		assertEquals(List.of("select 1", "cancel"), calls);

		calls.clear();
		DeviceTypeDialog.show(screen, new DeviceTypeDialog.Listener() {
			@Override
			public void onCancel() {
				calls.add("nvr");
			}

			@Override
			public void onDismiss() {
				calls.add("dismiss");
			}

			@Override
			public void onCamera() {
				calls.add("camera");
			}
		});
		AlertDialog audio = shown();
		// The negative button of the device-type dialog reaches only onDismiss. onCancel, which
		// would record nvr, is not called.
		close(() -> audio.getButton(AlertDialog.BUTTON_NEGATIVE).performClick());
		assertEquals(List.of("dismiss"), calls);
	}
}
