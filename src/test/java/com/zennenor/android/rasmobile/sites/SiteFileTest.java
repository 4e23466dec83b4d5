/*
 * Checks the site file sitelist.xml in the app's files directory: sites are saved, the registry is
 * cleared and loaded again, and every field is compared. The first test also checks that the raw
 * XML lacks the password text. The second cuts the file short and expects both sites back without
 * a renamed double.
 */
package com.zennenor.android.rasmobile.sites;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zennenor.android.rasmobile.AppInfo;
import com.zennenor.android.rasmobile.OemId;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** The site file (sitelist.xml): what is saved comes back, the password never in clear text. */
@RunWith(RobolectricTestRunner.class)
public class SiteFileTest extends ScreenTest {

	@Test
	public void sitesSurviveTheirFile() throws Exception {
		// The name, password and MAC hold values the file must carry unchanged: <, & and spaces in
		// the name, a colon and ö in the password, and a zero byte in the MAC.
		SiteInfo office = SiteInfo.create("Office <1> & Co", "admin", "pa:ss wörd", "127.0.0.1", "", true, 8016, 10019, 8116, false, "");
		office.setMacBytes(new byte[] {0, 0x1A, 0x2B, 0x3C, 0x4D, 0x5E});
		office.setFavorite(true);
		office.setCameraCount(4);
		office.setProductName("NVR-0400");
		office.setDeviceType(7);
		office.setSupportTfa(true);
		office.setAdminPort(8200);
		SiteRegistry.getInstance().addSite(office);
		// Annex covers an empty password, which must load back as an empty string. It is expected
		// to come back with isUnity true, unlike Office.
		SiteRegistry.getInstance().addSite(SiteInfo.create("Annex", "guest", "", "127.0.0.2", "", false, 8016, 8016, 8016, false, ""));
		SiteRegistry.getInstance().save(app);
		String xml = new String(Files.readAllBytes(new File(app.getFilesDir(), "sitelist.xml").toPath()), StandardCharsets.UTF_8);
		// Only the non-ASCII end of the password is searched for: finding wörd would mean the
		// password was written as plain text.
		assertFalse(xml.contains("wörd"));

		SiteRegistry.getInstance().clear();
		SiteRegistry.getInstance().load(app);
		assertEquals(2, SiteRegistry.getInstance().size());
		SiteInfo read = SiteRegistry.getInstance().getSite("Office <1> & Co");
		assertEquals(Arrays.asList("admin", "pa:ss wörd", "127.0.0.1", "NVR-0400"),
				Arrays.asList(read.getUserId(), read.getPassword(), read.getAddress(), read.getProductName()));
		assertEquals(Arrays.asList(8016, 10019, 8116, 8200, 4, 7),
				Arrays.asList(read.getPort(), read.getSearchPort(), read.getAudioPort(), read.getAdminPort(), read.getCameraCount(), read.getDeviceType()));
		assertArrayEquals(office.getMacBytes(), read.getMacBytes());
		assertTrue(read.isUsedVrns() && read.isFavorite() && read.isSupportTfa() && !read.isUnity());
		assertEquals("", SiteRegistry.getInstance().getSite("Annex").getPassword());
		assertTrue(SiteRegistry.getInstance().getSite("Annex").isUnity());
	}

	@Test
	public void aCutOffSiteFileLoadsItsBackupWithoutDoubles() throws Exception {
		// oemId is a static field set by reflection, so finally sets it to a fixed value again for
		// the tests that run afterwards.
		ReflectionHelpers.setStaticField(AppInfo.class, "oemId", OemId.OEM_ID_NSOK);
		try {
			SiteRegistry.getInstance().addSite(SiteInfo.create("A", "admin", "", "127.0.0.1", "", false, 8016, 8016, 8016, false, ""));
			SiteRegistry.getInstance().addSite(SiteInfo.create("B", "admin", "", "127.0.0.2", "", false, 8016, 8016, 8016, false, ""));
			// The second save is what the test counts on for a backup to exist when the main file
			// is cut.
			SiteRegistry.getInstance().save(app);
			SiteRegistry.getInstance().save(app);
			File file = new File(app.getFilesDir(), "sitelist.xml");
			String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			// Keeps only the text before the last <SITEINFO, so the file loses its last site and
			// its closing tags.
			Files.write(file.toPath(), xml.substring(0, xml.lastIndexOf("<SITEINFO")).getBytes(StandardCharsets.UTF_8));

			SiteRegistry.getInstance().clear();
			SiteRegistry.getInstance().load(app);
			assertEquals(2, SiteRegistry.getInstance().size());
			// A site named A(1) would mean A was read from both the cut file and the backup and
			// renamed as a clash.
			assertEquals(null, SiteRegistry.getInstance().getSite("A(1)"));
		} finally {
			ReflectionHelpers.setStaticField(AppInfo.class, "oemId", OemId.OEM_ID_IDIS_KOREA);
		}
	}
}
