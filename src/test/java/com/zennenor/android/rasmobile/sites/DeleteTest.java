/*
 * Tests the delete screen, which lists groups and sites together and removes the checked rows
 * after a confirmation dialog. When all of a group's sites are deleted, the group is removed too.
 * Reloading the registry shows the changes were saved.
 */
package com.zennenor.android.rasmobile.sites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.matrixnetwork.android.matrixvideo.R;
import com.zennenor.android.rasmobile.Screens;
import com.zennenor.android.rasmobile.activity.DeleteSiteActivity;
import com.zennenor.android.rasmobile.activity.SiteListActivity;
import com.zennenor.android.rasmobile.data.SiteGroup;
import com.zennenor.android.rasmobile.data.SiteGroupRepository;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeleteTest extends ScreenTest {
	private static void confirm(DeleteSiteActivity screen, String message) {
		// View 700 opens the confirmation. Its message is checked before the positive button
		// carries out the deletion.
		screen.findViewById(700).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void deleteASiteAndAGroupThenAll() throws Exception {
		SiteRegistry.getInstance().addSite(Sites.office());
		SiteRegistry.getInstance().addSite(SiteInfo.create("Annex", "admin", "x", "127.0.0.2", "", false, 8016, 8016, 8016, false, ""));
		SiteGroup floor = SiteGroup.create("Floor");
		floor.addEntry("Annex", 0);
		floor.addEntry("Office", 1);
		SiteGroupRepository.getInstance().addGroup(floor);
		SiteGroup annexOnly = SiteGroup.create("Annex only");
		annexOnly.addEntry("Annex", 0);
		SiteGroupRepository.getInstance().addGroup(annexOnly);
		SiteRegistry.getInstance().save(app);
		SiteGroupRepository.getInstance().save(app);

		SiteListActivity list = Sites.open(SiteListActivity.class, null);
		assertTrue(shadowOf(list).clickMenuItem(R.id.del_option));
		Intent intent = Screens.nextStartedActivity(app);
		assertEquals(DeleteSiteActivity.class.getName(), intent.getComponent().getClassName());
		DeleteSiteActivity screen = Sites.open(DeleteSiteActivity.class, intent);
		List<String> shown = Screens.texts(screen);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Annex only", "Floor", "Annex", "Office", "127.0.0.2")));

		ListView rows = screen.findViewById(500);
		// Clicking a row toggles its selection, and the delete button's label carries the count,
		// here two.
		rows.performItemClick(null, 1, 0);
		rows.performItemClick(null, 2, 0);
		assertTrue(Screens.texts(screen).contains(app.getString(R.string.RS_DELETE) + " (2)"));
		confirm(screen, app.getString(R.string.RS_REMOVE_SITES_CONFIRM));

		assertNull(SiteRegistry.getInstance().getSite("Annex"));
		assertNull(SiteGroupRepository.getInstance().getGroup("Floor"));
		assertNull("a group left without cameras goes", SiteGroupRepository.getInstance().getGroup("Annex only"));
		assertEquals(Arrays.asList("Office"), listed(screen));
		// Reloading from the saved file shows the deletion was written out, not only made in
		// memory.
		SiteRegistry.getInstance().load(app);
		assertNull(SiteRegistry.getInstance().getSite("Annex"));

		// The check in view 400 selects every remaining row. Deleting them all finishes the screen
		// and empties the registry.
		screen.findViewById(400).findViewById(11212211).performClick();
		confirm(screen, app.getString(R.string.RS_REMOVE_SITE_CONFIRM));
		assertTrue(screen.isFinishing());
		assertEquals(0, SiteRegistry.getInstance().size());
	}

	@Test
	public void aSiteAddedAgainAfterDeletingCanBeDeletedAgain() throws Exception {
		SiteInfo annex = SiteInfo.create("Annex", "admin", "x", "127.0.0.2", "", false, 8016, 8016, 8016, false, "");
		SiteRegistry.getInstance().addSite(Sites.office());
		SiteGroup floor = SiteGroup.create("Floor");
		floor.addEntry("Annex", 0);
		floor.addEntry("Office", 1);
		SiteGroupRepository.getInstance().addGroup(floor);
		SiteGroup annexOnly = SiteGroup.create("Annex only");
		annexOnly.addEntry("Annex", 0);
		SiteGroupRepository.getInstance().addGroup(annexOnly);

		DeleteSiteActivity screen = null;
		for (int i = 0; i < 2; i++) {
			// The same SiteInfo object is added back in each round and deleted through a fresh
			// screen. Its row is found by name rather than by a fixed index.
			SiteRegistry.getInstance().addSite(annex);
			screen = Sites.open(DeleteSiteActivity.class, new Intent(app, DeleteSiteActivity.class));
			((ListView) screen.findViewById(500)).performItemClick(null, listed(screen).indexOf("Annex"), 0);
			confirm(screen, app.getString(R.string.RS_REMOVE_SITE_CONFIRM));
		}
		// After both rounds, Annex only is gone as an empty group, while Floor stays because
		// Office is still in it.
		assertEquals(Arrays.asList("Floor", "Office"), listed(screen));
	}

	/**
	 * Returns the name of each adapter item in order. Groups and sites alike come back as
	 * SiteEntry items.
	 */
	private static List<String> listed(DeleteSiteActivity screen) {
		ListView rows = screen.findViewById(500);
		List<String> names = new java.util.ArrayList<>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			names.add(((com.zennenor.android.rasmobile.data.SiteEntry) rows.getAdapter().getItem(i)).getName());
		}
		return names;
	}
}
