// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (the Firebase library is not on
// Maven Central). A plain Service: messages reach onMessageReceived when the caller hands them in.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onMessageReceived(RemoteMessage remoteMessage) {
	}
}
