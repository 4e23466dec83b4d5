/*
 * Robolectric tests of incoming pushes. FCMService keeps a message only when its device address
 * exactly matches a registered site that has push on. It stores the message in PushDataStore,
 * posts a notification and lists it in PushMessageActivity, whose rows open live view, search or a
 * phone call. Further tests cover the 300-message cap, reloading from pushData.xml, labels
 * containing XML special characters, and the time format in another locale.
 */
package com.zennenor.android.rasmobile.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.firebase.messaging.RemoteMessage;
import com.zennenor.android.rasmobile.Screens;
import com.zennenor.android.rasmobile.activity.PushMessageActivity;
import com.zennenor.android.rasmobile.activity.SearchActivity;
import com.zennenor.android.rasmobile.activity.WatchActivity;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.data.PushDataStore;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRegistry;
import com.zennenor.android.redx.RDateTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AppSettings.getInstance().setUsePasswordLock(false);
		SiteRegistry.getInstance().clear();
		// Pushes from Office are expected to be stored and pushes from Quiet ignored, so the
		// boolean just before the last argument is what separates them.
		SiteRegistry.getInstance().addSite(SiteInfo.create("Office", "admin", "admin1234", "127.0.0.1", "", false, 8016, 10019, 8116, true, ""));
		SiteRegistry.getInstance().addSite(SiteInfo.create("Quiet", "admin", "1234", "127.0.0.2", "", false, 8016, 10019, 8116, false, ""));
		// the store is the process's: it keeps the first test's files folder unless started again
		ReflectionHelpers.setField(PushDataStore.getInstance(), "context", null);
		PushDataStore.getInstance().init(app);
		// Without this, messages left over from an earlier test would be counted by the size
		// checks.
		PushDataStore.getInstance().clearMessages();
	}

	/**
	 * Builds a data message with event type 3 on channel 1, plus the given address, label and time
	 * in epoch seconds. It is passed straight to the service's onMessageReceived.
	 */
	static void push(Context service, String address, String label, String time) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("eventType", "3");
		data.put("deviceAddress", address);
		data.put("eventLabel", label);
		data.put("time", time);
		data.put("eventCh", "1");
		((FCMService) service).onMessageReceived(new RemoteMessage("push", data, null));
	}

	@Test
	public void pushForASiteIsStoredNotifiedListedAndOpensWatchOrSearch() throws Exception {
		FCMService service = Robolectric.buildService(FCMService.class).create().get();
		push(service, "127.0.0.9", "Nobody", "1709805600");
		push(service, "127.0.0.2", "Push off", "1709805600");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Neither the unknown address nor the site with push off produces a notification or a
		// stored message.
		assertNull(shadowOf(nm).getNotification(0));
		assertEquals(0, PushDataStore.getInstance().getMessages().size());

		push(service, "127.0.0.1", "Front door", "1709805600");
		Notification n = shadowOf(nm).getNotification(0);
		// The notification text is the site name and the event label joined by " - ".
		assertEquals("NOTICHANNEL", n.getChannelId());
		assertEquals("Office - Front door", shadowOf(n).getContentText().toString());

		// Robolectric keeps the intent inside the notification's PendingIntent, and that intent
		// opens the push list.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(PushMessageActivity.class.getName(), open.getComponent().getClassName());
		PushMessageActivity list = Robolectric.buildActivity(PushMessageActivity.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Screens.texts(list).contains("Front door"));
		assertTrue(Screens.texts(list).contains("Office"));

		ListView rows = TwoFactorTest.find(list.getWindow().getDecorView(), ListView.class);
		rows.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Tapping a row shows a choice dialog. Item 0 opens live view on the pushed site at the
		// pushed channel, item 1 opens search at the event time, and item 2 dials.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent watch = shadowOf(app).getNextStartedActivity();
		assertEquals(WatchActivity.class.getName(), watch.getComponent().getClassName());
		assertEquals("Office", watch.getStringExtra("SITE_INFO_SITEKEY"));
		assertEquals(1, watch.getIntExtra("INITIAL_CAMERA", -1));

		rows.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent search = shadowOf(app).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		RDateTime at = search.getParcelableExtra("DATE_TIME");
		assertEquals("2024-03-07 10:00:00", at.toString());

		// With no phone number set, the dial item only shows the recipient-not-set toast.
		AppSettings.getInstance().setPhoneNumber("");
		rows.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(app.getString(com.matrixnetwork.android.matrixvideo.R.string.RS_RECIPIENT_NUMBER_IS_NOT_SET), ShadowToast.getTextOfLatestToast());
		AppSettings.getInstance().setPhoneNumber("0123456789");
		rows.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:0123456789", call.getDataString());

		// The menu item with this id clears both the stored messages and the list.
		shadowOf(list).clickMenuItem(735481518);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, PushDataStore.getInstance().getMessages().size());
		assertTrue(!Screens.texts(list).contains("Front door"));
	}

	@Test
	public void onlyExactAddressesOfPushSitesCountAndTheNewest300AreKept() throws Exception {
		FCMService service = Robolectric.buildService(FCMService.class).create().get();
		// Neither an address that only begins with a site's address nor one with a leading space
		// matches, so matching is by exact string.
		push(service, "127.0.0.10", "Similar address", "1709805600");
		push(service, " 127.0.0.1", "Padded address", "1709805600");
		assertEquals(0, PushDataStore.getInstance().getMessages().size());

		push(service, "127.0.0.1", "Same", "1709805600");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
		// A push with the same address, label and time is neither stored nor notified a second
		// time, even after the first notification was cancelled.
		push(service, "127.0.0.1", "Same", "1709805600");
		assertNull(shadowOf(nm).getNotification(0));
		assertEquals(1, PushDataStore.getInstance().getMessages().size());

		// Adding 300 pushes with rising times to the earlier one makes 301 messages. Only the
		// newest 300 remain, oldest first, so "Same" is dropped and "Event 1" ends up at index 0.
		for (int i = 1; i <= 300; i++) {
			push(service, "127.0.0.1", "Event " + i, String.valueOf(1709805600 + i));
		}
		assertEquals(300, PushDataStore.getInstance().getMessages().size());
		assertEquals("Event 1", PushDataStore.getInstance().getMessages().get(0).label);
		assertEquals("Event 300", PushDataStore.getInstance().getMessages().get(299).label);

		// a new process reads them back from pushData.xml
		File file = app.getFileStreamPath("pushData.xml");
		// The file is not written at once, so the test waits until it holds the last event before
		// forcing a reload.
		Screens.waitFor(() -> file.exists() && read(file).contains("Event 300"));
		ReflectionHelpers.setField(PushDataStore.getInstance(), "context", null);
		PushDataStore.getInstance().init(app);
		assertEquals(300, PushDataStore.getInstance().getMessages().size());
		assertEquals("Event 300", PushDataStore.getInstance().getMessages().get(299).label);
	}

	@Test
	public void labelsWithAmpersandAndAngleBracketsAreKeptAfterARestart() throws Exception {
		FCMService service = Robolectric.buildService(FCMService.class).create().get();
		push(service, "127.0.0.1", "Before", "1709805600");
		// The special-character label sits between two plain ones. Getting three messages back
		// after the reload shows that its neighbours survive as well.
		push(service, "127.0.0.1", "Tom & Jerry <1>", "1709805601");
		push(service, "127.0.0.1", "After", "1709805602");

		File file = app.getFileStreamPath("pushData.xml");
		Screens.waitFor(() -> file.exists() && read(file).contains("After"));
		ReflectionHelpers.setField(PushDataStore.getInstance(), "context", null);
		PushDataStore.getInstance().init(app);
		assertEquals(3, PushDataStore.getInstance().getMessages().size());
		assertEquals("Tom & Jerry <1>", PushDataStore.getInstance().getMessages().get(1).label);
	}

	@Test
	public void pushListShowsTimesInPortuguese24HourFormat() throws Exception {
		Locale locale = Locale.getDefault();
		// The locale is switched to Brazilian Portuguese, and the finally block restores the
		// previous one so other tests keep their own locale.
		Locale.setDefault(new Locale("pt", "BR"));
		try {
			FCMService service = Robolectric.buildService(FCMService.class).create().get();
			push(service, "127.0.0.1", "Front door", "1709805600");
			PushMessageActivity list = Robolectric.buildActivity(PushMessageActivity.class).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			// The row's time is expected to end in 24-hour hours, "h", minutes, an apostrophe and
			// seconds.
			assertTrue(Screens.texts(list).stream().anyMatch(t -> t.endsWith(" 10h00'00")));
		} finally {
			Locale.setDefault(locale);
		}
	}

	/**
	 * Reads the file as UTF-8. A missing or unreadable file reads as empty, so the caller's wait
	 * just tries again.
	 */
	private static String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}
}
