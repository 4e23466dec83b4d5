/*
 * Registers this device with the push server whenever the Firebase token changes, sending the new
 * token together with the previously stored one. The registration runs at once if MainApp is
 * initialized; otherwise a background thread polls every 100 ms until it is and then runs it.
 */
package com.zennenor.android.rasmobile.push;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.zennenor.android.rasmobile.MainApp;
import com.zennenor.android.rasmobile.redx.RPushWrapper;

public class FCMInstanceIDService extends FirebaseInstanceIdService {
	private static final String TAG = "FCMInstanceIDService";

	public static void sendRegistration(final String registrationId, final String staleToken) {
		
		final Runnable _Runnable = new Runnable() {
			@Override
			public void run() {

				RPushWrapper.getInstance().initialize(
						PushManager.getInstance().getOemInfo().getPushHost(),
						PushManager.getInstance().getOemInfo().getPushPort());
				
				RPushWrapper.getInstance().registerDevice(
						PushManager.getInstance().getAndroidId(),
						registrationId, staleToken,
						PushManager.getInstance().getOemInfo().getAppPackage());
			}
		};

		
		// The caller returns at once while the thread waits; interruptions are logged and polling
		// goes on.
		if ( MainApp.isInitialized() == false) {

			new Thread() {
				@Override
				public void run() {
					while ( MainApp.isInitialized() == false) {
						try {
							sleep(100);
						} catch ( InterruptedException ex ) {
							ex.printStackTrace();
						}
					}
					_Runnable.run();
				}
			}.start();
		} else {
			_Runnable.run();
		}
	}

	@Override
	public void onTokenRefresh() {
		super.onTokenRefresh();
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		// swapRegistrationKey() stores the new token and returns the old one, which is sent as the
		// stale token.
		sendRegistration(refreshedToken,
				PushManager.getInstance().swapRegistrationKey(this, refreshedToken));
	}
}
