/*
 * Drives the home-screen widget end to end under Robolectric: a widget id comes from the shadow
 * AppWidgetManager, the configure flow runs through WidgetSiteListActivity and
 * WidgetTransparentActivity, and the widget's views are then read and clicked through getViewFor.
 * setUp resets Recorders, turns the password lock off and leaves the registry holding one site,
 * Office, so every site list has exactly one row. Work that finishes later is awaited by polling
 * with Screens.waitFor. Several tests end by waiting until WidgetStatusWatcher reports it is no
 * longer initialized, so no snapshot connection runs on into the next test. Widget records are
 * kept in WidgetInfoRepository, which getInstance hands to every test, so the counting test
 * empties it before it starts.
 */
package com.zennenor.android.rasmobile.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.matrixnetwork.android.matrixvideo.R;
import com.zennenor.android.rasmobile.Screens;
import com.zennenor.android.rasmobile.activity.SiteListActivity;
import com.zennenor.android.rasmobile.activity.SplashActivity;
import com.zennenor.android.rasmobile.activity.WatchActivity;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRegistry;
import com.zennenor.android.widgetx.MainWidgetProvider;
import com.zennenor.android.widgetx.WidgetSiteListActivity;
import com.zennenor.android.widgetx.WidgetTransparentActivity;
import com.zennenor.android.widgetx.data.WidgetInfo;
import com.zennenor.android.widgetx.data.WidgetInfoRepository;
import com.zennenor.android.widgetx.redx.WidgetBitmapCache;
import com.zennenor.android.widgetx.redx.WidgetStatusWatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.util.TreeSet;

import stubs.redx.Recorders;

