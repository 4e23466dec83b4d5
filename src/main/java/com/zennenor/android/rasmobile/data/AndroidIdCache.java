/*
 * Reads the device's ANDROID_ID secure setting on first use and keeps it in a static field for
 * later calls.
 */
package com.zennenor.android.rasmobile.data;

import android.content.Context;
import android.provider.Settings;

public class AndroidIdCache {
	private static String cachedAndroidId = "";
	
	public static String getAndroidId(Context ctx) {
		if (cachedAndroidId == null || cachedAndroidId.isEmpty()) {
			cachedAndroidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return cachedAndroidId;
	}
}
