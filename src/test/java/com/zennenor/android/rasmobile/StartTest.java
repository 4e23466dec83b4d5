/*
 * Robolectric tests of how the app starts: the launcher intent resolves to the splash screen,
 * which hands off to the site list. They also check that the site list and settings files
 * round-trip through the app's files directory without storing a site name or the lock password as
 * plain text. A further test checks the SDK setup done at start, and another the download notice
 * shown for a second OEM id. setUp clears the site registry singleton and turns off the password
 * lock before each test, so sites and lock state from an earlier test do not carry over. Tests
 * that change static fields or saved choices put them back in finally blocks.
 */
package com.zennenor.android.rasmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.matrixnetwork.android.matrixvideo.R;
import com.zennenor.android.rasmobile.activity.SiteListActivity;
import com.zennenor.android.rasmobile.activity.SplashActivity;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRegistry;
import com.zennenor.android.redx.core.RCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import stubs.redx.ShadowRCore;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// SiteRegistry and AppSettings are process-wide singletons that outlive a single test, so
		// each test starts from an empty registry with the password lock off.
		SiteRegistry.getInstance().clear();
		AppSettings.getInstance().setUsePasswordLock(false);
	}

	@Test
	public void launcherPassesTheSplashToAnEmptySiteList() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// Resolves the launcher activity through the package manager rather than naming the splash
		// class, so the assert below checks that the manifest really routes a launch to
		// SplashActivity.
		launch.setClassName(app, app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name);
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		Robolectric.buildActivity(SplashActivity.class, launch).setup();

		// Robolectric only records the intent the splash started; the site list is then built from
		// that intent by hand.
		Intent next = Screens.nextStartedActivity(app);
		assertEquals(SiteListActivity.class.getName(), next.getComponent().getClassName());
		Activity list = Robolectric.buildActivity(SiteListActivity.class, next).setup().get();
		// Runs what is queued on the main looper, so the list contents and its toast exist before
		// the checks.
		shadowOf(Looper.getMainLooper()).idle();

		// With the registry cleared the count reads 0, and the list shows its hint toast to add a
		// site.
		assertTrue(Screens.texts(list).contains(app.getString(R.string.RS_REGISTERED) + " 0"));
		assertEquals(app.getString(R.string.RS_PRESS_MENU_KEY_TO_ADD_A_SITE), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savedSitesAreListedFavouritesFirstOrByName() throws Exception {
		SiteInfo zeta = site("Zeta", "127.0.0.1");
		zeta.setFavorite(true);
		SiteRegistry.getInstance().addSite(zeta);
		SiteRegistry.getInstance().addSite(site("Alpha", "127.0.0.2"));
		// Saving and then clearing means the list built below can only show these sites by loading
		// sitelist.xml from disk.
		SiteRegistry.getInstance().save(app);
		SiteRegistry.getInstance().clear();

		String xml = new String(Files.readAllBytes(new File(app.getFilesDir(), "sitelist.xml").toPath()), StandardCharsets.UTF_8);
		// The file holds the name Base64-encoded: the encoded form must be present and the raw
		// string Alpha absent.
		assertTrue(xml.contains(Base64.getEncoder().encodeToString("Alpha".getBytes(StandardCharsets.UTF_8))));
		assertTrue(!xml.contains("Alpha"));

		Activity list = Robolectric.buildActivity(SiteListActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		List<String> shown = Screens.texts(list);
		assertTrue(shown.contains(app.getString(R.string.RS_REGISTERED) + " 2"));
		// Zeta is a favourite, so it is listed before Alpha although its name sorts later.
		assertTrue(shown.indexOf("Zeta") < shown.indexOf("Alpha"));
		assertTrue(shown.contains("127.0.0.2"));

		// After this click the order becomes plain name order, with Alpha ahead of Zeta.
		list.findViewById(11211216).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shown = Screens.texts(list);
		assertTrue(shown.indexOf("Alpha") < shown.indexOf("Zeta"));
	}

	@Test
	public void settingsFileKeepsValuesAndTheLockPasswordEncrypted() throws Exception {
		AppSettings settings = AppSettings.getInstance();
		settings.setUsePasswordLock(true);
		settings.setPassword("4321");
		settings.setDvrnsAddress("127.0.0.1");
		settings.setUsePushVibrate(false);
		settings.saveSettings(app);

		// Both values are changed in memory after saving, so the asserts pass only if loadSettings
		// overwrites them from settings.xml.
		settings.setPassword("");
		settings.setUsePushVibrate(true);
		settings.loadSettings(app);

		assertEquals("4321", settings.getPassword());
		assertEquals("127.0.0.1", settings.getDvrnsAddress());
		assertTrue(settings.isUsePasswordLock());
		assertTrue(!settings.isUsePushVibrate());
		String xml = new String(Files.readAllBytes(new File(app.getFilesDir(), "settings.xml").toPath()), StandardCharsets.UTF_8);
		// The saved file must not contain the lock password as plain text.
		assertTrue(!xml.contains("4321"));
	}

	@Test
	public void startConfiguresTheSdkForThisOem() {
		// The shadow of the RCore singleton records, in public fields, what the app's start passed
		// to the SDK.
		ShadowRCore core = Shadow.extract(RCore.getInstance());
		assertEquals(OemId.OEM_ID_IDIS_KOREA, AppInfo.getOemId());
		assertTrue(core.dewarping);
		assertEquals(OemId.OEM_ID_IDIS_KOREA.toREDOEMID(), core.oem);
		assertEquals(1, core.imageFormat);
		assertTrue(MainApp.isInitialized());
	}

	@Test
	public void savedLowNetworkChoiceReachesTheSdkAtStart() {
		AppSettings settings = AppSettings.getInstance();
		settings.setUseLowNetwork(true);
		settings.saveSettings(app);
		settings.setUseLowNetwork(false);
		// Clears the in-memory choice and resets MainApp's static initialized flag, so initialize
		// runs again and must read the saved true value back from disk.
		ReflectionHelpers.setStaticField(MainApp.class, "initialized", new AtomicBoolean(false));
		try {
			MainApp.initialize(app);
			assertTrue(((ShadowRCore) Shadow.extract(RCore.getInstance())).lowNetwork);
		} finally {
			// The RCore singleton outlives the test, so both the setting and the SDK flag are
			// switched back off.
			settings.setUseLowNetwork(false);
			RCore.getInstance().setLowNetwork(false);
		}
	}

	@Test
	public void pacomDownloadNoticeClosesWhenNoStoreCanOpenTheAppPage() {
		// Swaps the static OEM id by reflection, so the site list takes that OEM's branch and
		// shows the download notice.
		ReflectionHelpers.setStaticField(AppInfo.class, "oemId", OemId.OEM_ID_PACOM);
		try {
			Robolectric.buildActivity(SiteListActivity.class).setup();
			// With checkActivities on, starting an intent that no activity can handle fails inside
			// the app; the notice must still close after its button is clicked.
			shadowOf(app).checkActivities(true);
			Dialog notice = ShadowDialog.getLatestDialog();
			assertTrue(notice.isShowing());
			notice.findViewById(R.id.download).performClick();
			assertTrue(!notice.isShowing());
		} finally {
			// Restores the OEM id that the other tests expect.
			ReflectionHelpers.setStaticField(AppInfo.class, "oemId", OemId.OEM_ID_IDIS_KOREA);
		}
	}

	private static SiteInfo site(String name, String address) {
		// Only the name and address vary between sites built here; credentials and ports 8016,
		// 8017 and 8018 are fixed.
		return SiteInfo.create(name, "admin", "1234", address, "", false, 8016, 8017, 8018, false, "");
	}
}
