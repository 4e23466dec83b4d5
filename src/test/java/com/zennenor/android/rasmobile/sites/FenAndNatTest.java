/*
 * Tests the FEN querier and NAT discovery screens. Each test opens its activity with a plain
 * intent, clicks buttons found by their label and reads the visible texts with Screens.texts. The
 * result depends on state set beforehand: the FEN server in AppSettings, or the static natType on
 * ShadowRCore.
 */
package com.zennenor.android.rasmobile.sites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.matrixnetwork.android.matrixvideo.R;
import com.zennenor.android.rasmobile.Screens;
import com.zennenor.android.rasmobile.activity.FenQuerierActivity;
import com.zennenor.android.rasmobile.activity.NatDiscoveryActivity;
import com.zennenor.android.rasmobile.data.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.redx.ShadowRCore;

/** The FEN querier and NAT discovery screens of the settings' R&D items (started there with plain intents). */
@RunWith(RobolectricTestRunner.class)
public class FenAndNatTest extends ScreenTest {

	/**
	 * Clicks the first Button in the view tree whose label matches exactly, and get() fails the
	 * test if there is none. Idling the main looper then runs what the click posted, so dialogs
	 * and result texts exist before the caller asserts.
	 */
	private static void click(android.app.Activity screen, String text) {
		Sites.all(screen.getWindow().getDecorView(), new ArrayList<>()).stream()
				.filter(v -> v instanceof Button && text.equals(((Button) v).getText().toString())).findFirst().get().performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void fenNameLookupShowsTheRecorderOrTheError() throws Exception {
		// Set before the screen opens, since the next assertion expects these two values already
		// in its fields.
		AppSettings.getInstance().setDvrnsAddressAndPort("127.0.0.1", 10088);
		FenQuerierActivity screen = Sites.open(FenQuerierActivity.class, new Intent(app, FenQuerierActivity.class));
		assertTrue(Screens.texts(screen).containsAll(Arrays.asList("127.0.0.1", "10088")));
		Sites.typeByHint(screen, "Name", "shop-dvr");
		click(screen, app.getString(R.string.RS_QUERY));
		List<String> shown = Screens.texts(screen);
		// Each value is read as the text right after its label, so the label and its value must
		// stay next to each other in layout order.
		assertEquals("127.0.0.1", shown.get(shown.indexOf("External Address :") + 1));
		assertEquals("8017", shown.get(shown.indexOf("Watch Port :") + 1));
		click(screen, "Check");
		assertTrue(Screens.texts(screen).contains("OK"));

		// The same screen is queried again with an unknown name, and the result is expected as an
		// error dialog with the message NO_NAME.
		Sites.typeByHint(screen, "Name", "nobody");
		click(screen, app.getString(R.string.RS_QUERY));
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.RS_CONNECTION_FAILED), shadowOf(error).getTitle());
		assertEquals("NO_NAME", shadowOf(error).getMessage());
	}

	@Test
	public void fenQueryWithAnEmptyPortKeepsTheScreenOpen() {
		FenQuerierActivity screen = Sites.open(FenQuerierActivity.class, new Intent(app, FenQuerierActivity.class));
		// An emptied port must not make the query close the activity.
		Sites.typeByHint(screen, "Port", "");
		Sites.typeByHint(screen, "Name", "shop-dvr");
		click(screen, app.getString(R.string.RS_QUERY));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void natQueryShowsTheNatType() {
		// natType is read when each query runs, so changing it between clicks changes the result:
		// 2 is expected as Full cone and 9 as Mobile.
		ShadowRCore.natType = 2;
		NatDiscoveryActivity screen = Sites.open(NatDiscoveryActivity.class, new Intent(app, NatDiscoveryActivity.class));
		click(screen, app.getString(R.string.RS_QUERY));
		assertTrue(Screens.texts(screen).contains("Full cone"));
		ShadowRCore.natType = 9;
		click(screen, app.getString(R.string.RS_QUERY));
		assertTrue(Screens.texts(screen).contains("Mobile"));
	}
}
