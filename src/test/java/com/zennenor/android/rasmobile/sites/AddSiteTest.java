/*
 * Walks the add and edit site form opened from the site list. It covers saving, the rejection of a
 * wrong password, the rules that keep the save button disabled, opening with a null locale, and
 * adding a site by name instead of address. The form is started from the intent the list's menu
 * produces, and its result is handed back to the list by hand so the list refreshes.
 */
package com.zennenor.android.rasmobile.sites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.matrixnetwork.android.matrixvideo.R;
import com.zennenor.android.rasmobile.OemHelper;
import com.zennenor.android.rasmobile.Screens;
import com.zennenor.android.rasmobile.activity.SiteInfoActivity;
import com.zennenor.android.rasmobile.activity.SiteListActivity;
import com.zennenor.android.rasmobile.data.SiteGroup;
import com.zennenor.android.rasmobile.data.SiteGroupRepository;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRegistry;
import com.zennenor.android.rasmobile.util.LocaleHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AddSiteTest extends ScreenTest {
	@Test
	public void addSiteByAddressIsListedAfterSave() throws Exception {
		SiteListActivity list = Sites.open(SiteListActivity.class, null);
		assertTrue(shadowOf(list).clickMenuItem(R.id.add_option));
		Intent add = Screens.nextStartedActivity(app);
		assertEquals(SiteInfoActivity.class.getName(), add.getComponent().getClassName());

		SiteInfoActivity form = Sites.open(SiteInfoActivity.class, add);
		// The first save uses the wrong password, so the form stays open with the
		// disconnect-reason dialog and nothing is registered.
		Sites.fillSite(form, "Office", "127.0.0.1", "admin", "wrong");
		Sites.type(form, 11212025, "8016");
		form.findViewById(11212041).performClick();
		AlertDialog error = Sites.waitForDialog(app.getString(R.string.RS_WHYDISCONNECT_REASON_2));
		assertEquals(null, SiteRegistry.getInstance().getSite("Office"));
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// Only after the password is corrected does save finish the form with RESULT_OK.
		Sites.type(form, 11212029, "admin1234");
		form.findViewById(11212041).performClick();
		Screens.waitFor(() -> form.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		// The result is passed to the list by hand. After that the list shows the name, the
		// address and a registered count of 1.
		shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Screens.texts(list).toString(), Screens.texts(list).containsAll(java.util.Arrays.asList("Office", "127.0.0.1", app.getString(R.string.RS_REGISTERED) + " 1")));
	}

	@Test
	public void formNeedsAUniqueNameAndAValidPort() throws Exception {
		// A saved site named Office and a group named Floor make both names unavailable for a new
		// site.
		SiteRegistry.getInstance().addSite(SiteInfo.create("Office", "admin", "admin1234", "127.0.0.1", "", false, 8016, 10019, 8116, false, ""));
		SiteGroupRepository.getInstance().addGroup(SiteGroup.create("Floor"));
		SiteRegistry.getInstance().save(app);
		SiteListActivity list = Sites.open(SiteListActivity.class, null);
		shadowOf(list).clickMenuItem(R.id.add_option);
		SiteInfoActivity form = Sites.open(SiteInfoActivity.class, Screens.nextStartedActivity(app));
		View save = form.findViewById(11212041);
		Sites.type(form, 11212024, "127.0.0.1");
		Sites.type(form, 11212025, "8016");
		Sites.type(form, 11212028, "admin");
		// Address, port and user alone are not enough: save stays disabled until a name is given.
		assertFalse(save.isEnabled());
		// A name already used by either a site or a group is refused, and the duplicate toast is
		// shown.
		for (String taken : new String[] {"Office", "Floor"}) {
			Sites.type(form, 11212022, taken);
			assertFalse(save.isEnabled());
			assertEquals(app.getString(R.string.RS_DUPLICATE_SITE_DESCRIPTION_EXISTS), ShadowToast.getTextOfLatestToast());
		}
		Sites.type(form, 11212022, "Annex");
		assertTrue(save.isEnabled());
		// A port that is not a number disables save again.
		Sites.type(form, 11212025, "port");
		assertFalse(save.isEnabled());

		form = Sites.open(SiteInfoActivity.class, Sites.editFromRow(list, "Office"));
		save = form.findViewById(11212041);
		// Editing Office does not count its own name as taken, so save starts enabled. A port of 0
		// then disables it and shows the invalid-port toast.
		assertTrue(save.isEnabled());
		Sites.type(form, 11212025, "0");
		assertFalse(save.isEnabled());
		assertEquals(app.getString(R.string.RS_INVALID_PORT), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void formOpensWithoutALocaleAndSavesAnOversizedSearchPort() throws Exception {
		SiteListActivity list = Sites.open(SiteListActivity.class, null);
		shadowOf(list).clickMenuItem(R.id.add_option);
		// The locale is set to null before the form opens, and 99999999999 is beyond int range,
		// yet the save still finishes and stores the address.
		LocaleHelper.setLocale(null);
		SiteInfoActivity form = Sites.open(SiteInfoActivity.class, Screens.nextStartedActivity(app));
		Sites.fillSite(form, "Office", "127.0.0.1", "admin", "admin1234");
		Sites.type(form, 11212025, "8016");
		Sites.type(form, 11212026, "99999999999");
		form.findViewById(11212041).performClick();
		Screens.waitFor(form::isFinishing);
		assertEquals("127.0.0.1", SiteRegistry.getInstance().getSite("Office").getAddress());
	}

	@Test
	public void addSiteByFenName() throws Exception {
		SiteListActivity list = Sites.open(SiteListActivity.class, null);
		shadowOf(list).clickMenuItem(R.id.add_option);
		Intent add = Screens.nextStartedActivity(app);
		SiteInfoActivity form = Sites.open(SiteInfoActivity.class, add);
		// Switching the toggle in view 11212023 hides the port field and relabels the address
		// field. A site saved this way reports isUsedVrns.
		form.findViewById(11212023).findViewById(11212211).performClick();
		assertEquals(View.GONE, form.findViewById(11212025).getVisibility());
		assertTrue(Screens.texts(form).contains(OemHelper.OemStrings.getAddressLabel(true)));
		Sites.fillSite(form, "Shop", "shop-dvr", "admin", "shop5678");
		form.findViewById(11212041).performClick();
		Screens.waitFor(form::isFinishing);
		shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Screens.texts(list).containsAll(Arrays.asList("Shop", "shop-dvr")));
		assertTrue(SiteRegistry.getInstance().getSite("Shop").isUsedVrns());
	}
}
