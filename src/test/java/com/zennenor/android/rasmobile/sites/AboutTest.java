package com.zennenor.android.rasmobile.sites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;

import com.matrixnetwork.android.matrixvideo.R;
import com.zennenor.android.rasmobile.AppInfo;
import com.zennenor.android.rasmobile.Screens;
import com.zennenor.android.rasmobile.activity.SiteListActivity;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The About dialog of the title bar's logo, and its hidden import of a plain site list. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest extends ScreenTest {

	@Test
	public void logoShowsAboutAndTenTapsImportTheSiteListFile() throws Exception {
		// Each line of the file is comma-separated. The asserts below show that the first four
		// fields give name, user, password and address, and that the last gives the search port,
		// 10019.
		Files.write(new File(Environment.getExternalStorageDirectory(), "_siteList.txt").toPath(),
				"Office, admin, admin1234, 127.0.0.1, 0, 8016, 10019\n".getBytes(StandardCharsets.UTF_8));
		SiteListActivity list = Sites.open(SiteListActivity.class, null);
		list.findViewById(11211114).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.RS_COPYRIGHT), shadowOf(about).getTitle());
		List<String> shown = Screens.texts(about.getWindow().getDecorView(), new ArrayList<>());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Matrix Video", AppInfo.getVersionString(true), AppInfo.getCopyrightInfo())));

		for (int i = 0; i < 10; i++) {
			// After ten clicks on view 3000, the registry holds Office with the fields read from
			// the file.
			about.findViewById(3000).performClick();
		}
		SiteInfo office = SiteRegistry.getInstance().getSite("Office");
		assertEquals(Arrays.asList("admin", "admin1234", "127.0.0.1"), Arrays.asList(office.getUserId(), office.getPassword(), office.getAddress()));
		assertEquals(10019, office.getSearchPort());
	}
}
