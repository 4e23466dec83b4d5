/*
 * Tests the settings export and its import on a receiving device. Clicking the export row must
 * start a chooser around an ACTION_SEND whose stream is the setup file served through the app's
 * content provider. Opening that URI with ACTION_VIEW on an emptied registry, then picking the
 * second entry of the import dialog, must bring back both sites with their passwords. A second
 * test checks that, without storage permission, the click first requests it under the export row's
 * id and starts the chooser only after a grant.
 */
package com.zennenor.android.rasmobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.matrixnetwork.android.matrixvideo.R;
import com.zennenor.android.rasmobile.Screens;
import com.zennenor.android.rasmobile.activity.SettingsActivity;
import com.zennenor.android.rasmobile.activity.SiteListActivity;
import com.zennenor.android.rasmobile.activity.SplashActivity;
import com.zennenor.android.rasmobile.activity.dialog.DialogManager;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** SettingsActivity keeps the external storage path of the process's first run; Robolectric gives each test its own. */
	@Before
	public void sameExternalStorageAsTheFirstRun() {
		// Reads SettingsActivity's private static setupFilePath by reflection and keeps its parent
		// directory, so the shadow's external storage is the directory that path was built against
		// and the exported file lands where the provider URI points.
		File storage = new File((String) ReflectionHelpers.getStaticField(SettingsActivity.class, "setupFilePath")).getParentFile();
		// The directory must exist before export writes into it; mkdirs returns false when it
		// already exists, which is harmless here.
		storage.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		DialogManager.getInstance().dismiss(); // an earlier test's managed dialog would hold back the import choice
	}

	@Test
	public void exportedSettingsAreSentAndImportBack() throws Exception {
		// Granted up front so the click exports at once instead of going through the permission
		// request that the second test covers.
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		SiteRegistry.getInstance().clear();
		// Two sites with different passwords, so the end of the test can check that a password,
		// not just a name, survived the round trip.
		SiteRegistry.getInstance().addSite(SiteInfo.create("Lobby", "admin", "1234", "127.0.0.1", "", false, 8016, 8017, 8018, false, ""));
		SiteRegistry.getInstance().addSite(SiteInfo.create("Garage", "admin", "5678", "127.0.0.2", "", false, 8016, 8017, 8018, false, ""));
		SettingsActivity settings = SettingsTest.openSettings(app).get();

		settings.findViewById(R.id.export_settings).performClick();
		Intent chooser = Screens.nextStartedActivity(app);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real share intent as its EXTRA_INTENT extra.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("application/idis", send.getType());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content://" + app.getPackageName() + ".provider/external/Setup.idis", uri.toString());

		// the receiving phone opens the attachment with this app
		SiteRegistry.getInstance().clear();
		// Reuses the exported URI and MIME type, so the import reads the very file the export
		// wrote.
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/idis");
		Robolectric.buildActivity(SplashActivity.class, view).setup();
		Intent next = Screens.nextStartedActivity(app);
		// SplashActivity forwards the view intent to the next screen, which is built here from
		// that started intent.
		SiteListActivity list = Robolectric.buildActivity(SiteListActivity.class, next).setup().get();
		// Runs posted main-thread work so the import choice dialog exists before it is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// clickOnItem is zero-based, so this picks the second entry; the assertions below show it
		// restores both sites.
		shadowOf(choice).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		List<String> shown = Screens.texts(list);
		assertTrue(shown.toString(), shown.contains("Lobby") && shown.contains("Garage"));
		assertEquals("5678", SiteRegistry.getInstance().getSite("Garage").getPassword());
		// Leaves the registry empty so later tests do not see these sites.
		SiteRegistry.getInstance().clear();
	}

	@Test
	public void exportAsksForTheStoragePermissionFirst() throws Exception {
		shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		SettingsActivity settings = SettingsTest.openSettings(app).get();
		settings.findViewById(R.id.export_settings).performClick();
		ShadowActivity.PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
		// The request code is the export row's view id, which ties the permission result back to
		// that row.
		assertEquals(R.id.export_settings, request.requestCode);
		// Robolectric records the permission request as an activity started for result, so it is
		// taken off the queue here and the chooser is next in line.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(settings).getNextStartedActivityForResult().intent.getAction());

		// Delivers a grant through the activity's own callback with the original request code and
		// permissions; the chooser must follow from this alone.
		settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(settings).getNextStartedActivityForResult().intent.getAction());
	}
}
