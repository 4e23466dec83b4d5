/*
 * Tests importing an exported settings file. openExport writes the codec's JSON to a temp file and
 * seeds the registry with a saved Office site and a different FEN server. It then opens
 * SplashActivity with a VIEW intent on the file and follows it to the site list. choose picks
 * Append or Replace by its label. The last test calls SiteListJsonCodec directly.
 */
package com.zennenor.android.rasmobile.sites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.matrixnetwork.android.matrixvideo.R;
import com.zennenor.android.rasmobile.Screens;
import com.zennenor.android.rasmobile.activity.SiteListActivity;
import com.zennenor.android.rasmobile.activity.SplashActivity;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteListJsonCodec;
import com.zennenor.android.rasmobile.data.SiteRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Opening an exported settings file: Splash, then the site list's Append / Replace choice. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest extends ScreenTest {

	/**
	 * Every site gets ports 8016, 10019 and 8116 and device type 7, which the codec test expects
	 * back after the round trip.
	 */
	private static SiteInfo site(String name, String password, String address) {
		SiteInfo s = SiteInfo.create(name, "admin", password, address, "", false, 8016, 10019, 8116, false, "");
		s.setDeviceType(7);
		return s;
	}

	/** Exports the sites (and FEN server 127.0.0.1:10099) as the settings screen does and opens the file with the app. */
	private SiteListActivity openExport(String name, List<SiteInfo> exported) throws Exception {
		AppSettings.getInstance().setDvrnsAddressAndPort("127.0.0.1", 10099);
		File file = File.createTempFile(name, ".matrixvideo");
		Files.write(file.toPath(), SiteListJsonCodec.toJsonCurrent(exported).getBytes(StandardCharsets.UTF_8));
		// A saved Office gives Append a name clash to resolve and Replace a site to drop.
		SiteRegistry.getInstance().addSite(Sites.office());
		SiteRegistry.getInstance().save(app);
		AppSettings.getInstance().setDvrnsAddressAndPort("localhost", 10088);

		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Sites.open(SplashActivity.class, new Intent(Intent.ACTION_VIEW).setData(Uri.fromFile(file)));
		Intent next = Screens.nextStartedActivity(app);
		// The splash is expected to mark a file import with START_TYPE 1. Links in SiteLinkTest
		// expect 2.
		assertEquals(1, next.getIntExtra("START_TYPE", 0));
		return Sites.open(SiteListActivity.class, next);
	}

	private static void choose(String item) {
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Picks the item by its label, so the test does not depend on the order of the dialog's
		// items.
		shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(item));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void appendKeepsTheSitesAndNumbersTheSameName() throws Exception {
		SiteListActivity list = openExport("Setup", Arrays.asList(site("Office", "one", "127.0.0.3"), site("Shop", "two", "127.0.0.4")));
		choose(app.getString(R.string.RS_APPEND));
		List<String> shown = Screens.texts(list);
		// Append keeps the saved Office and stores the file's Office as Office (1), giving 3
		// sites. The password check below confirms which one was renamed.
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList(app.getString(R.string.RS_REGISTERED) + " 3", "Office", "Office (1)", "Shop")));
		assertEquals("one", SiteRegistry.getInstance().getSite("Office (1)").getPassword());
		assertEquals("127.0.0.1", AppSettings.getInstance().getDvrnsAddress());
		assertEquals(10099, AppSettings.getInstance().getDvrnsPort());
	}

	@Test
	public void replaceLeavesOnlyTheFilesSites() throws Exception {
		SiteListActivity list = openExport("Setup", Arrays.asList(site("Shop", "two", "127.0.0.4")));
		choose(app.getString(R.string.RS_REPLACE));
		List<String> shown = Screens.texts(list);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList(app.getString(R.string.RS_REGISTERED) + " 1", "Shop", "127.0.0.4")));
		assertTrue(!shown.contains("Office"));
		// Reloads from file to check that Replace saved the new list, not only showed it.
		SiteRegistry.getInstance().load(app);
		assertEquals("two", SiteRegistry.getInstance().getSite("Shop").getPassword());
	}

	@Test
	public void anExportWithASpaceInItsNameIsImported() throws Exception {
		// A space in the temp file's name must still reach the importer through the file URI.
		SiteListActivity list = openExport("My Setup", Arrays.asList(site("Shop", "two", "127.0.0.4")));
		choose(app.getString(R.string.RS_REPLACE));
		assertTrue(Screens.texts(list).contains("Shop"));
	}

	@Test
	public void settingsFileCodecRoundTripsAndSortsOutBadSites() throws Exception {
		SiteInfo office = site("Office", "pä ss", "127.0.0.3");
		office.setFavorite(true);
		office.setModel("memo");
		SiteInfo noUser = site("Nobody", "x", "127.0.0.5");
		noUser.setUserId("");
		// A site with an empty user id is expected in invalidSites, not validSites.
		SiteListJsonCodec.ParsedSiteList parsed = SiteListJsonCodec.parseSiteList(SiteListJsonCodec.toJsonCurrent(Arrays.asList(office, noUser)));
		SiteInfo read = parsed.validSites.get(0);
		assertEquals(Arrays.asList("Office", "admin", "pä ss", "127.0.0.3", "memo"),
				Arrays.asList(read.getName(), read.getUserId(), read.getPassword(), read.getAddress(), read.getModel()));
		assertEquals(Arrays.asList(8016, 10019, 8116, 7), Arrays.asList(read.getPort(), read.getSearchPort(), read.getAudioPort(), read.getDeviceType()));
		assertTrue(read.isFavorite());
		assertEquals("Nobody", parsed.invalidSites.get(0).getName());

		// The legacy codec takes the site name along with the text, and decoding with the same
		// name must return the original.
		String legacy = SiteListJsonCodec.legacyCodec.encode("Office", "secret");
		assertEquals("secret", SiteListJsonCodec.legacyCodec.decode("Office", legacy));
		try {
			// KEY_Version 4002 must be refused with VersionMismatchException. Reaching the next
			// line fails the test.
			SiteListJsonCodec.parseSiteList("{\"KEY_DvrnsPort\":\"1\",\"KEY_DvrnsAddress\":\"\",\"KEY_Version\":\"4002\",\"KEY_SiteList\":[]}");
			throw new AssertionError("a newer file must be refused");
		} catch (SiteListJsonCodec.VersionMismatchException expected) {
			// refused
		}
	}
}