/** Native graphics: the widget's frames are RGB_565 bitmaps, which the legacy bitmap shadow cannot fill. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {
	private Application app;
	/**
	 * Shadow of the application's AppWidgetManager; createWidget inflates the widget layout and
	 * getViewFor returns the views as the provider last updated them, which is where every
	 * assertion on the widget looks.
	 */
	private ShadowAppWidgetManager widgets;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Restores the recorders' default cameras and states, which some tests replace, so one
		// test's changes never reach the next.
		Recorders.reset();
		AppSettings.getInstance().setUsePasswordLock(false);
		// Leaves Office as the only site, so row 0 of the configure list and the site name checked
		// in every headline both refer to it.
		SiteRegistry.getInstance().clear();
		SiteRegistry.getInstance().addSite(SiteInfo.create("Office", "admin", "admin1234", "127.0.0.1", "", false, 8016, 10019, 8116, 8200, false, ""));
		widgets = shadowOf(AppWidgetManager.getInstance(app));
	}

	/** The host adds a widget and opens its configure screen, the user picks the site and a camera. */
	private int addWidget(int camera) throws Exception {
		// The id is put in EXTRA_APPWIDGET_ID, as a launcher does, so that the configure screen
		// knows which widget it sets up.
		int id = widgets.createWidget(MainWidgetProvider.class, R.layout.widget);
		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, WidgetSiteListActivity.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		ActivityController<WidgetSiteListActivity> list = Robolectric.buildActivity(WidgetSiteListActivity.class, configure).setup();
		// Runs the work the list posted while starting, so the site rows exist before their texts
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Screens.texts(list.get()).contains("Office"));
		ListView rows = TwoFactorTest.find(list.get().getWindow().getDecorView(), ListView.class);
		// Row 0 is Office, the only site; the click starts the camera picker, whose intent
		// nextStartedActivity returns.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Intent pick = Screens.nextStartedActivity(app);
		ActivityController<WidgetTransparentActivity> picker = Robolectric.buildActivity(WidgetTransparentActivity.class, pick).setup();
		// The wait is for a dialog that already has its list, because the camera rows appear only
		// after the picker has asked the recorder.
		Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(camera);
		Screens.waitFor(() -> picker.get().isFinishing());
		// Built activities do not pass results to each other, so the picker's result code and
		// intent go to the list by hand, together with the request intent it was started with.
		shadowOf(list.get()).receiveResult(pick, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
		assertEquals(Activity.RESULT_OK, shadowOf(list.get()).getResultCode());
		// The list must return RESULT_OK with the same widget id; under the AppWidget configure
		// contract, a host only keeps the widget when it gets that result.
		assertEquals(id, shadowOf(list.get()).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		picker.destroy();
		list.destroy();
		return id;
	}

	/**
	 * The top line of the widget joins the site name and the camera name, for example "Office
	 * Lobby" after camera 1 is picked and "Office Parking" after camera 2.
	 */
	private String headline(int id) {
		return ((TextView) widgets.getViewFor(id).findViewById(R.id.widgetViewUp)).getText().toString();
	}

	@Test
	public void addedWidgetShowsTheCamerasSnapshotChangesCameraAndOpensTheApp() throws Exception {
		// addWidget waits for the latest alert dialog to be non-null, so a dialog left over from
		// an earlier test would end that wait too early.
		ShadowAlertDialog.reset();
		int id = addWidget(1);
		Screens.waitFor(() -> headline(id).equals("Office Lobby"));

		// A tap on the middle area starts a snapshot; the frame counts as shown once its image
		// view is visible with a 512-pixel-wide bitmap.
		widgets.getViewFor(id).findViewById(R.id.widgetViewMiddle).performClick();
		Screens.waitFor(() -> {
			ImageView frame = widgets.getViewFor(id).findViewById(R.id.widgetImageViewFrame);
			return frame.getVisibility() == View.VISIBLE && frame.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) frame.getDrawable()).getBitmap().getWidth() == 512;
		});
		// The status line holds the snapshot's time in the widget's short date and time format.
		assertEquals("3/7/24 12:00:00", ((TextView) widgets.getViewFor(id).findViewById(R.id.widgetOSDStatus)).getText().toString());

		// the snapshot's connection ends before the user taps again
		Screens.waitFor(() -> !WidgetStatusWatcher.getInstance().isInitialized());
		// While the snapshot is fresh, the refresh control stays hidden.
		assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.widgetRefresh).getVisibility());
		// after a reboot the snapshot is stale
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, MainWidgetProvider.class));
		// sendBroadcast is delivered on the main looper, so the provider's onReceive runs only
		// when the looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.widgetRefresh).getVisibility());
		// Reset again so that the wait below finds the new picker's dialog and not the one from
		// addWidget.
		ShadowAlertDialog.reset();
		// Tapping the headline starts the same picker for a camera change; this time it is started
		// from the widget, so no activity is waiting for a result.
		widgets.getViewFor(id).findViewById(R.id.widgetViewUp).performClick();
		Intent change = Screens.nextStartedActivity(app);
		ActivityController<WidgetTransparentActivity> picker = Robolectric.buildActivity(WidgetTransparentActivity.class, change).setup();
		Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Screens.waitFor(() -> picker.get().isFinishing());
		// No result is handed back here, yet the headline still changes, so the picker applies the
		// new camera itself.
		picker.destroy();
		Screens.waitFor(() -> headline(id).equals("Office Parking"));

		// Opening the app passes the site and camera through SplashActivity, then
		// SiteListActivity, then WatchActivity, under the extra keys asserted below.
		widgets.getViewFor(id).findViewById(R.id.widgetViewDownImageButton).performClick();
		Intent launch = Screens.nextStartedActivity(app);
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		assertEquals("Office", launch.getStringExtra("WATCH_SITENAME"));
		assertEquals(2, launch.getIntExtra("WATCH_CAMERA", -1));
		// Both permissions are granted beforehand so that the splash screen goes on to the site
		// list.
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Robolectric.buildActivity(SplashActivity.class, launch).setup();
		Intent list = Screens.nextStartedActivity(app);
		Robolectric.buildActivity(SiteListActivity.class, list).setup();
		Intent watch = Screens.nextStartedActivity(app);
		assertEquals(WatchActivity.class.getName(), watch.getComponent().getClassName());
		assertEquals("Office", watch.getStringExtra("SITE_INFO_SITEKEY"));
		assertEquals(2, watch.getIntExtra("INITIAL_CAMERA", -1));

		// The widget's record is gone from the repository once the provider handles the deletion.
		delete(id);
		assertTrue(!WidgetInfoRepository.getInstance().hasWidget(app, id));
	}

	private void delete(int id) {
		// Sends the deletion as a host would, straight to the provider, then idles the looper so
		// that onReceive has run when delete returns.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, MainWidgetProvider.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds only the configure screen for an id that the shadow manager never created; the limit
	 * and empty-registry checks finish it at once, before any site is chosen.
	 */
	private WidgetSiteListActivity configure(int id) {
		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, WidgetSiteListActivity.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		return Robolectric.buildActivity(WidgetSiteListActivity.class, configure).setup().get();
	}

	@Test
	public void sixWidgetsAtMostAndNoneWithoutSites() throws Exception {
		Screens.waitFor(() -> !WidgetStatusWatcher.getInstance().isInitialized());
		WidgetInfoRepository repository = WidgetInfoRepository.getInstance();
		// getWidgetIds fills the TreeSet it is given; every stored widget is removed so the count
		// starts from zero whatever earlier tests left.
		for (int id : repository.getWidgetIds(app, new TreeSet<Integer>())) {
			repository.removeWidget(app, id);
		}
		// Ids 101 to 106 make six stored widgets, all for Office.
		for (int id = 101; id <= 106; id++) {
			WidgetInfo info = new WidgetInfo(id);
			info.setSiteName("Office");
			repository.putWidget(app, id, info);
		}
		// A seventh widget, 107, is refused: its configure screen finishes straight away and shows
		// the exceeded message.
		assertTrue(configure(107).isFinishing());
		assertEquals(app.getString(R.string.RS_WIDGET_NUMBER_OF_WIDGET_EXCEEDED), ShadowToast.getTextOfLatestToast());

		// With 106 deleted, five remain and 107's configure screen stays open.
		delete(106);
		assertTrue(!configure(107).isFinishing());

		SiteRegistry.getInstance().clear();
		// With no sites at all, 108 is refused with the empty-info message instead.
		assertTrue(configure(108).isFinishing());
		assertEquals(app.getString(R.string.RS_WIDGET_IPC_FAIL_INFO_EMPTY), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void snapshotOfARecorderWithoutCamerasShowsTheNetworkErrorAndFreesTheWidget() throws Exception {
		// The record is stored directly, with only a site name, which skips the configure screens.
		int id = widgets.createWidget(MainWidgetProvider.class, R.layout.widget);
		WidgetInfo info = new WidgetInfo(id);
		info.setSiteName("Office");
		WidgetInfoRepository.getInstance().putWidget(app, id, info);
		// Empty camera and state arrays for the office recorder make the snapshot fail.
		Recorders.get("office").cameras = new String[0];
		Recorders.get("office").states = new int[0];
		widgets.getViewFor(id).findViewById(R.id.widgetViewMiddle).performClick();
		// Both conditions are needed: the frame must show, and the watcher must have let go of the
		// connection.
		Screens.waitFor(() -> !WidgetStatusWatcher.getInstance().isInitialized()
				&& widgets.getViewFor(id).findViewById(R.id.widgetImageViewFrame).getVisibility() == View.VISIBLE);
		ImageView frame = widgets.getViewFor(id).findViewById(R.id.widgetImageViewFrame);
		// sameAs compares pixels, so the shown frame has to be exactly the cached network-error
		// bitmap.
		assertTrue(((BitmapDrawable) frame.getDrawable()).getBitmap().sameAs(WidgetBitmapCache.getNetworkErrorBitmap(app)));

		// the widget is free again: with its cameras back the next tap shows a snapshot
		Recorders.reset();
		// The second tap has to start a new snapshot, which shows that the failed one did not keep
		// the widget busy.
		widgets.getViewFor(id).findViewById(R.id.widgetViewMiddle).performClick();
		Screens.waitFor(() -> ((BitmapDrawable) ((ImageView) widgets.getViewFor(id).findViewById(R.id.widgetImageViewFrame))
				.getDrawable()).getBitmap().getWidth() == 512);
		// Ends only after the snapshot's connection has stopped, so it does not run into the next
		// test.
		Screens.waitFor(() -> !WidgetStatusWatcher.getInstance().isInitialized());
	}

	/**
	 * A widget with a stored record naming Office and no camera chosen, made without the configure
	 * screens.
	 */
	private int widgetOfTheOffice() {
		int id = widgets.createWidget(MainWidgetProvider.class, R.layout.widget);
		WidgetInfo info = new WidgetInfo(id);
		info.setSiteName("Office");
		WidgetInfoRepository.getInstance().putWidget(app, id, info);
		return id;
	}

	@Test
	public void refreshWithoutNetworkShowsTheNetworkErrorAndALaterTapWithNetworkTheSnapshot() throws Exception {
		int id = widgetOfTheOffice();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The original network infos are kept so that connectivity can be restored halfway
		// through.
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// With neither the wifi nor the mobile info present, the connectivity check sees no
		// network.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		widgets.getViewFor(id).findViewById(R.id.widgetViewMiddle).performClick();
		Screens.waitFor(() -> widgets.getViewFor(id).findViewById(R.id.widgetImageViewFrame).getVisibility() == View.VISIBLE);
		ImageView frame = widgets.getViewFor(id).findViewById(R.id.widgetImageViewFrame);
		assertTrue(((BitmapDrawable) frame.getDrawable()).getBitmap().sameAs(WidgetBitmapCache.getNetworkErrorBitmap(app)));

		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		// With the networks back, the same tap now gets a real 512-pixel snapshot.
		widgets.getViewFor(id).findViewById(R.id.widgetViewMiddle).performClick();
		Screens.waitFor(() -> ((BitmapDrawable) ((ImageView) widgets.getViewFor(id).findViewById(R.id.widgetImageViewFrame))
				.getDrawable()).getBitmap().getWidth() == 512);
		Screens.waitFor(() -> !WidgetStatusWatcher.getInstance().isInitialized());
	}

	@Test
	public void cameraPickerOfASiteDeletedMeanwhileClosesCancelled() throws Exception {
		int id = widgetOfTheOffice();
		// The tap only records the picker's intent; the picker itself is built after the registry
		// changes.
		widgets.getViewFor(id).findViewById(R.id.widgetViewUp).performClick();
		Intent change = Screens.nextStartedActivity(app);
		// The site is removed between the tap and the picker's start, so the picker gets a site
		// name that no longer exists.
		SiteRegistry.getInstance().clear();
		ActivityController<WidgetTransparentActivity> picker = Robolectric.buildActivity(WidgetTransparentActivity.class, change).setup();
		// The picker finishes during setup with RESULT_CANCELED, without showing a camera list.
		assertTrue(picker.get().isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker.get()).getResultCode());
		picker.destroy();
	}
}
