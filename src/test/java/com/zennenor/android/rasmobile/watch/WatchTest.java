/*
 * Robolectric tests of the live watch screen, reached as a user reaches it: a site is put in
 * SiteRegistry, its Live button in the site list is clicked, and WatchActivity is built from the
 * intent that click started. The screen connects to recorders set up per test through Recorders.
 * Checks wait on the video grid's channel sizes, on shown texts and dialogs, and on each
 * recorder's command log, which the asserts compare as lists of strings. Tests share the
 * controller field and several singletons, so tearDown ends the screen, waits for WatcherManager
 * to go idle and drains every looper before the next test. Helpers find views by class or text,
 * click and tap while moving the main looper's clock, and build one- or two-finger touches.
 */
package com.zennenor.android.rasmobile.watch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.matrixnetwork.android.matrixvideo.R;
import com.zennenor.android.rasmobile.FeatureFlags;
import com.zennenor.android.rasmobile.Screens;
import com.zennenor.android.rasmobile.activity.SearchActivity;
import com.zennenor.android.rasmobile.activity.SiteListActivity;
import com.zennenor.android.rasmobile.activity.WatchActivity;
import com.zennenor.android.rasmobile.activity.alarm.PushToTalkButton;
import com.zennenor.android.rasmobile.activity.ptz.PtzControlView;
import com.zennenor.android.rasmobile.activity.grid.GridManager;
import com.zennenor.android.rasmobile.activity.grid.PagedScrollView;
import com.zennenor.android.rasmobile.activity.grid.VideoGrid;
import com.zennenor.android.rasmobile.activity.grid.VideoPageView;
import com.zennenor.android.rasmobile.activity.widget.DataUsageView;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.data.SiteGroup;
import com.zennenor.android.rasmobile.data.SiteGroupRepository;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRegistry;
import com.zennenor.android.rasmobile.redx.WatcherManager;
import com.zennenor.android.rasmobile.util.DisconnectReasons;
import com.zennenor.android.rasmobile.util.ScreenUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.redx.Recorders;

