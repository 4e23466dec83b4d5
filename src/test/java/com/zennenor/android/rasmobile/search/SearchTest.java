/*
 * Drives recorded search and playback the way a user would, from the site list's Search button
 * through SearchActivity, its calendar, its event list and query screens, and its menu actions.
 * Child screens are built from the intents that SearchActivity starts, and their results are
 * handed back with receiveResult, because built activities do not deliver results to each other.
 * Progress is seen through the last frame time that the player view records, read by reflection,
 * and through the enabled state of the control-bar buttons, both polled with Screens.waitFor. Each
 * test starts with an empty registry, the password lock off, storage granted and a task list whose
 * top activity is SearchActivity; tearDown closes any search screen still open.
 */
package com.zennenor.android.rasmobile.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.matrixnetwork.android.matrixvideo.R;
import com.zennenor.android.rasmobile.FeatureFlags;
import com.zennenor.android.rasmobile.Screens;
import com.zennenor.android.rasmobile.activity.SearchActivity;
import com.zennenor.android.rasmobile.activity.SearchCalendarActivity;
import com.zennenor.android.rasmobile.activity.SearchEventListActivity;
import com.zennenor.android.rasmobile.activity.SearchEventQueryActivity;
import com.zennenor.android.rasmobile.activity.SiteListActivity;
import com.zennenor.android.rasmobile.activity.WatchActivity;
import com.zennenor.android.rasmobile.activity.calendar.FrameTimeTracker;
import com.zennenor.android.rasmobile.activity.calendar.PlaySpeedView;
import com.zennenor.android.rasmobile.activity.widget.SearchBox;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.data.SiteEntry;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRegistry;
import com.zennenor.android.rasmobile.util.DateUtils;
import com.zennenor.android.rasmobile.util.TimeFormatter;
import com.zennenor.android.redx.RDate;
import com.zennenor.android.redx.RDateTime;
import com.zennenor.android.redx.REvent;
import com.zennenor.android.redx.RTime;
import com.zennenor.android.redx.util.TimeConverter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import stubs.redx.Recorders;

