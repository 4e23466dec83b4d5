/*
 * Holds push state as a singleton: the device's Android ID, the OEM push configuration and the
 * stored Firebase registration token. initialize() takes effect once. It reads the Android ID,
 * fetches the current token, swaps it into SharedPreferences and triggers registration, which
 * later reads getAndroidId() and getOemInfo(). PushEvent carries one alarm, read from an FCM data
 * map or a JSON record and written back as JSON with the same keys.
 */
package com.zennenor.android.rasmobile.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zennenor.android.rasmobile.OemId;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushManager {
	/**
	 * The lock is the instance itself, and Java monitors are reentrant, so initialize() can call
	 * readAndroidId() and swapRegistrationKey() while holding it.
	 */
	private final PushManager lock = this;

	private String androidId = "";
	private OemServerConfig.OemInfo oemInfo = null;

	// Singleton.
	public static final PushManager getInstance() { return PushManagerHolder.INSTANCE; }

	private PushManager() { }

	public final String getAndroidId() {
		synchronized (lock) {
			return androidId;
		}		
	}

	public static class PushEvent implements Comparable {
		public String eventType = "";
		public String deviceAddress = "";
		public String channel = "";
		public String label = "";
		public String time = "";
		
		private PushEvent() {}

		/**
		 * A null or empty map gives null; a key absent from the map leaves its field null rather
		 * than empty.
		 */
		public static PushEvent fromMap(Map<String, String> map) {
			if (map == null || map.isEmpty())
				return null;

			PushEvent event = new PushEvent();
			event.eventType = map.get("eventType");
			event.deviceAddress = map.get("deviceAddress");
			event.label = map.get("eventLabel");
			event.time = map.get("time");
			event.channel = map.get("eventCh");

			return event;
		}

		/**
		 * A missing key stops reading at that point and leaves later fields as empty strings. A
		 * record without "time" keeps eventType, deviceAddress and label, has empty time and
		 * channel, and is still returned. Only an empty or missing eventType yields null.
		 */
		public static PushEvent parse(String jsonRecord) {
			PushEvent event = new PushEvent();
			try {		
			    JSONObject object = new JSONObject(jsonRecord);
			    event.eventType = object.getString("eventType");
			    event.deviceAddress = object.getString("deviceAddress");
			    event.label = object.getString("eventLabel");
			    event.time = object.getString("time");
				event.channel = object.getString("eventCh");
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(PushEvent.class.getSimpleName(), jsonRecord);
				Log.e(PushEvent.class.getSimpleName(), e.toString());				
			}

			if (event.eventType == null || event.eventType.isEmpty())
				return null;
				
			return event;
		}

		// Orders events by time.
		public int compareTimeTo(PushEvent event) {
			// Plain string comparison, so events sort lexicographically by their time text.
			return time.compareTo(event.time);
		}
		
		public String toJson() {
			JSONObject j = new JSONObject();
			
			try {
			    j.put("eventType", eventType);
			    j.put("deviceAddress", deviceAddress);
			    j.put("eventLabel", label);
			    j.put("time", time);
				j.put("eventCh", channel);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(PushEvent.class.getSimpleName(), e.toString());
			}
			return j.toString();
		}

		@Override
		public int compareTo(Object o) {
			return compareTimeTo((PushEvent)o);
		}

		@Override
		public boolean equals(Object o) {
			// A non-PushEvent argument makes the cast throw ClassCastException; a null argument
			// falls through to Object.equals() and gives false.
			PushEvent event = (PushEvent)o;
			if (event != null)
				return (eventType.compareTo(event.eventType) == 0 && deviceAddress.compareTo(event.deviceAddress) == 0
					&& channel.compareTo(event.channel) == 0 && label.compareTo(event.label) == 0
					&& time.compareTo(event.time) == 0);

			return super.equals(o);
		}
	}

	public String swapRegistrationKey(Context context, String registrationId) {
		synchronized (lock) {
			SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			String oldKey = prefs.getString("PUSH_REGISTRATION_KEY", "");
			// commit() writes synchronously; the returned old key is "" on first use.
			prefs.edit().putString("PUSH_REGISTRATION_KEY", registrationId).commit();
			
			return oldKey;
		}
	}

	public void readAndroidId(Context context) {
		synchronized (lock) {
			androidId = Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
	}

	public void initialize(Context context, OemId oem) {
		OemServerConfig.CustomOemInfo newInstance = new OemServerConfig.CustomOemInfo(oem);

		synchronized (lock) {
			// Only the first call with a non-null OEM has any effect; later calls keep the first
			// configuration.
			if (oemInfo == null && oem != null) {
				oemInfo = newInstance;
				readAndroidId(context);
				// Invoking the static function.
				String token = FirebaseInstanceId.getInstance().getToken();

				FCMInstanceIDService.sendRegistration(token,
						getInstance().swapRegistrationKey(context, token));
					}
		}
	}

	public OemServerConfig.OemInfo getOemInfo() {
		synchronized (lock) {
			return oemInfo;
		}		
	}

	public final String getStoredRegistrationKey(Context context) {
		synchronized (lock) {
			SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			// Returns "" when no token has been stored yet.
			return prefs.getString("PUSH_REGISTRATION_KEY", "");
		}
	}

	private static final class PushManagerHolder {
		private static final PushManager INSTANCE = new PushManager();
	}
}
