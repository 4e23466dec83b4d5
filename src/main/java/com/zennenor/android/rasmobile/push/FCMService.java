/*
 * Turns incoming Firebase data messages into local notifications. onMessageReceived() logs the
 * message and loads the site registry and app settings if they are not yet loaded. It then builds
 * a PushEvent from the data payload. handlePushEvent() looks for a site with the event's address
 * and the push service turned on. A notification is shown only when such a site exists and
 * PushDataStore.addMessage() accepts the event. It is titled with the event type's name and reads
 * "site - label".
 */
package com.zennenor.android.rasmobile.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zennenor.android.rasmobile.activity.PushMessageActivity;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.data.PushDataStore;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRegistry;
import com.zennenor.android.rasmobile.data.SortedListSorter;
import com.zennenor.android.rasmobile.util.EventDescriptions;
import com.zennenor.android.redx.EventType;
import com.matrixnetwork.android.matrixvideo.R;

import java.util.List;

public class FCMService extends FirebaseMessagingService {
	private static final String TAG = "FCMService";

	private void handlePushEvent(PushManager.PushEvent event) {

		Log.i(TAG, "\teventType = " + event.eventType);
		Log.i(TAG, "\taddress = " + event.deviceAddress);
		Log.i(TAG, "\tchannel = " + event.channel);
		Log.i(TAG, "\tlabel = " + event.label);
		Log.i(TAG, "\ttime = " + event.time);

		String eventsite = "";
		// Sites are scanned in ascending name order, so with several push-enabled sites at one
		// address the alphabetically first name is shown.
		List<SiteInfo> sitesList = SiteRegistry.getInstance().getSortedSites(SortedListSorter.SortField.NAME, true);
		boolean possible = false;
		for (SiteInfo site : sitesList) {
			if (site.getAddress().equals(event.deviceAddress)) {
				if (site.isUsePushService()) {
					eventsite = site.getName();
					possible = true;
					break;
				}
			}
		}
		// Events from addresses without a push-enabled site are dropped without being stored.
		if (!possible) {
			Log.v(TAG, "Oops, not in site list.");
			return;
		}

		if (PushDataStore.getInstance().addMessage(event)) {
			// eventType must be a decimal integer string; anything else makes parseInt throw.
			String title = EventDescriptions.getEventName(
					EventType.fromInteger(Integer.parseInt(event.eventType)));
			String text = eventsite + " - " + event.label;

			//Display notification
			showNotification(title, text);

		}
	}

	private void showNotification(String title, String text) {
		//Intent when clicking the notification.
		Intent notificationIntent = new Intent(this,PushMessageActivity.class);
		//Flags for starting Activity
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_SINGLE_TOP);
		//Create PendingIntent
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		// Starts from DEFAULT_ALL, or from every bit except DEFAULT_VIBRATE when vibration is off,
		// and then masks out sound if it is disabled. With both off the value is ~DEFAULT_VIBRATE
		// & ~DEFAULT_SOUND, which keeps lights.
		int defaultSetting =
				(AppSettings.getInstance().isUsePushVibrate() == false
						? ~Notification.DEFAULT_VIBRATE : Notification.DEFAULT_ALL);

		defaultSetting =
				(AppSettings.getInstance().isUsePushSound() == false
						? defaultSetting & ~Notification.DEFAULT_SOUND : defaultSetting);

		//Create Notification
		Notification nManager = new NotificationCompat.Builder(this, "NOTICHANNEL")
				.setContentIntent(contentIntent)
				.setSmallIcon(R.drawable.push_72x72)
				.setDefaults(defaultSetting)
				.setTicker(text)
				.setWhen(System.currentTimeMillis())
				.setNumber(0)
				.setAutoCancel(true)
				.setContentTitle(title)
				.setContentText(text)
				.build();


		NotificationManager notificationManager =
				(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// The fixed id 0 makes each new notification replace the previous one instead of stacking.
		notificationManager.notify(0, nManager);
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		super.onMessageReceived(remoteMessage);

		Log.d(TAG, "From: " + remoteMessage.getFrom());

		// Check if message contains a data payload.
		if (remoteMessage.getData().size() > 0) {
			Log.d(TAG, "Message data payload: " + remoteMessage.getData());
		}

		// Check if message contains a notification payload.
		if (remoteMessage.getNotification() != null) {
			Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
		}

		// Make sure the sites and settings are loaded.
		if (!SiteRegistry.getInstance().isLoaded()) {
			SiteRegistry.getInstance().load(this);
		}

		if (!AppSettings.getInstance().isLoaded()) {
			AppSettings.getInstance().loadSettings(this);
		}

		// fromMap() returns null for an empty data payload, so notification-only messages end
		// after logging.
		PushManager.PushEvent pushEvent =
				PushManager.PushEvent.fromMap(remoteMessage.getData());
		if (pushEvent != null) {
			handlePushEvent(pushEvent);
		}
	}
}
