// Stand-in for Firebase Cloud Messaging's RemoteMessage: a sender, a data payload and an optional
// notification body, built by whoever delivers the push.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

	public static class Notification {
		private final String body;

		public Notification(String body) {
			this.body = body;
		}

		public String getBody() {
			return body;
		}
	}

	private final String from;
	private final Map<String, String> data;
	private final Notification notification;

	public RemoteMessage(String from, Map<String, String> data, String body) {
		this.from = from;
		this.data = new HashMap<String, String>(data);
		this.notification = body == null ? null : new Notification(body);
	}

	public String getFrom() {
		return from;
	}

	public Map<String, String> getData() {
		return data;
	}

	public Notification getNotification() {
		return notification;
	}
}
