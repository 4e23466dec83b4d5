/*
 * Drives the site list screen through the jobs a list row starts: renaming a site in its form,
 * starring it as a favourite, switching push on and off, and opening the watch, search, settings
 * and push message screens. Each test first adds sites to the SiteRegistry singleton and saves
 * them, then opens the list with Sites.open. Rows are found by their shown text through the Sites
 * helpers, and queued main-looper work is run with idle() before the screen is checked. The form
 * is built apart from the list, so its result is handed to the list by hand with receiveResult.
 */
package com.zennenor.android.rasmobile.sites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.matrixnetwork.android.matrixvideo.R;
import com.zennenor.android.rasmobile.Screens;
import com.zennenor.android.rasmobile.activity.PushMessageActivity;
import com.zennenor.android.rasmobile.activity.SearchActivity;
import com.zennenor.android.rasmobile.activity.SettingsActivity;
import com.zennenor.android.rasmobile.activity.SiteInfoActivity;
import com.zennenor.android.rasmobile.activity.SiteListActivity;
import com.zennenor.android.rasmobile.activity.WatchActivity;
import com.zennenor.android.rasmobile.activity.site.SiteItemView;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

import stubs.redx.ShadowRPush;

/** Jobs started from a row of the site list: edit and rename, favourite. */
@RunWith(RobolectricTestRunner.class)
public class SiteRowTest extends ScreenTest {
	@Test
	public void editRenamesTheSite() throws Exception {
		SiteRegistry.getInstance().addSite(Sites.office());
		// Saving as well as adding keeps the stored copy the same as memory before any screen
		// opens.
		SiteRegistry.getInstance().save(app);
		SiteListActivity list = Sites.open(SiteListActivity.class, null);

		// editFromRow opens the row's controls, clicks Edit and returns the intent the app
		// started; the form is then built from that same intent, so it gets the site's extras.
		Intent edit = Sites.editFromRow(list, "Office");
		assertEquals(SiteInfoActivity.class.getName(), edit.getComponent().getClassName());
		SiteInfoActivity form = Sites.open(SiteInfoActivity.class, edit);
		// The message prints every text on the form if the check fails.
		assertTrue(Screens.texts(form).toString(), Screens.texts(form).contains(app.getString(R.string.RS_EDIT)));
		// These are the name, address and user ID of Sites.office(); its password is not looked
		// for.
		assertTrue(Screens.texts(form).containsAll(java.util.Arrays.asList("Office", "127.0.0.1", "admin")));

		// Sites.fillSite types a site's name into this same item, so this renames "Office" to
		// "Head office".
		Sites.type(form, 11212022, "Head office");
		form.findViewById(11212041).performClick();
		// The list is checked only after the form has finished itself.
		Screens.waitFor(form::isFinishing);
		// The form's RESULT_OK is handed back for the same intent, and idle() then runs the work
		// the list posts for it.
		shadowOf(list).receiveResult(edit, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();

		List<String> shown = Screens.texts(list);
		assertTrue(shown.toString(), shown.contains("Head office"));
		// contains matches whole texts, so "Head office" does not count as "Office"; with the
		// registry check below, this shows the rename replaced the site rather than adding a copy.
		assertFalse(shown.contains("Office"));
		assertNull(SiteRegistry.getInstance().getSite("Office"));
	}

	@Test
	public void starMakesAFavouriteThatSortsFirst() throws Exception {
		SiteRegistry.getInstance().addSite(Sites.office());
		SiteRegistry.getInstance().addSite(SiteInfo.create("Annex", "admin", "x", "127.0.0.2", "", false, 8016, 8016, 8016, false, ""));
		SiteRegistry.getInstance().save(app);
		SiteListActivity list = Sites.open(SiteListActivity.class, null);
		List<String> shown = Screens.texts(list);
		// Without a favourite Annex is shown above Office, so the later check proves the star
		// moved Office up.
		assertTrue(shown.indexOf("Annex") < shown.indexOf("Office"));

		Sites.row(list, "Office").findViewById(R.id.SITE_INFO_VIEW_FAVORITE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(SiteRegistry.getInstance().getSite("Office").isFavorite());
		((ViewGroup) list.findViewById(11211201)).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shown = Screens.texts(list);
		assertTrue(shown.toString(), shown.indexOf("Office") < shown.indexOf("Annex"));

		// Clearing memory and loading again shows the favourite flag was written to storage, not
		// only set in memory.
		SiteRegistry.getInstance().clear();
		SiteRegistry.getInstance().load(app);
		assertTrue(SiteRegistry.getInstance().getSite("Office").isFavorite());
	}

	@Test
	public void pushToggleRegistersAndUnregistersTheRecorderAndTheListSaysPushOn() throws Exception {
		SiteRegistry.getInstance().addSite(Sites.office());
		SiteRegistry.getInstance().save(app);
		// registrations is static and outlives earlier tests, so it is cleared to make index 0
		// this test's first registration.
		ShadowRPush.registrations.clear();
		SiteListActivity list = Sites.open(SiteListActivity.class, null);
		Intent edit = Sites.editFromRow(list, "Office");
		SiteInfoActivity form = Sites.open(SiteInfoActivity.class, edit);
		assertTrue(Screens.texts(form).contains(app.getString(R.string.RS_USE_PUSH)));

		form.findViewById(11212021).findViewById(11212211).performClick();
		// waitFor polls until the registry shows push on, rather than assuming the click finished
		// the change.
		Screens.waitFor(() -> SiteRegistry.getInstance().getSite("Office").isUsePushService());
		assertEquals("service", ShadowRPush.registrations.get(0).get(0));
		// Entries 4 and 5 of a registration are the push flag as text and the site's address.
		assertEquals(Arrays.asList("true", "127.0.0.1"), ShadowRPush.registrations.get(0).subList(4, 6));
		form.findViewById(11212021).findViewById(11212211).performClick();
		Screens.waitFor(() -> !SiteRegistry.getInstance().getSite("Office").isUsePushService());
		// The second click gives a second registration, now with "false".
		assertEquals(Arrays.asList("false", "127.0.0.1"), ShadowRPush.registrations.get(1).subList(4, 6));
		form.findViewById(11212021).findViewById(11212211).performClick();
		// A third click leaves push on, which the list must show afterwards.
		Screens.waitFor(() -> SiteRegistry.getInstance().getSite("Office").isUsePushService());
		// Leaving with back gives RESULT_CANCELED, yet the list is expected to show push on, so
		// the toggle must be stored when it is clicked, not when the form is saved.
		form.onBackPressed();
		shadowOf(list).receiveResult(edit, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Screens.texts(list).toString(), Screens.texts(list).contains(app.getString(R.string.RS_PUSH_ON)));
	}

	@Test
	public void rowAndTitleButtonsOpenTheirScreens() throws Exception {
		SiteRegistry.getInstance().addSite(Sites.office());
		SiteRegistry.getInstance().save(app);
		SiteListActivity list = Sites.open(SiteListActivity.class, null);
		SiteItemView row = Sites.row(list, "Office");
		Sites.clickRowButton(list, "Office", R.id.SITE_CONTROL_VIEW_BTN_LIVE);
		// Watch is started for a result with request code 5, search below with 6.
		assertStarted(list, WatchActivity.class, 5);
		// PLAY is clicked on the row found earlier, without opening its controls again.
		row.findViewById(R.id.SITE_CONTROL_VIEW_BTN_PLAY).performClick();
		assertStarted(list, SearchActivity.class, 6);
		list.findViewById(11211113).performClick();
		// Settings and push messages are checked with getNextStartedActivity, not the for-result
		// call that assertStarted uses.
		assertEquals(SettingsActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		list.findViewById(11211112).performClick();
		assertEquals(PushMessageActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Takes the next activity the list started for a result and checks its class, its request
	 * code, the site key extra equal to "Office" and the host type extra equal to "DEVICE".
	 */
	private static void assertStarted(SiteListActivity list, Class<?> screen, int requestCode) {
		ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		assertEquals("Office", started.intent.getStringExtra("SITE_INFO_SITEKEY"));
		assertEquals("DEVICE", started.intent.getStringExtra("HOST_INFO_TYPE"));
	}
}
