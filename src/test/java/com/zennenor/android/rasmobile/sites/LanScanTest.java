/*
 * Tests the LAN scanner screen. wifi sets the Wi-Fi state that Robolectric reports before the
 * screen opens. Scan starts a search, and the Scan button becoming enabled again marks the end.
 * The found recorder is tapped, logged in through a dialog, saved to SiteRegistry and watched.
 * Without Wi-Fi, the screen shows an error and closes.
 */
package com.zennenor.android.rasmobile.sites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.matrixnetwork.android.matrixvideo.R;
import com.zennenor.android.rasmobile.Screens;
import com.zennenor.android.rasmobile.activity.LocalScannerActivity;
import com.zennenor.android.rasmobile.activity.SiteListActivity;
import com.zennenor.android.rasmobile.activity.WatchActivity;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The LAN scanner of the settings' R&D items (started there with a plain intent). */
@RunWith(RobolectricTestRunner.class)
public class LanScanTest extends ScreenTest {
	/**
	 * Searches the view tree on every call, so the waitFor lambda sees the current button rather
	 * than one captured earlier.
	 */
	private static Button button(LocalScannerActivity screen, String text) {
		return (Button) Sites.all(screen.getWindow().getDecorView(), new ArrayList<>()).stream()
				.filter(v -> v instanceof Button && text.equals(((Button) v).getText().toString())).findFirst().get();
	}

	/**
	 * Registers a Wi-Fi NetworkInfo whose detailed and simple states agree, CONNECTED or
	 * DISCONNECTED, so the scanner gets the same answer whichever state it reads.
	 */
	private void wifi(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	@Test
	public void scanFindsTheLanRecorderAndTapAddsItAndWatches() throws Exception {
		wifi(true);
		LocalScannerActivity screen = Sites.open(LocalScannerActivity.class, new Intent(app, LocalScannerActivity.class));
		button(screen, "Scan").performClick();
		// Scan is expected to stay disabled while scanning, so its enabled state signals the end.
		Screens.waitFor(() -> button(screen, "Scan").isEnabled());
		ListView rows = (ListView) Sites.all(screen.getWindow().getDecorView(), new ArrayList<>()).stream()
				.filter(v -> v instanceof ListView).findFirst().get();
		// Exactly one row is expected: the recorder answering on 127.0.0.1.
		assertEquals(1, rows.getAdapter().getCount());
		List<String> shown = Screens.texts(screen);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("127.0.0.1", "NVR-0400")));

		shadowOf(rows).performItemClick(0);
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		List<EditText> fields = new ArrayList<>();
		// Only shown fields are collected, so hidden EditTexts don't shift the indexes: 0 is the
		// user and 1 the password.
		Sites.all(login.getWindow().getDecorView(), new ArrayList<>()).stream().filter(v -> v instanceof EditText && v.isShown())
				.forEach(v -> fields.add((EditText) v));
		fields.get(0).setText("admin");
		fields.get(1).setText("admin1234");
		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The site key given to the watch screen is the address, which is also the name the new
		// site is saved under.
		Intent watch = Screens.nextStartedActivity(app);
		assertEquals(WatchActivity.class.getName(), watch.getComponent().getClassName());
		assertEquals("127.0.0.1", watch.getStringExtra("SITE_INFO_SITEKEY"));
		SiteInfo site = SiteRegistry.getInstance().getSite("127.0.0.1");
		assertEquals("admin", site.getUserId());
		assertEquals("admin1234", site.getPassword());
		// 8016 is expected as the saved port, although the login dialog never asks for one.
		assertEquals(8016, site.getPort());
		// After a finished scan, Back is expected to close the screen.
		screen.onBackPressed();
		assertTrue("Back after a finished scan leaves", screen.isFinishing());

		// Only the in-memory registry is cleared, so the list must read the site back from its
		// file. This shows that the login saved it.
		SiteRegistry.getInstance().clear();
		SiteListActivity list = Sites.open(SiteListActivity.class, null);
		assertTrue(Screens.texts(list).containsAll(Arrays.asList("127.0.0.1", app.getString(R.string.RS_REGISTERED) + " 1")));
	}

	@Test
	public void withoutALocalNetworkTheScannerSaysSoAndCloses() throws Exception {
		// With Wi-Fi down, Scan is expected to show the not-permitted dialog, and its OK button
		// closes the screen.
		wifi(false);
		LocalScannerActivity screen = Sites.open(LocalScannerActivity.class, new Intent(app, LocalScannerActivity.class));
		button(screen, "Scan").performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.RS_CONNECTION_NOT_PERMITTED), shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}
}
