/*
 * Tests camera groups in the site list: building one from cameras added through the add form,
 * editing and renaming it through the group form, and saving and loading the group file. Sites
 * live in SiteRegistry and groups in SiteGroupRepository, which groups reference by site name. The
 * multi camera watch flag is a static field, so the Before and After methods switch it on and off
 * around every test.
 */
package com.zennenor.android.rasmobile.sites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.matrixnetwork.android.matrixvideo.R;
import com.zennenor.android.rasmobile.FeatureFlags;
import com.zennenor.android.rasmobile.Screens;
import com.zennenor.android.rasmobile.activity.SettingsActivity;
import com.zennenor.android.rasmobile.activity.SiteGroupInfoActivity;
import com.zennenor.android.rasmobile.activity.SiteInfoActivity;
import com.zennenor.android.rasmobile.activity.SiteListActivity;
import com.zennenor.android.rasmobile.activity.WatchActivity;
import com.zennenor.android.rasmobile.data.SiteGroup;
import com.zennenor.android.rasmobile.data.SiteGroupRepository;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRegistry;
import com.zennenor.android.rasmobile.redx.WatcherManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Groups (layouts) of cameras, which the "multi camera watch" command turns on. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest extends ScreenTest {
	@Before
	public void turnGroupsOn() {
		// A static field outlives the test, which is why the After method clears it again.
		FeatureFlags.multiCameraWatchEnabled = true;
	}

	@After
	public void turnGroupsOff() {
		FeatureFlags.multiCameraWatchEnabled = false;
	}

	/**
	 * Puts a site of device type 3 straight into the registry, without the form.
	 */
	private void addCamera(String name, String address) {
		SiteInfo site = SiteInfo.create(name, "admin", "x", address, "", false, 8016, 8016, 8016, false, "");
		site.setDeviceType(3);
		SiteRegistry.getInstance().addSite(site);
	}

	/** Adds a camera on 127.0.0.1 through the form that the list's add menu (and its Device choice, if offered) opens. */
	private void addCameraThroughForm(SiteListActivity list, String name, String port, String user, String password) throws Exception {
		// The helper expects the Device/Group choice dialog only when a type-3 site already
		// exists. So the first camera goes straight to the form, and later ones pick item 0 first.
		shadowOf(list).clickMenuItem(R.id.add_option);
		shadowOf(Looper.getMainLooper()).idle();
		if (SiteRegistry.getInstance().hasTypeThreeSite()) {
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		}
		Intent add = Screens.nextStartedActivity(app);
		SiteInfoActivity form = Sites.open(SiteInfoActivity.class, add);
		Sites.fillSite(form, name, "127.0.0.1", user, password);
		// The port goes into a field found by its numeric id. fillSite takes the name, address,
		// user and password.
		Sites.type(form, 11212025, port);
		form.findViewById(11212041).performClick();
		// Waits for the form to finish, then hands RESULT_OK to the list by hand, since
		// Robolectric does not deliver results between activities itself.
		Screens.waitFor(form::isFinishing);
		shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void camerasAddedThroughTheFormMakeAGroupThatLiveShows() throws Exception {
		// multi camera watch is turned on as the app offers it: a command typed as the FEN server address
		FeatureFlags.multiCameraWatchEnabled = false;
		SiteListActivity list = Sites.open(SiteListActivity.class, null);
		// Settings is reached through a list view found by id. The intent it starts is picked up
		// and opened by hand.
		list.findViewById(11211113).performClick();
		SettingsActivity settings = Sites.open(SettingsActivity.class, Screens.nextStartedActivity(app));
		settings.findViewById(R.id.server_address).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog console = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) Sites.all(console.getWindow().getDecorView(), new ArrayList<>()).stream()
				.filter(v -> v instanceof EditText).findFirst().get()).setText("multi camera watch please");
		console.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(FeatureFlags.multiCameraWatchEnabled);

		addCameraThroughForm(list, "Gate", "8018", "admin", "gate2468");
		addCameraThroughForm(list, "Yard", "8019", "viewer", "yard1357");
		// Cameras added through the form are expected to be stored as type 3, which is what makes
		// the add menu offer the choice used next.
		assertEquals(3, SiteRegistry.getInstance().getSite("Yard").getDeviceType());
		shadowOf(list).clickMenuItem(R.id.add_option);
		shadowOf(Looper.getMainLooper()).idle();
		// Item 1 of the choice is expected to start the group form, not the site form.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Intent add = Screens.nextStartedActivity(app);
		assertEquals(SiteGroupInfoActivity.class.getName(), add.getComponent().getClassName());

		SiteGroupInfoActivity form = Sites.open(SiteGroupInfoActivity.class, add);
		Sites.type(form, 11212070, "Outside");
		ListView cameras = (ListView) Sites.all(form.getWindow().getDecorView(), new ArrayList<>()).stream()
				.filter(v -> v instanceof ListView).findFirst().get();
		// Tapping rows 0 and 1 selects the cameras in that order, and the form numbers them 1.
		// Gate and 2. Yard.
		shadowOf(cameras).performItemClick(0);
		shadowOf(cameras).performItemClick(1);
		assertTrue(Screens.texts(form).containsAll(Arrays.asList("1. Gate", "2. Yard")));
		form.findViewById(11212091).performClick();
		assertTrue(form.isFinishing());
		shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		List<String> shown = Screens.texts(list);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Outside", app.getString(R.string.RS_LAYOUT_2X2), "Gate", "Yard")));
		// The group row is expected above the camera rows.
		assertTrue(shown.indexOf("Outside") < shown.indexOf("Gate"));

		Sites.clickRowButton(list, "Outside", R.id.SITE_CONTROL_VIEW_BTN_LIVE);
		WatchActivity live = Sites.open(WatchActivity.class, Screens.nextStartedActivity(app));
		// The camera titles expected here differ from the site names Gate and Yard. Live watching
		// runs background work, so finally closes every screen and waits for WatcherManager to go
		// idle even if this wait fails.
		try {
			Screens.waitFor(() -> Screens.texts(live).containsAll(Arrays.asList("Outside", "Front gate", "Back yard")));
		} finally {
			Sites.closeAll();
			Screens.waitFor(() -> WatcherManager.getInstance().isIdle());
		}
	}

	@Test
	public void editAGroupFromItsRowAndRenameASiteInIt() throws Exception {
		addCamera("Gate", "127.0.0.1");
		addCamera("Yard", "127.0.0.2");
		// A group holds entries by site name. Both the registry and the repository are saved
		// before the list opens.
		SiteGroup outside = SiteGroup.create("Outside");
		outside.addEntry("Gate", 0);
		outside.addEntry("Yard", 0);
		SiteGroupRepository.getInstance().addGroup(outside);
		SiteRegistry.getInstance().save(app);
		SiteGroupRepository.getInstance().save(app);
		SiteListActivity list = Sites.open(SiteListActivity.class, null);

		Intent edit = Sites.editFromRow(list, "Outside");
		assertEquals(SiteGroupInfoActivity.class.getName(), edit.getComponent().getClassName());
		SiteGroupInfoActivity form = Sites.open(SiteGroupInfoActivity.class, edit);
		assertTrue(Screens.texts(form).containsAll(Arrays.asList("Outside", "1. Gate", "2. Yard")));
		ListView cameras = (ListView) Sites.all(form.getWindow().getDecorView(), new java.util.ArrayList<>()).stream()
				.filter(v -> v instanceof ListView).findFirst().get();
		// Tapping row 0 again drops Gate, leaving only Yard. So after the rename the list is
		// expected to show a 1x1 layout and no Outside row.
		shadowOf(cameras).performItemClick(0);
		Sites.type(form, 11212070, "Yard only");
		form.findViewById(11212091).performClick();
		shadowOf(list).receiveResult(edit, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		List<String> shown = Screens.texts(list);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Yard only", app.getString(R.string.RS_LAYOUT_1X1))));
		assertTrue(!shown.contains("Outside"));

		Intent siteEdit = Sites.editFromRow(list, "Yard");
		SiteInfoActivity siteForm = Sites.open(SiteInfoActivity.class, siteEdit);
		Sites.fillSite(siteForm, "Back yard", "127.0.0.1", "admin", "admin1234");
		siteForm.findViewById(11212041).performClick();
		Screens.waitFor(siteForm::isFinishing);
		// Renaming a site in its form is expected to rename its entry in the group file too. The
		// repository is reloaded so that the stored entry is checked rather than the one in
		// memory.
		SiteGroupRepository.getInstance().load(app);
		assertEquals(Arrays.asList(SiteGroup.CameraEntry.create("Back yard", 0)), SiteGroupRepository.getInstance().getGroup("Yard only").getEntries());
	}

	@Test
	public void groupsSurviveTheirFileWithCameraOrderAndFavourite() {
		// The name holds &, < and >, which saving and loading must carry through unchanged.
		SiteGroup group = SiteGroup.create("Floor & <1>");
		group.addEntry("Gate", 0);
		group.addEntry("Yard", 2);
		group.setFavorite(true);
		SiteGroupRepository.getInstance().addGroup(group);
		SiteGroupRepository.getInstance().save(app);
		// Removing the group from memory after the save leaves only the file to supply it, so the
		// load below checks the round trip.
		SiteGroupRepository.getInstance().removeGroup(group.getName());

		SiteGroupRepository.getInstance().load(app);
		SiteGroup read = SiteGroupRepository.getInstance().getGroup("Floor & <1>");
		assertEquals(Arrays.asList(SiteGroup.CameraEntry.create("Gate", 0), SiteGroup.CameraEntry.create("Yard", 2)), read.getEntries());
		assertTrue(read.isFavorite());
	}
}