/** Live watch as the site list's Live button opens it, against the stand-in recorders. */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {
	private Application app;
	/**
	 * Set by live and by tests that build the watch directly; tearDown ends the screen it holds,
	 * and a later watch call in the same test replaces it.
	 */
	private ActivityController<WatchActivity> controller;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Tests change a recorder's cameras, states, ptz bits, fisheye and support sets and read
		// its log, so Recorders.reset runs before each test.
		Recorders.reset();
		SiteRegistry.getInstance().clear();
		AppSettings.getInstance().setUsePasswordLock(false);
		// With both permissions granted, audio and capture run without a permission request; the
		// storage-permission test denies storage again itself.
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@After
	public void tearDown() throws InterruptedException {
		// Skipped when no watch was built or it was already destroyed; a watch that Back only
		// marked finishing is still paused, stopped and destroyed here.
		if (controller != null && !controller.get().isDestroyed()) {
			// a page change selects its cameras 150 ms later, and that post does not survive the screen's end
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			controller.pause().stop().destroy();
		}
		// the next test starts when the recorder has closed this one's session and its callbacks are done
		waitFor(() -> WatcherManager.getInstance().isIdle());
		// After the watcher reports idle, the real sleep and the idle of every looper let work
		// still queued on other loopers run now rather than inside the next test.
		Thread.sleep(300);
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			shadowOf(looper).idle();
		}
	}

	/** Adds the site, clicks its Live button in the site list and builds the watch screen it starts. */
	WatchActivity watch(String name, String password, int watchPort) throws Exception {
		// tearDown runs first, so a test can open several watches in a row, as the error-loop test
		// does, without the previous one still connected.
		tearDown();
		SiteRegistry.getInstance().clear();
		SiteRegistry.getInstance().addSite(site(name, password, watchPort));
		return live(name);
	}

	/** The site as registering it after a scan keeps it: with the recorder's camera count. */
	static SiteInfo site(String name, String password, int watchPort) {
		// The other two ports are derived from the watch port: for 8016 they are 10019 and 8116.
		SiteInfo site = SiteInfo.create(name, "admin", password, "127.0.0.1", "", false, watchPort, watchPort + 2003, watchPort + 100, false, "");
		// The camera count comes from the recorder of that name, so a test that replaces its
		// cameras array before this call gets the new count.
		site.setCameraCount(Recorders.get(name).cameras.length);
		return site;
	}

	/** Clicks the Live button of the site list's row of that name and builds the watch screen it starts. */
	WatchActivity live(String name) throws Exception {
		SiteListActivity list = Robolectric.buildActivity(SiteListActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The name's text view is found first, then parents are climbed until one contains a Live
		// button, which is the site's row; get(0) throws when the name is not shown.
		View row = withText(list.getWindow().getDecorView(), name, new ArrayList<>()).get(0);
		while (row.findViewById(R.id.SITE_CONTROL_VIEW_BTN_LIVE) == null) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.SITE_CONTROL_VIEW_BTN_LIVE).performClick();
		Intent intent = Screens.nextStartedActivity(app);
		assertEquals(WatchActivity.class.getName(), intent.getComponent().getClassName());
		// setup runs create, start, resume and visible, so the watch begins connecting at once.
		controller = Robolectric.buildActivity(WatchActivity.class, intent).setup();
		return controller.get();
	}

	/** The first view of that class on screen, or null. */
	static <T extends View> T find(View v, Class<T> cls) {
		// Depth-first in child order, checking the view itself before its children; a view that is
		// not a group and does not match gives null.
		if (cls.isInstance(v)) {
			return cls.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), cls);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** As Screens.waitFor, but the main looper's clock moves on with the waiting (delayed posts run). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 200 times, each time moving the main looper's clock 50 ms and sleeping 50 ms
		// of real time, so a condition gets about 10 s of both before the AssertionError; the real
		// sleep lets work on other threads progress.
		for (int waited = 0; waited < 10000; waited += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	static VideoGrid grid(WatchActivity a) {
		// Looks the grid up by the channel id of the first VideoPageView on screen; it can be null
		// before GridManager has that grid, which is why the waits test grid(a) != null first.
		return GridManager.getInstance().getGrid(find(a.getWindow().getDecorView(), VideoPageView.class).getChannelId());
	}

	@Test
	public void liveButtonConnectsAndShowsTheCamerasWithFramesAndNames() throws Exception {
		WatchActivity a = watch("office", "admin1234", 8016);
		// Channel 2 reaching width 352 means a frame of it arrived; the asserts then expect height
		// 240 on channel 0 and width 0 on channel 3, which received no frame.
		waitFor(() -> grid(a) != null && grid(a).getChannelState(2).getSize().x == 352);
		List<String> shown = Screens.texts(a);
		assertTrue(shown.containsAll(Arrays.asList("office", "Entrance", "Lobby", "Parking", "Storage",
				app.getString(R.string.RS_NO_VIDEO))));
		assertEquals(240, grid(a).getChannelState(0).getSize().y);
		assertEquals(0, grid(a).getChannelState(3).getSize().x);
	}

	/** The latest alert once it shows that text. */
	static AlertDialog alertShowing(String text) throws InterruptedException {
		// Earlier alerts can still be the latest one, so the wait also requires the expected text
		// before returning it.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& Screens.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), new ArrayList<>()).contains(text));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void wrongPasswordAndUnknownAddressShowTheirErrors() throws Exception {
		// Each row is password, watch port and the reason the recorder gives: port 9016 finds no
		// recorder, and the wrong password is refused on port 8016.
		for (Object[] c : new Object[][] {{"admin1234", 9016, Recorders.notFoundReason}, {"wrong", 8016, Recorders.wrongLoginReason}}) {
			WatchActivity a = watch("office", (String) c[0], (Integer) c[1]);
			String message = DisconnectReasons.getDisconnectMessage((Integer) c[2], null);
			AlertDialog error = alertShowing(message);
			assertTrue(Screens.texts(error.getWindow().getDecorView(), new ArrayList<>()).contains(app.getString(R.string.RS_CONNECTION_FAILED)));
			// OK on the error alert finishes the watch.
			error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(a.isFinishing());
		}
		// The two reasons must map to different messages, or the loop could pass with the same
		// text for both cases.
		assertTrue(!DisconnectReasons.getDisconnectMessage(Recorders.wrongLoginReason, null)
				.equals(DisconnectReasons.getDisconnectMessage(Recorders.notFoundReason, null)));
	}

	/** Clicks the view of that id and runs what the click posts. */
	static void click(WatchActivity a, int id) {
		// Fails with the id in the message when the view is disabled, so a test stops at a click a
		// user could not make.
		assertTrue("enabled " + id, a.findViewById(id).isEnabled());
		a.findViewById(id).performClick();
		// 300 ms of looper time lets the delayed posts of the click run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** Taps (or double-taps) the pane of that cell and waits out the double-tap timeout. */
	static void tap(WatchActivity a, int cell, int taps) {
		// Pane ids are 0x00ff0000 plus the cell index, so cell 1 is 0x00ff0001.
		View pane = a.findViewById(0x00ff0000 + cell);
		for (int i = 0; i < taps; i++) {
			// Each tap is a down and an up 20 ms apart at (10, 10), then 50 ms passes, so two taps
			// fall inside the double-tap window.
			long t = SystemClock.uptimeMillis();
			pane.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
			pane.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 10, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		// 500 ms more outlasts the double-tap timeout, so a lone tap is handled as a single tap
		// before the caller's asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	WatchActivity office() throws Exception {
		WatchActivity a = watch("office", "admin1234", 8016);
		// Returns once camera 0 has a frame 352 wide.
		waitFor(() -> grid(a) != null && grid(a).getChannelState(0).getSize().x == 352);
		return a;
	}

	@Test
	public void layoutMenuCameraListPaneTapAndBackChangeWhatIsShown() throws Exception {
		WatchActivity a = office();
		VideoPageView screen = find(a.getWindow().getDecorView(), VideoPageView.class);
		// Page types seen in these tests are 0 after choosing 1x1, 1 for the four-camera office at
		// start, and 2 with five cameras and nine panes.
		assertEquals(1, screen.getPageType());
		assertTrue(!a.findViewById(11213111).isEnabled());

		click(a, 11213110);
		assertEquals(View.VISIBLE, a.findViewById(11213200).getVisibility());
		// For four cameras two of the layout choices are disabled; with five cameras the pages
		// test finds one of them enabled.
		assertTrue(!a.findViewById(11213212).isEnabled() && !a.findViewById(11213213).isEnabled());
		click(a, 11213210);
		assertEquals(0, screen.getPageType());
		assertArrayEquals(new int[] {0}, screen.getCameraListInCurrentPage());

		click(a, 11213111);
		ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Parking", list.getItems()[2].toString());
		// Item 2 is Parking, camera 2; in 1x1 each camera has its own page, so the screen moves to
		// page 2.
		list.clickOnItem(2);
		waitFor(() -> screen.getCurrentPage() == 2);
		assertArrayEquals(new int[] {2}, screen.getCameraListInCurrentPage());

		click(a, 11213110);
		click(a, 11213211);
		// A single tap on the pane of cell 1 switches to 1x1 on that pane's camera, which is on
		// page 1.
		tap(a, 1, 1);
		assertEquals(0, screen.getPageType());
		waitFor(() -> screen.getCurrentPage() == 1);
		// The first Back returns to layout type 1 instead of leaving; the second one finishes the
		// watch.
		a.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(1, screen.getPageType());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void rotatingToLandscapeShowsTheVideoFullScreenAndBack() throws Exception {
		WatchActivity a = office();
		View usage = find(a.getWindow().getDecorView(), DataUsageView.class);
		// configurationChange delivers the new qualifiers to the running screen; the asserts on
		// the same a and usage show it handles the change without being recreated.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(a.getResources().getConfiguration());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!a.isFinishing());
		// Landscape sets the full-screen window flag, hides the site title and hides the data
		// usage bar.
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(!Screens.texts(a).contains("office"));
		assertEquals(View.GONE, usage.getVisibility());

		// full screen has no action bar menu: a long press on a pane offers search and the layouts
		View pane = a.findViewById(0x00ff0001);
		long t = SystemClock.uptimeMillis();
		pane.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// 800 ms of looper time with the finger down passes the long-press timeout before the
		// finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		pane.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 10, 10, 0));
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		List<String> items = new ArrayList<>();
		for (CharSequence item : menu.getItems()) {
			items.add(item.toString());
		}
		assertTrue(items.containsAll(Arrays.asList(app.getString(R.string.RS_LAYOUT_1X1), app.getString(R.string.RS_LAYOUT_2X2))));
		// The long-press menu offers 1x1 and 2x2 for four cameras, but not 3x3.
		assertTrue(!items.contains(app.getString(R.string.RS_LAYOUT_3X3)));
		menu.clickOnItem(items.indexOf(app.getString(R.string.RS_LAYOUT_1X1)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(0, find(a.getWindow().getDecorView(), VideoPageView.class).getPageType());

		// Back to portrait: the title and the usage bar show again.
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange(a.getResources().getConfiguration());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Screens.texts(a).contains("office"));
		assertEquals(View.VISIBLE, usage.getVisibility());
	}

	@Test
	public void singleTapTogglesTheOsdAndDoubleTapTheRatio() throws Exception {
		WatchActivity a = office();
		single(a);
		// A single tap hides the pane's text, such as the camera name, and a second tap shows it
		// again.
		tap(a, 0, 1);
		assertTrue(!Screens.texts(a).contains("Entrance"));
		tap(a, 0, 1);
		assertTrue(Screens.texts(a).contains("Entrance"));

		// Each double tap toggles the ratio mode, and the toast names the new mode: screen ratio
		// first, then video ratio.
		tap(a, 0, 2);
		assertEquals(app.getString(R.string.RS_SCREEN_RATIO), ShadowToast.getTextOfLatestToast());
		tap(a, 0, 2);
		assertEquals(app.getString(R.string.RS_VIDEO_RATIO), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dataUsageBarCountsTheReceivedBytes() throws Exception {
		WatchActivity a = office();
		String prefix = app.getString(R.string.RS_RECEIVED_DATA) + " : ";
		// Waits until the usage bar's received-data text is shown.
		waitFor(() -> Screens.texts(a).stream().anyMatch(t -> t.startsWith(prefix)));

		// the 20th tap on the bar turns on multi-site support
		View usage = find(a.getWindow().getDecorView(), DataUsageView.class);
		try {
			// Nineteen clicks leave multi-site off and the twentieth turns it on; the flag is
			// static, so finally switches it off for later tests.
			for (int tap = 1; tap < 20; tap++) {
				usage.performClick();
			}
			assertTrue(!FeatureFlags.multiSiteEnabled);
			usage.performClick();
			assertTrue(FeatureFlags.multiSiteEnabled);
		} finally {
			FeatureFlags.multiSiteEnabled = false;
		}
	}

	/** Holds the button of that id down (a long press) and lifts the finger. */
	static void hold(WatchActivity a, int id) {
		View button = a.findViewById(id);
		// performLongClick starts the hold without touch events, and the up event ends it; in the
		// capability test one hold logs a start command followed by its stop.
		button.performLongClick();
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Switches to the 1x1 layout from the toolbar's layout menu. */
	static void single(WatchActivity a) {
		click(a, 11213110);
		click(a, 11213210);
	}

	/** The latest list dialog once it shows. */
	static ShadowAlertDialog listShowing() throws InterruptedException {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Presses push-to-talk until the recorder hears the phone's microphone, then lifts the finger. */
	static void talk(WatchActivity a, Recorders.Recorder recorder) throws InterruptedException {
		View button = find(a.getWindow().getDecorView(), PushToTalkButton.class);
		long t = SystemClock.uptimeMillis();
		// The up event reuses the down time, 500 ms later, so both events form one gesture; the
		// wait lets the recorder receive audio before the finger lifts.
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		waitFor(() -> recorder.audioReceived.get() > 0);
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** The office in 1x1 on its PTZ camera, Parking. */
	WatchActivity officeParking() throws Exception {
		WatchActivity a = office();
		single(a);
		click(a, 11213111);
		// Item 2 is Parking; the wait for width 352 on channel 2 shows the switch reached the
		// grid, and 300 ms more runs the posts that follow it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		waitFor(() -> grid(a).getChannelState(2).getSize().x == 352);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return a;
	}

	@Test
	public void ptzPadToolbarAndPresetsDriveTheCamera() throws Exception {
		WatchActivity a = officeParking();
		List<String> log = Recorders.get("office").log;
		click(a, 11213113);
		// With Parking's capabilities, opening the PTZ toolbar leaves 11213333 enabled and
		// 11213335 and 11213337 disabled.
		assertTrue(a.findViewById(11213333).isEnabled() && !a.findViewById(11213335).isEnabled() && !a.findViewById(11213337).isEnabled());
		View pad = find(a.getWindow().getDecorView(), PtzControlView.class);
		// One finger with default properties, so its pointer id is 0.
		MotionEvent.PointerProperties[] finger = {new MotionEvent.PointerProperties()};
		long t = SystemClock.uptimeMillis();
		// Drags 300 px to the right in two moves of 150 px, then lifts.
		pad.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, finger, 100, 100));
		pad.dispatchTouchEvent(touch(t + 20, MotionEvent.ACTION_MOVE, finger, 250, 100));
		pad.dispatchTouchEvent(touch(t + 40, MotionEvent.ACTION_MOVE, finger, 400, 100));
		pad.dispatchTouchEvent(touch(t + 60, MotionEvent.ACTION_UP, finger, 400, 100));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// a drag to the right pans right (2) while the finger moves and stops (8) when it lifts
		assertEquals(Arrays.asList("movePTZ 2 2 1", "movePTZ 2 2 0", "movePTZ 2 2 0", "movePTZ 2 8 0"), log);
		// Cleared so the next list holds only the toolbar's commands.
		log.clear();
		click(a, 11213310);
		click(a, 11213311);
		hold(a, 11213313);
		click(a, 11213331);
		click(a, 11213330);
		ShadowAlertDialog presets = listShowing();
		// Presets are listed as number, dot and name; picking item 1 logs preset index 1 for
		// camera 2.
		assertEquals("2. Gate", presets.getItems()[1].toString());
		presets.clickOnItem(1);
		// pan/tilt: camera, direction (0 up, 2 right, 8 stop), continuous; zoom in is PTZ code 11
		assertEquals(Arrays.asList("movePTZ 2 0 0", "movePTZ 2 2 1", "movePTZ 2 8 0", "usePTZ 2 11 0", "preset 2 1"), log);

		// Back closes the arrow pad, then the PTZ toolbar, before it leaves
		assertTrue(a.findViewById(11213300).isShown());
		a.onBackPressed();
		a.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// After two Backs the PTZ toolbar is no longer shown and the watch is still open.
		assertTrue(!a.findViewById(11213300).isShown() && !a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	/** The visible text views under the root that show that text, in view-tree order. */
	static List<TextView> withText(View v, String text, List<TextView> out) {
		// Any view that is not VISIBLE is skipped along with its subtree; a match needs the whole
		// text to be equal.
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			out.add((TextView) v);
		}
		for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			withText(((ViewGroup) v).getChildAt(i), text, out);
		}
		return out;
	}

	@Test
	public void alarmOutputsAndBeepAreSwitchedFromTheirDialog() throws Exception {
		WatchActivity a = office();
		click(a, 11213114);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		View root = dialog.getWindow().getDecorView();
		List<String> shown = Screens.texts(root, new ArrayList<>());
		String out = app.getString(R.string.RS_ALARM_OUT);
		assertTrue(shown.containsAll(Arrays.asList(out, out + " 1", out + " 2", app.getString(R.string.RS_BEEP))));
		// On and Off buttons are found by their text, and the indices pick rows in view-tree
		// order; the log is checked only after OK.
		List<TextView> on = withText(root, app.getString(R.string.RS_ON), new ArrayList<>());
		on.get(1).performClick();
		on.get(2).performClick();
		withText(root, app.getString(R.string.RS_OFF), new ArrayList<>()).get(1).performClick();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("alarmOut 1 true", "beep true", "alarmOut 1 false", "beep false"), Recorders.get("office").log);
	}

	/** The audio and microphone icons a pane shows. */
	static int osdIcons(View v) {
		// Counts the visible views with id 0x00991305 under v, v included, so the count drops to 0
		// once the icons hide.
		int n = v.getId() == 0x00991305 && v.getVisibility() == View.VISIBLE ? 1 : 0;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			n += osdIcons(((ViewGroup) v).getChildAt(i));
		}
		return n;
	}

	@Test
	public void audioButtonListensAndPushToTalkSendsTheMicrophone() throws Exception {
		WatchActivity a = office();
		single(a);
		String talk = app.getString(R.string.RS_PUSH_TO_TALK);
		// The audio button turns listening on, and the push-to-talk text appears once it is on.
		click(a, 11213112);
		waitFor(() -> Screens.texts(a).contains(talk));
		assertEquals(1, osdIcons(a.findViewById(0x00ff0000)));
		Recorders.Recorder office = Recorders.get("office");

		talk(a, office);
		// After the finger lifts, two reads of the received count 300 ms apart must match, so
		// microphone audio is no longer being sent.
		Thread.sleep(300);
		long sent = office.audioReceived.get();
		Thread.sleep(300);
		assertEquals(sent, office.audioReceived.get());

		assertEquals(1, osdIcons(a.findViewById(0x00ff0000)));
		// A second press turns audio off, which removes the push-to-talk text and the icon.
		click(a, 11213112);
		waitFor(() -> !Screens.texts(a).contains(talk));
		assertEquals(0, osdIcons(a.findViewById(0x00ff0000)));
	}

	/** The options menu as the screen prepares it now. */
	static Menu menu(WatchActivity a) {
		// A fresh RoboMenu filled by onPrepareOptionsMenu shows which items the screen offers in
		// its current state.
		Menu menu = new RoboMenu(a);
		a.onPrepareOptionsMenu(menu);
		return menu;
	}

	@Test
	public void captureSavesTheCamerasPicture() throws Exception {
		WatchActivity a = office();
		// Item 1010 is absent in the multi-pane layout and present once the layout is 1x1.
		assertEquals(null, menu(a).findItem(1010));
		single(a);
		assertTrue(a.onOptionsItemSelected(menu(a).findItem(1010)));
		// The first toast is the saved file's path; its folder, name and size are checked next.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		File picture = new File(ShadowToast.getTextOfLatestToast().toString());
		assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Matrix Video"),
				picture.getParentFile());
		assertEquals("office_1_20240307_12000000.jpg", picture.getName());
		assertTrue(picture.length() > 0);
		// The last broadcast intent sent by the app carries the saved file's Uri.
		assertEquals(Uri.fromFile(picture), shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getData());
		// 2.1 s of looper time later, a second toast reports that the save succeeded.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals(app.getString(R.string.RS_SAVE_IMAGE_SUCCESS), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void captureAskingForTheStoragePermissionKeepsTheWatchAndSavesAfterTheGrant() throws Exception {
		shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		WatchActivity a = office();
		single(a);
		assertTrue(a.onOptionsItemSelected(menu(a).findItem(1010)));
		// The request is answered while the screen is paused; the watch must not finish meanwhile.
		controller.pause();
		assertTrue(!a.isFinishing());
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The request code is the same 1010 as the capture item; the grant lets the capture go on
		// and save a file that is not empty.
		a.onRequestPermissionsResult(1010, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
		controller.resume();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(new File(ShadowToast.getTextOfLatestToast().toString()).length() > 0);
	}

	@Test
	public void searchMenuOpensPlaybackOfTheShownCameraAndTitleLeaves() throws Exception {
		WatchActivity a = officeParking();
		assertTrue(a.onOptionsItemSelected(menu(a).findItem(1000)));
		Intent search = shadowOf(app).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		// The search intent names the site key, host type DEVICE, camera 2 and layout 0, and the
		// watch finishes as it starts the search screen.
		assertEquals("office", search.getStringExtra("SITE_INFO_SITEKEY"));
		assertEquals("DEVICE", search.getStringExtra("HOST_INFO_TYPE"));
		assertEquals(2, search.getIntExtra("INITIAL_CAMERA", -1));
		assertEquals(0, search.getIntExtra("INITIAL_LAYOUT", -1));
		assertTrue(a.isFinishing());

		WatchActivity b = office();
		// The title's back button finishes the watch without starting any other screen.
		b.findViewById(R.id.back_button).performClick();
		assertTrue(b.isFinishing());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void searchMenuInOneByOneOpensTheSearchScreenOnTheWatchedCamera() throws Exception {
		WatchActivity a = officeParking();
		assertTrue(a.onOptionsItemSelected(menu(a).findItem(1000)));
		Intent intent = shadowOf(app).getNextStartedActivity();
		// the watch ends as the tests end it, then the search screen starts from Watch's intent (camera 2, 1x1)
		tearDown();
		ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class, intent).setup();
		try {
			waitFor(() -> Screens.texts(search.get()).contains("Parking"));
		} finally {
			// tearDown only ends the watch controller, so the search screen is ended here.
			search.pause().stop().destroy();
		}
	}

	@Test
	public void idleOnMobileDataEndsTheWatch() throws Exception {
		AppSettings.getInstance().setListener(() -> { });
		// A no-op listener and an interval of 1 are set, and both are undone in finally.
		AppSettings.getInstance().setTimeInterval(1);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports an active mobile connection, the case in which idle time ends the watch.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		try {
			WatchActivity a = office();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
			// The touch at 30 s restarts the idle count: the screen is still open 50 s later and
			// finished 61 s after the touch.
			a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
			assertTrue(!a.isFinishing());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
			assertTrue(a.isFinishing());
			assertEquals(11218126, shadowOf(a).getResultCode());
		} finally {
			AppSettings.getInstance().setTimeInterval(0);
			AppSettings.getInstance().setListener(null);
		}
	}

	@Test
	public void groupShowsTheCamerasOfItsSites() throws Exception {
		SiteRegistry.getInstance().addSite(site("office", "admin1234", 8016));
		SiteRegistry.getInstance().addSite(site("shop", "shop5678", 8017));
		SiteGroup group = SiteGroup.create("front");
		// Entries are a site key and a camera: office camera 2 (Parking) becomes channel 0, 352
		// wide, and shop camera 1 (Door) becomes channel 1, 320 wide.
		group.addEntry("office", 2);
		group.addEntry("shop", 1);
		SiteGroupRepository.getInstance().addGroup(group);
		try {
			// the site list lists groups only for other OEM builds: the intent its group row's Live button sends
			Intent intent = new Intent(app, WatchActivity.class).putExtra("SITE_INFO_SITEKEY", "front").putExtra("HOST_INFO_TYPE", "LAYOUT");
			controller = Robolectric.buildActivity(WatchActivity.class, intent).setup();
			WatchActivity a = controller.get();
			waitFor(() -> grid(a) != null && grid(a).getChannelState(1).getSize().x == 320);
			assertEquals(352, grid(a).getChannelState(0).getSize().x);
			assertTrue(Screens.texts(a).containsAll(Arrays.asList("front", "Parking", "Door")));
			// A group watch offers no search item.
			assertEquals(null, menu(a).findItem(1000));
		} finally {
			// The group repository is a singleton, so the group is removed even when an assert
			// fails.
			SiteGroupRepository.getInstance().removeGroup("front");
		}
	}

	@Test
	public void pinchInASinglePaneZoomsTheShownCameraAndBackZoomsOut() throws Exception {
		WatchActivity a = officeParking();
		View pane = a.findViewById(0x00ff0002);
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		// Two fingers with pointer ids 0 and 1; the second goes down at pointer index 1.
		fingers[1].id = 1;
		pane.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, fingers, 100, 100));
		pane.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), fingers, 100, 100, 120, 120));
		for (int step = 1; step <= 3; step++) {
			// Each move spreads the fingers 30 px further on each side of both axes, from 20 px to
			// 200 px apart per axis after three moves; each move logs one zoom command.
			pane.dispatchTouchEvent(touch(t + step * 20, MotionEvent.ACTION_MOVE, fingers, 100 - step * 30, 100 - step * 30, 120 + step * 30, 120 + step * 30));
		}
		// The second finger lifts before the first, which ends the pinch.
		pane.dispatchTouchEvent(touch(t + 80, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), fingers, 10, 10, 210, 210));
		pane.dispatchTouchEvent(touch(t + 90, MotionEvent.ACTION_UP, fingers, 10, 10));
		// motion camera, type 0 (digital zoom), method 1 (zoom to the pinch)
		assertEquals(Arrays.asList("motion 2 0 1", "motion 2 0 1", "motion 2 0 1"), Recorders.get("office").log);
		VideoPageView screen = find(a.getWindow().getDecorView(), VideoPageView.class);
		// While zoomed, the screen reports the fisheye mode, and these three toolbar buttons are
		// disabled.
		waitFor(() -> screen.isFisheyeFirstCamera());
		assertTrue(!a.findViewById(11213110).isEnabled() && !a.findViewById(11213112).isEnabled() && !a.findViewById(11213113).isEnabled());

		a.onBackPressed();
		// Back logs the zoom-off command and leaves the mode, re-enabling the buttons without
		// finishing the watch.
		assertEquals("motion 2 0 0", Recorders.get("office").log.get(3));
		waitFor(() -> !screen.isFisheyeFirstCamera());
		assertTrue(!a.isFinishing());
		assertTrue(a.findViewById(11213110).isEnabled() && a.findViewById(11213112).isEnabled() && a.findViewById(11213113).isEnabled());
	}

	/** A touch of one or two fingers at the given x, y pairs. */
	static MotionEvent touch(long time, int action, MotionEvent.PointerProperties[] fingers, float... xy) {
		// xy holds x, y pairs, so the pointer count is half its length; fingers is cut to that
		// count, so a two-finger array also serves one-finger events.
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < at.length; i++) {
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		// Down time equals event time; the remaining arguments are meta state, button state, x and
		// y precision 1, device id, edge flags, source and flags, all zero.
		return MotionEvent.obtain(time, time, action, at.length, Arrays.copyOf(fingers, at.length), at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void pagesHoldTheirCellsInOrderAndTrailingCellsStayEmpty() throws Exception {
		Recorders.Recorder office = Recorders.get("office");
		// Five cameras, with the fourth in state 2 and only the third given PTZ bits; these
		// replace the recorder's defaults for this test.
		office.cameras = new String[] {"Entrance", "Lobby", "Parking", "Storage", "Yard"};
		office.states = new int[] {1, 1, 1, 2, 1};
		office.ptz = new int[] {0, 0, 0x123, 0, 0};
		WatchActivity a = office();
		VideoPageView screen = find(a.getWindow().getDecorView(), VideoPageView.class);
		assertEquals(2, screen.getPageType());
		// Five cameras get page type 2 with nine panes, and the panes after the fifth stay empty.
		assertEquals(9, screen.getPaneListInCurrentPage().length);
		assertArrayEquals(new int[] {0, 1, 2, 3, 4}, screen.getCameraListInCurrentPage());
		assertTrue(!a.findViewById(11213111).isEnabled());

		click(a, 11213110);
		assertTrue(a.findViewById(11213212).isEnabled() && !a.findViewById(11213213).isEnabled());
		click(a, 11213211);
		click(a, 11213111);
		ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		String cam = app.getString(R.string.RS_CAM);
		// In the four-pane layout the list names pages by camera range, 1~4 and 5~8, so page 1 has
		// panes 4 to 7 but shows only camera 4.
		assertEquals(Arrays.asList(cam + "1~" + cam + "4", cam + "5~" + cam + "8"), Arrays.asList(list.getItems()).stream().map(Object::toString).collect(java.util.stream.Collectors.toList()));
		list.clickOnItem(1);
		waitFor(() -> screen.getCurrentPage() == 1);
		assertArrayEquals(new int[] {4, 5, 6, 7}, screen.getPaneListInCurrentPage());
		assertArrayEquals(new int[] {4}, screen.getCameraListInCurrentPage());
		waitFor(() -> grid(a).getChannelState(4).getSize().x == 352);

		// Tapping empty cell 5 keeps type 1; tapping cell 4, which shows camera 4, switches to 1x1
		// on page 4.
		tap(a, 5, 1);
		assertEquals(1, screen.getPageType());
		tap(a, 4, 1);
		assertEquals(0, screen.getPageType());
		waitFor(() -> screen.getCurrentPage() == 4);
		assertEquals(4, screen.getFirstCameraInCurrentPage());
	}

	@Test
	public void capabilityBitsGateThePtzToolbarAndHeldButtonsStopWithTheirCode() throws Exception {
		// Camera 0 gets no PTZ bits and camera 1 gets 0x0E, so the toolbar button is disabled on
		// camera 0 and enabled after switching to camera 1.
		Recorders.get("office").ptz = new int[] {0, 0x0E, 0x123, 0};
		WatchActivity a = office();
		single(a);
		assertTrue(!a.findViewById(11213113).isEnabled());
		click(a, 11213111);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> a.findViewById(11213113).isEnabled());

		click(a, 11213113);
		// With these bits, four controls are gone and the other five are shown and enabled.
		for (int hidden : new int[] {11213310, 11213330, 11213331, 11213332}) {
			assertEquals(View.GONE, a.findViewById(hidden).getVisibility());
		}
		for (int shown : new int[] {11213333, 11213334, 11213335, 11213336, 11213337}) {
			assertTrue(a.findViewById(shown).isShown() && a.findViewById(shown).isEnabled());
		}
		hold(a, 11213333);
		click(a, 11213336);
		click(a, 11213337);
		// usePTZ camera, code (12 focus in, 15 iris open, 20 auto focus; a held pair stops with its own code: 18 focus), on
		assertEquals(Arrays.asList("usePTZ 1 12 1", "usePTZ 1 18 0", "usePTZ 1 15 0", "usePTZ 1 20 0"), Recorders.get("office").log);
	}

	@Test
	public void fisheyeCameraIsDewarpedFromThePtzButton() throws Exception {
		// Marks camera 1 as fisheye on the recorder.
		Recorders.get("office").fisheye.add(1);
		WatchActivity a = office();
		single(a);
		click(a, 11213111);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Lobby has no PTZ bits: the renderer's dewarp info of its first frame enables the button
		waitFor(() -> a.findViewById(11213113).isEnabled());
		// The first press logs motion 1 2 0 and the second logs motion 1 0 0, which ends the
		// dewarp.
		click(a, 11213113);
		assertEquals(Arrays.asList("motion 1 2 0"), Recorders.get("office").log);
		click(a, 11213113);
		assertEquals(Arrays.asList("motion 1 2 0", "motion 1 0 0"), Recorders.get("office").log);
	}

	@Test
	public void recorderDroppingTheConnectionIsReported() throws Exception {
		WatchActivity a = office();
		// Setting dropReason while connected makes the recorder close the session with reason 16;
		// the app then shows a toast and an alert with that reason's message.
		Recorders.get("office").dropReason = 16;
		String message = DisconnectReasons.getDisconnectMessage(16, null);
		AlertDialog error = alertShowing(message);
		assertEquals(app.getString(R.string.RS_WATCH_CONNECTION_CLOSED), ShadowToast.getTextOfLatestToast());
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void recorderWithAnExtraAudioChannelAsksCameraOrNvrAndTalksToTheNvr() throws Exception {
		Recorders.Recorder office = Recorders.get("office");
		// With support flags 8 and 9, the audio button first asks for a source, with NVR as item
		// 1.
		office.support.add(8);
		office.support.add(9);
		WatchActivity a = office();
		single(a);
		click(a, 11213112);
		ShadowAlertDialog choice = listShowing();
		assertEquals("NVR", choice.getItems()[1].toString());
		choice.clickOnItem(1);
		String talk = app.getString(R.string.RS_PUSH_TO_TALK);
		waitFor(() -> Screens.texts(a).contains(talk));

		talk(a, office);
	}

	@Test
	public void swipingLeftShowsTheNextCamera() throws Exception {
		WatchActivity a = office();
		single(a);
		VideoPageView screen = find(a.getWindow().getDecorView(), VideoPageView.class);
		View pager = find(a.getWindow().getDecorView(), PagedScrollView.class);
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 100, 0));
		// Moves left from x 250 to 50 in 30 px steps, with event times from 20 ms to 250 ms after
		// the down.
		for (int x = 230; x >= 50; x -= 30) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 250 - x, MotionEvent.ACTION_MOVE, x, 100, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 50, 100, 0));
		// the page snaps to the next camera when the finger lifts
		waitFor(() -> screen.getCurrentPage() == 1);
		assertArrayEquals(new int[] {1}, screen.getCameraListInCurrentPage());
	}

	@Test
	public void aPageJumpWithoutAListenerShowsThePagerAgain() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		PagedScrollView pager = new PagedScrollView(host);
		host.setContentView(pager);
		// scrollToPage on a pager with no page-change listener must leave it visible once the
		// posts have run.
		pager.scrollToPage(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, pager.getVisibility());
	}
}