/** Recorded search and playback as the site list's Search button opens it, against the stand-in recorders. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private Application app;
	/**
	 * The search screen under test; kept so that tearDown can close it and so that tests can pause
	 * and resume it.
	 */
	private ActivityController<SearchActivity> controller;
	/**
	 * The request intent of the last child opened by openChild, needed later to hand that child's
	 * result back.
	 */
	private Intent childIntent;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Recorders.reset();
		SiteRegistry.getInstance().clear();
		AppSettings.getInstance().setUsePasswordLock(false);
		// With storage granted, a capture saves at once; the permission test denies it again after
		// connecting.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// the phone's task list, which the search screen reads on a disconnect: the search screen on top
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, SearchActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
	}

	@After
	public void tearDown() {
		// Screens that a test already destroyed are skipped.
		if (controller != null && !controller.get().isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	/** Adds the site, clicks its Search button in the site list and builds the search screen it starts. */
	private SearchActivity search(String name, String password, int watchPort, int searchPort) throws Exception {
		// The watch port plus 100 gives the third port; the office uses 8016 and 10019, which
		// makes it 8116.
		SiteRegistry.getInstance().addSite(SiteInfo.create(name, "admin", password, "127.0.0.1", "", false,
				watchPort, searchPort, watchPort + 100, false, ""));
		SiteListActivity list = Robolectric.buildActivity(SiteListActivity.class).setup().get();
		// Runs the list's posted loading, so that the site's row and its button exist before the
		// click.
		shadowOf(Looper.getMainLooper()).idle();
		list.findViewById(R.id.SITE_CONTROL_VIEW_BTN_PLAY).performClick();
		Intent intent = Screens.nextStartedActivity(app);
		assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(SearchActivity.class, intent).setup();
		return controller.get();
	}

	/** The time of the frame the screen shows last (the player view's own record). */
	private static String shownTime(SearchActivity a) {
		// getLastFrameTime returns milliseconds; TimeConverter turns them into a date-time whose
		// text starts with the date and then the time down to the second, which is what callers
		// compare and match by prefix.
		long millis = ((FrameTimeTracker) ReflectionHelpers.getField(a, "playerView")).getLastFrameTime();
		return TimeConverter.toDateTime(millis).toString();
	}

	/** Waits until the screen shows a frame of that time (or a time it begins with) with its controls enabled again. */
	private static void waitForFrame(SearchActivity a, String time) throws InterruptedException {
		// A prefix can be given to the minute only, for a frame whose seconds vary.
		Screens.waitFor(() -> shownTime(a).startsWith(time) && a.findViewById(11213614).isEnabled());
	}

	/** The search screen of the office recorder, showing its newest recorded frame. */
	private SearchActivity searchOffice() throws Exception {
		SearchActivity a = search("office", "admin1234", 8016, 10019);
		waitForFrame(a, "2024-03-07 11:59");
		return a;
	}

	@Test
	public void searchButtonConnectsAndShowsTheNewestRecordedFrame() throws Exception {
		SearchActivity a = searchOffice();
		Screens.waitFor(() -> Screens.texts(a).contains("Entrance"));
		assertTrue(Screens.texts(a).contains("office"));
		assertTrue(a.findViewById(11213615).isEnabled());
	}

	/** Clicks the nearest clickable view holding a text view with that text. */
	static void clickText(View root, String text) {
		View v = find(root, text);
		// Climbs from the matching text view to the nearest ancestor that has a click listener,
		// such as a list row or a calendar cell.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View find(View v, String text) {
		// Depth-first in child order, so the first view whose text matches exactly wins.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Opens the child screen that the button starts and builds it; the intent is kept for the result. */
	private <T extends Activity> T openChild(SearchActivity a, int button, Class<T> cls) throws Exception {
		a.findViewById(button).performClick();
		childIntent = Screens.nextStartedActivity(app);
		assertEquals(cls.getName(), childIntent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, childIntent).setup().get();
	}

	/** Hands the child's result back to the search screen as Android does when the child finishes. */
	private static void returnResult(Activity parent, Intent request, Activity child) {
		// The child must have finished itself; only then is its result code and intent forwarded,
		// with the request it was started with.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	@Test
	public void calendarShowsRecordedDaysAndHoursAndPlaysThePickedTime() throws Exception {
		SearchActivity a = searchOffice();
		SearchCalendarActivity calendar = openChild(a, 11213513, SearchCalendarActivity.class);
		// The calendar is told the day of the frame being shown.
		assertEquals(7, childIntent.getIntExtra("SEARCH_DATE_DAY", 0));
		View root = calendar.getWindow().getDecorView();
		// Only recorded days get a click listener on their cell: day 5 has one and day 4 does not.
		assertTrue(((View) find(root, "5").getParent()).hasOnClickListeners());
		assertTrue(!((View) find(root, "4").getParent()).hasOnClickListeners());

		// Choosing a recorded day loads that day's hours; the wait is for the view 23 ids above
		// 0xFF400 to be shown.
		clickText(root, "6");
		Screens.waitFor(() -> calendar.findViewById(0xFF400 + 23).getVisibility() == View.VISIBLE);

		calendar.findViewById(0xFF400 + 17).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		// The picker opened from the view 17 ids above the base has its minute column, the one
		// listing 59, turned to position 30, and the search screen then shows 17:30:00 of that
		// day.
		spin(picker, "59", 30);
		clickOk(picker);

		returnResult(a, childIntent, calendar);
		waitForFrame(a, "2024-03-06 17:30:00");
	}

	/** Taps an enabled control-bar button. */
	private static void press(SearchActivity a, int button) {
		// Checks that the button is enabled first, so a disabled button fails the test instead of
		// silently ignoring the click.
		assertTrue(a.findViewById(button).isEnabled());
		a.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The speed icon shown over the video, 0 when none is shown. */
	private static int speedIcon(SearchActivity a) {
		PlaySpeedView view = ReflectionHelpers.getField(a, "playSpeedView");
		// Returns the drawable resource that the first child's background was made from, which
		// tells the speed steps apart.
		return view.getVisibility() != View.VISIBLE ? 0
				: shadowOf(((ViewGroup) view).getChildAt(0).getBackground()).getCreatedFromResId();
	}

	@Test
	public void transportStepsPlaysPausesWindsAndJumpsBetweenEvents() throws Exception {
		SearchActivity a = searchOffice();
		// The awaited frames trace each jump: the day's first second, then the last recorded
		// second, two steps back through events (the second one on the previous day), then one
		// step forward again.
		press(a, 11213611);
		waitForFrame(a, "2024-03-07 00:00:00");
		press(a, 11213617);
		waitForFrame(a, "2024-03-07 11:59:59");
		press(a, 11213612);
		waitForFrame(a, "2024-03-07 09:05:10");
		press(a, 11213612);
		waitForFrame(a, "2024-03-06 08:15:00");
		press(a, 11213616);
		waitForFrame(a, "2024-03-07 09:05:10");

		press(a, 11213614);
		// Playback runs past the event's second, and the forward-step button is disabled while it
		// plays; a second press on the same button re-enables it.
		Screens.waitFor(() -> shownTime(a).compareTo("2024-03-07 09:05:11") > 0);
		assertTrue(!a.findViewById(11213616).isEnabled());
		press(a, 11213614);
		Screens.waitFor(() -> a.findViewById(11213616).isEnabled());

		// Each press moves the forward speed one step, from x2 to x4.
		press(a, 11213615);
		assertEquals(R.drawable.play_p_ff_x2, speedIcon(a));
		press(a, 11213615);
		assertEquals(R.drawable.play_p_ff_x4, speedIcon(a));
		String before = shownTime(a);
		// At x4 the shown time keeps advancing.
		Screens.waitFor(() -> shownTime(a).compareTo(before) > 0);
		press(a, 11213614);
		// Playback is stopped, and the wait is for the rewind button to become enabled before it
		// is pressed.
		Screens.waitFor(() -> a.findViewById(11213613).isEnabled());
		String paused = shownTime(a);
		press(a, 11213613);
		assertEquals(R.drawable.play_p_rw_x2, speedIcon(a));
		// Rewinding at x2 makes the shown time go back from where playback stopped.
		Screens.waitFor(() -> shownTime(a).compareTo(paused) < 0);
	}

	/** Turns the wheel column holding that item to the item at position and lets go of it. */
	private static void spin(Dialog picker, String itemInColumn, int position) {
		ScrollView column = (ScrollView) find(picker.getWindow().getDecorView(), itemInColumn).getParent().getParent();
		// Scrolls by position times one row's height, taken from the column's child with id 0; for
		// example, position 30 gives 30 row heights.
		column.scrollTo(0, position * column.findViewById(0).getHeight());
		// The ACTION_UP is what makes the column settle on that row, as when a finger lets go.
		column.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private static void clickOk(Dialog dialog) {
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sets the query screen's choices, runs its search and hands the query to the event list. */
	private void runQuery(SearchEventListActivity list, Intent queryIntent, String... clicks) {
		SearchEventQueryActivity query = Robolectric.buildActivity(SearchEventQueryActivity.class, queryIntent).setup().get();
		View root = query.getWindow().getDecorView();
		for (String text : clicks) {
			View v = find(root, text);
			// A label equal to RS_FIRST is not clicked itself; instead the view with id 11212211
			// next to it under the same parent is clicked.
			if (text.equals(app.getString(R.string.RS_FIRST))) {
				((View) v.getParent()).findViewById(11212211).performClick();
			} else if (v instanceof Button && !text.matches("\\d")) {
				v.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				Dialog picker = ShadowDialog.getLatestDialog();
				spin(picker, "31", 5);
				clickOk(picker);
			} else {
				clickText(root, text);
			}
		}
		// Runs the query, then forwards the query screen's result to the event list, which
		// searches with it.
		query.findViewById(11210412).performClick();
		returnResult(list, queryIntent, query);
	}

	/** The event list after the query screen it opens first is searched with its own choices. */
	private SearchEventListActivity openEventList(SearchActivity a) throws Exception {
		// The event list opens its query screen first; its result starts the first search, and the
		// list is ready once the Door row appears.
		SearchEventListActivity list = openChild(a, 11213512, SearchEventListActivity.class);
		runQuery(list, Screens.nextStartedActivity(app));
		Screens.waitFor(() -> Screens.texts(list).contains("Door"));
		return list;
	}

	@Test
	public void eventQueryFiltersTheListAndPlaysTheChosenEvent() throws Exception {
		SearchActivity a = searchOffice();
		SearchEventListActivity list = openEventList(a);
		// Unfiltered, the list has two Motion rows and a Video loss row.
		assertEquals(2, Collections.frequency(Screens.texts(list), "Motion"));
		assertTrue(Screens.texts(list).contains("Video loss"));

		SearchBox keyword = ReflectionHelpers.getField(list, "searchBox");
		keyword.getEditText().setText("door");
		shadowOf(Looper.getMainLooper()).idle();
		// "door" keeps the Door row, whose type reads Alarm in, and hides the Motion rows, so the
		// keyword matches labels as well as types.
		assertTrue(!Screens.texts(list).contains("Motion") && Screens.texts(list).contains("Alarm in"));
		// The keyword is cleared so that the following query's results are not filtered further.
		keyword.getEditText().setText("");

		list.findViewById(11210312).performClick();
		String from = TimeFormatter.getInstance().formatDate(new RDate(2024, 3, 5));
		// Picks RS_FIRST's neighbour, a start date two days before the newest, the digit 1 and
		// Video loss, then runs the search.
		runQuery(list, Screens.nextStartedActivity(app), app.getString(R.string.RS_FIRST), from, "1", "Video loss");
		Screens.waitFor(() -> !Screens.texts(list).contains("Motion") && !Screens.texts(list).contains("Video loss"));
		assertTrue(Screens.texts(list).contains("Door"));

		clickText(list.getWindow().getDecorView(), "Door");
		returnResult(a, childIntent, list);
		// Runs the delayed work that follows the returned result before waiting for the event's
		// frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitForFrame(a, "2024-03-06 17:40:30");
		// The chosen event's camera, Lobby, is the one shown.
		Screens.waitFor(() -> Screens.texts(a).contains("Lobby"));
	}

	@Test
	public void nextOnAFullPageOfEventsShowsTheOlderEvents() throws Exception {
		for (int i = 0; i < 100; i++) {
			// 100 extra events are added to the office recorder, one second apart, on top of its
			// own events.
			Recorders.get("office").events.add(new Recorders.Event(0, 3, LocalDateTime.of(2024, 3, 7, 11, 0).plusSeconds(i), ""));
		}
		SearchActivity a = searchOffice();
		SearchEventListActivity list = openChild(a, 11213512, SearchEventListActivity.class);
		runQuery(list, Screens.nextStartedActivity(app));
		// A query shows a dialog while it runs; the rows are read once that dialog is gone.
		Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		ListView rows = ReflectionHelpers.getField(list, "eventList");
		// One adapter item is not an event, hence the minus one; the first page lists 104 events.
		assertEquals(104, rows.getAdapter().getCount() - 1);

		((View) ReflectionHelpers.getField(list, "nextButton")).performClick();
		Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Next leaves a single older event, the recorder's earliest one.
		assertEquals(1, rows.getAdapter().getCount() - 1);
		assertEquals("2024-03-06 08:15:00", ((REvent) rows.getAdapter().getItem(0)).getDateTime().toString());
	}

	@Test
	public void layoutMenuAndCameraListChangeWhatIsShown() throws Exception {
		// The flag is static, so it is set back in finally to keep the other tests on
		// single-channel search.
		FeatureFlags.multiChannelSearchEnabled = true;
		try {
			SearchActivity a = search("office", "admin1234", 8016, 10019);
			FrameTimeTracker player = ReflectionHelpers.getField(a, "playerView");
			Screens.waitFor(() -> Screens.texts(a).containsAll(Arrays.asList("Entrance", "Lobby", "Parking"))
					&& a.findViewById(11213511).isEnabled());
			// With the flag on, the player starts with four panes per page.
			assertEquals(4, player.getPaneCapacityInCurrentPage());

			press(a, 11213511);
			press(a, 11213210);
			// The two presses bring the page down to one pane.
			assertEquals(1, player.getPaneCapacityInCurrentPage());
			waitForFrame(a, "2024-03-07 11:59");

			press(a, 11213514);
			AlertDialog cameras = (AlertDialog) ShadowDialog.getLatestDialog();
			shadowOf(cameras).clickOnItem(3);
			// Picking item 3 in the camera dialog makes camera 3 the page's first camera and the
			// source of the next frame.
			Screens.waitFor(() -> player.getFirstCameraInCurrentPage() == 3 && player.getLastFrameCamera() == 3);
		} finally {
			FeatureFlags.multiChannelSearchEnabled = false;
		}
	}

	@Test
	public void liveMenuOpensWatchOnTheShownCamera() throws Exception {
		SearchActivity a = searchOffice();
		// Menu item 1000 starts WatchActivity on the same site and on camera 0, which is shown,
		// and finishes the search screen.
		assertTrue(shadowOf(a).clickMenuItem(1000));
		Intent live = Screens.nextStartedActivity(app);
		assertEquals(WatchActivity.class.getName(), live.getComponent().getClassName());
		assertEquals("office", live.getStringExtra("SITE_INFO_SITEKEY"));
		assertEquals(0, live.getIntExtra("INITIAL_CAMERA", -1));
		assertTrue(a.isFinishing());
	}

	@Test
	public void captureMenuSavesTheShownFrameAsAPicture() throws Exception {
		SearchActivity a = searchOffice();
		assertTrue(shadowOf(a).clickMenuItem(1010));
		Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The first toast's text is the saved file's path; the file must exist and must not be
		// empty.
		File picture = new File(ShadowToast.getTextOfLatestToast().toString());
		assertEquals("office_1_20240307_11590000.jpg", picture.getName());
		assertTrue(picture.length() > 0);
		// The success message comes only after the main looper's clock has moved on; 2100 ms is
		// enough.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals(app.getString(R.string.RS_SAVE_IMAGE_SUCCESS), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void captureMenuAsksForStorageFirstAndSavesThePictureAfterTheGrant() throws Exception {
		SearchActivity a = searchOffice();
		// Storage is denied after connecting, so the capture has to ask for it first.
		shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertTrue(shadowOf(a).clickMenuItem(1010));
		// Pausing stands in for the permission dialog covering the screen; the screen must stay
		// open meanwhile.
		controller.pause();
		assertTrue(!a.isFinishing());

		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The grant is delivered with request code 1010, the same number as the menu item; the
		// picture is saved after resume.
		a.onRequestPermissionsResult(1010, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[] {PackageManager.PERMISSION_GRANTED});
		controller.resume();
		Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("office_1_20240307_11590000.jpg", new File(ShadowToast.getTextOfLatestToast().toString()).getName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals(app.getString(R.string.RS_SAVE_IMAGE_SUCCESS), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aWrongPasswordEndsInTheDisconnectMessages() throws Exception {
		SearchActivity a = search("office", "wrong", 8016, 10019);
		// The disconnect dialog must show the text for reason 2, while the toast reports the
		// closed connection.
		Screens.waitFor(() -> Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				new ArrayList<String>()).contains(app.getString(R.string.RS_WHYDISCONNECT_REASON_2)));
		AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.RS_SEARCH_CONNECTION_CLOSED), ShadowToast.getTextOfLatestToast());
		clickOk(error);
		// Confirming the dialog closes the search screen.
		assertTrue(a.isFinishing());
	}

	/** The search screen as a push message's Search opens it: the event's camera and time. */
	private SearchActivity searchPushed(int camera, int year, int month, int day, int hour, int minute, int second) {
		RDateTime time = new RDateTime();
		time.setDate(new RDate(year, month, day));
		time.setTime(new RTime(hour, minute, second));
		// The intent a pushed event's Search action builds: the site key, DEVICE as the host type,
		// the camera, layout 0 and the event's time.
		Intent intent = new Intent(app, SearchActivity.class).putExtra("SITE_INFO_SITEKEY", "office")
				.putExtra("HOST_INFO_TYPE", SiteEntry.EntryKind.DEVICE.name()).putExtra("INITIAL_CAMERA", camera)
				.putExtra("INITIAL_LAYOUT", 0).putExtra("DATE_TIME", time);
		controller = Robolectric.buildActivity(SearchActivity.class, intent).setup();
		return controller.get();
	}

	@Test
	public void aPushedTimeIsShownOnItsCameraOrItsDayIsReportedWithoutRecording() throws Exception {
		SiteRegistry.getInstance().addSite(SiteInfo.create("office", "admin", "admin1234", "127.0.0.1", "", false,
				8016, 10019, 8116, false, ""));
		SearchActivity a = searchPushed(1, 2024, 3, 6, 17, 40, 30);
		waitForFrame(a, "2024-03-06 17:40:30");
		assertEquals(1, ((FrameTimeTracker) ReflectionHelpers.getField(a, "playerView")).getLastFrameCamera());
		// The first screen is closed before the second is built, because controller is overwritten
		// and tearDown only sees the last one.
		controller.pause().stop().destroy();

		SearchActivity b = searchPushed(1, 2024, 3, 1, 10, 0, 0);
		// The expected toast is the no-recording message, a line break and the pushed day
		// formatted; the screen then falls back to the newest frame.
		String noDay = app.getString(R.string.RS_NO_RECORDED_DATA) + "\n" + TimeFormatter.getInstance().formatDate(new RDate(2024, 3, 1));
		waitForFrame(b, "2024-03-07 11:59");
		assertTrue(ShadowToast.showedToast(noDay));
	}

	@Test
	public void keywordFilterMatchesTypeLabelOrDateAndKeepsTheRecordersEventIndex() throws Exception {
		SearchActivity a = searchOffice();
		SearchEventListActivity list = openEventList(a);
		EditText keyword = ((SearchBox) ReflectionHelpers.getField(list, "searchBox")).getEditText();
		ListView rows = ReflectionHelpers.getField(list, "eventList");

		keyword.setText("DOOR");
		shadowOf(Looper.getMainLooper()).idle();
		// The match ignores case: "DOOR" keeps one row.
		assertEquals(1, rows.getAdapter().getCount() - 1);
		keyword.setText(TimeFormatter.getInstance().formatDate(new RDate(2024, 3, 7)));
		shadowOf(Looper.getMainLooper()).idle();
		// A formatted date keeps the two rows of that day.
		assertEquals(2, rows.getAdapter().getCount() - 1);
		keyword.setText("motion");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, rows.getAdapter().getCount() - 1);

		// The clicked row's result carries camera 0 and event index 1.
		rows.getChildAt(1).performClick();
		Intent chosen = shadowOf(list).getResultIntent();
		assertEquals(0, chosen.getIntExtra("SEARCH_EVENT_RESULT_CAMERA", -1));
		assertEquals(1, chosen.getIntExtra("SEARCH_EVENT_RESULT_INDEX", -1));
	}

	@Test
	public void repeatedWindPressesStepTheSpeedUpToSixteenTimesThenStartOver() throws Exception {
		SearchActivity a = searchOffice();
		press(a, 11213611);
		waitForFrame(a, "2024-03-07 00:00:00");
		// Each press moves to the next speed; after x8 the next press starts again at x2.
		int[] forward = {R.drawable.play_p_ff_x2, R.drawable.play_p_ff_x4, R.drawable.play_p_ff_x8, R.drawable.play_p_ff_x2};
		for (int icon : forward) {
			press(a, 11213615);
			assertEquals(icon, speedIcon(a));
		}
		press(a, 11213614);
		// Playback is stopped and the rewind button enabled before rewinding starts.
		Screens.waitFor(() -> a.findViewById(11213613).isEnabled());
		int[] backward = {R.drawable.play_p_rw_x2, R.drawable.play_p_rw_x4, R.drawable.play_p_rw_x8, R.drawable.play_p_rw_x2};
		for (int icon : backward) {
			press(a, 11213613);
			assertEquals(icon, speedIcon(a));
		}
	}

	@Test
	public void calendarArrowsMoveOnlyBetweenRecordedMonths() throws Exception {
		boolean[] allDay = new boolean[24];
		Arrays.fill(allDay, true);
		// Adds a day, in an earlier month of the same year, recorded in all 24 hours.
		Recorders.get("office").recorded.put(LocalDate.of(2024, 1, 20), allDay);
		SearchActivity a = searchOffice();
		SearchCalendarActivity calendar = openChild(a, 11213513, SearchCalendarActivity.class);
		View root = calendar.getWindow().getDecorView();

		calendar.findViewById(R.id.MINTCALNEDARVIEW_BTN_PREVIOUS_ID).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Previous skips straight to the added day's month; there the added day is clickable and
		// day 6 is not.
		assertTrue(Screens.texts(calendar).contains(DateUtils.getMonthName(1, false) + " 2024"));
		assertTrue(((View) find(root, "20").getParent()).hasOnClickListeners());
		assertTrue(!((View) find(root, "6").getParent()).hasOnClickListeners());

		calendar.findViewById(R.id.MINTCALNEDARVIEW_BTN_PREVIOUS_ID).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// No earlier month has a recording, so Previous only shows the no-recording message.
		assertEquals(app.getString(R.string.RS_NO_RECORDED_DATA), ShadowToast.getTextOfLatestToast());
		calendar.findViewById(R.id.MINTCALNEDARVIEW_BTN_NEXT_ID).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Next jumps back to the month with the newest recordings, passing over the month in
		// between, which has none.
		assertTrue(Screens.texts(calendar).contains(DateUtils.getMonthName(3, false) + " 2024"));
	}
}
