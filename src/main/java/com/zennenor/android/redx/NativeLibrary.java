/*
 * Loads the REDX_jni native library at most once; because it is synchronized, repeated or
 * concurrent calls do nothing.
 */
package com.zennenor.android.redx;

public class NativeLibrary {
	public static synchronized void loadNativeLibrary() {
		if (!loaded) {
			System.loadLibrary("REDX_jni");
			loaded = true;
		}
	}
	
	private static boolean loaded = false;
}
