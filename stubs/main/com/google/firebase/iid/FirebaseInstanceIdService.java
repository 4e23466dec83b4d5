// Stand-in for Firebase's FirebaseInstanceIdService (not on Maven Central): a plain Service whose
// onTokenRefresh is called when the token changes.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onTokenRefresh() {
	}
}
