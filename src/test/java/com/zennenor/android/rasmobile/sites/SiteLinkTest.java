/*
 * Tests links in the app's URI scheme opened through SplashActivity. openLink clears
 * TemporalSiteInfo, grants the permissions, opens the link and follows it to the site list with
 * START_TYPE 2. Watch and search links fill TemporalSiteInfo and start the next screen without
 * saving to SiteRegistry. A register link opens the new-site form. A long press on a FEN site's
 * row copies a link that reopens it.
 */
package com.zennenor.android.rasmobile.sites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.matrixnetwork.android.matrixvideo.R;
import com.zennenor.android.rasmobile.FeatureFlags;
import com.zennenor.android.rasmobile.Screens;
import com.zennenor.android.rasmobile.activity.SearchActivity;
import com.zennenor.android.rasmobile.activity.SiteInfoActivity;
import com.zennenor.android.rasmobile.activity.SiteListActivity;
import com.zennenor.android.rasmobile.activity.SplashActivity;
import com.zennenor.android.rasmobile.activity.WatchActivity;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRegistry;
import com.zennenor.android.rasmobile.data.TemporalSiteInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Base64;

/** Web links in the app's scheme: watch (w), search (s) and register a recorder. */
@RunWith(RobolectricTestRunner.class)
public class SiteLinkTest extends ScreenTest {
	/**
	 * User and password joined by a colon and Base64-encoded, as the links' basic_auth value.
	 */
	private static final String AUTH = Base64.getEncoder().encodeToString("admin:admin1234".getBytes());

	/** Opens the link with the app and returns the site list that the splash starts. */
	private SiteListActivity openLink(String link) throws Exception {
		// TemporalSiteInfo is a singleton, so it is cleared first so that no site from an earlier
		// link remains.
		TemporalSiteInfo.getInstance().clear();
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Sites.open(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		Intent next = Screens.nextStartedActivity(app);
		assertEquals(2, next.getIntExtra("START_TYPE", 0));
		return Sites.open(SiteListActivity.class, next);
	}

	@Test
	public void watchAndSearchLinksOpenTheRecorderWithoutSavingIt() throws Exception {
		openLink("idis://127.0.0.1:8016/w?trackID=2&basic_auth=" + AUTH);
		Intent watch = Screens.nextStartedActivity(app);
		assertEquals(WatchActivity.class.getName(), watch.getComponent().getClassName());
		// The watch screen gets the fixed key ##TEMPORARY## instead of a saved site's key, and the
		// registry stays empty.
		assertEquals("##TEMPORARY##", watch.getStringExtra("SITE_INFO_SITEKEY"));
		assertEquals("TEMPORAL_DEVICE", watch.getStringExtra("HOST_INFO_TYPE"));
		// trackID=2 in the link is expected to arrive as the INITIAL_CAMERA extra.
		assertEquals(2, watch.getIntExtra("INITIAL_CAMERA", -1));
		SiteInfo site = TemporalSiteInfo.getInstance().getCurrentSite();
		assertEquals(Arrays.asList("127.0.0.1", "admin", "admin1234", "NVR-0400"),
				Arrays.asList(site.getAddress(), site.getUserId(), site.getPassword(), site.getProductName()));
		assertEquals(0, SiteRegistry.getInstance().size());

		SiteListActivity list = openLink("idis://shop-dvr:10088/s?name=shop-dvr&basic_auth="
				+ Base64.getEncoder().encodeToString("admin:shop5678".getBytes()));
		Intent search = Screens.nextStartedActivity(app);
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("##TEMPORARY##", search.getStringExtra("SITE_INFO_SITEKEY"));
		assertEquals("DVR-0200", TemporalSiteInfo.getInstance().getCurrentSite().getProductName());
		// Cancelling the search screen is expected to empty the temporary site.
		shadowOf(list).receiveResult(search, Activity.RESULT_CANCELED, null);
		assertEquals(TemporalSiteInfo.Mode.EMPTY, TemporalSiteInfo.getInstance().getMode());
	}

	@Test
	public void registerLinkFillsTheNewSiteFormUnlessAlreadyAuthenticated() throws Exception {
		// encrypt_auth holding this plain Base64 value is expected to be rejected with the
		// invalid-link toast, and no screen is started.
		openLink("idis://127.0.0.1:8016/register?encrypt_auth=" + AUTH);
		assertEquals(app.getString(R.string.RS_INVALID_WEB_LINK), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(app).getNextStartedActivity());

		// With basic_auth, the form opens filled with the link's address, port and user. Once a
		// name is typed and saved, the link's password is stored with the site.
		SiteListActivity list = openLink("idis://127.0.0.1:8016/register?basic_auth=" + AUTH);
		Intent register = Screens.nextStartedActivity(app);
		assertEquals(SiteInfoActivity.class.getName(), register.getComponent().getClassName());
		SiteInfoActivity form = Sites.open(SiteInfoActivity.class, register);
		assertTrue(Screens.texts(form).containsAll(Arrays.asList(app.getString(R.string.RS_NEW_SITE), "127.0.0.1", "8016", "admin")));
		Sites.type(form, 11212022, "Office");
		form.findViewById(11212041).performClick();
		Screens.waitFor(form::isFinishing);
		shadowOf(list).receiveResult(register, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Screens.texts(list).containsAll(Arrays.asList("Office", app.getString(R.string.RS_REGISTERED) + " 1")));
		assertEquals("admin1234", SiteRegistry.getInstance().getSite("Office").getPassword());
	}

	@Test
	public void longPressCopiesALinkThatOpensTheFenSite() throws Exception {
		// Static flag, switched on only for the long press and cleared right after so it doesn't
		// reach other tests.
		FeatureFlags.uriSchemeEnabled = true;
		AppSettings.getInstance().setDvrnsAddressAndPort("127.0.0.1", 10088);
		SiteRegistry.getInstance().addSite(SiteInfo.create("Shop", "admin", "shop5678", "shop-dvr", "", true, 8017, 8017, 8017, false, ""));
		SiteRegistry.getInstance().save(app);
		SiteListActivity list = Sites.open(SiteListActivity.class, null);
		// The long press is expected to copy the link to the clipboard and show the same text as a
		// toast.
		Sites.row(list, "Shop").findViewById(R.id.SITE_INFO_VIEW).performLongClick();
		FeatureFlags.uriSchemeEnabled = false;
		String link = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
		assertEquals(link, ShadowToast.getTextOfLatestToast());
		// For this site, the link points at the FEN server from AppSettings and names the
		// recorder, instead of using the site's own address.
		assertTrue(link, link.startsWith("idis://127.0.0.1:10088/name=shop-dvr&"));

		// Opening the copied link is expected to go straight to watching.
		openLink(link);
		assertEquals(WatchActivity.class.getName(), Screens.nextStartedActivity(app).getComponent().getClassName());
		assertEquals("DVR-0200", TemporalSiteInfo.getInstance().getCurrentSite().getProductName());
	}
}
