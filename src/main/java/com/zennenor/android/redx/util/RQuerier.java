/*
 * Offers two static native entry points that take a URL wrapped in RString. query() returns an
 * RQueryResult, and check() returns a boolean for a given channel count.
 */
package com.zennenor.android.redx.util;

import com.zennenor.android.redx.NativeLibrary;
import com.zennenor.android.redx.RQueryResult;
import com.zennenor.android.redx.RString;
import com.zennenor.android.redx.annotation.JNIimplement;

@JNIimplement
public class RQuerier {
    
    static {
    	NativeLibrary.loadNativeLibrary();
    }

    @JNIimplement
    public native static RQueryResult query(RString url);

    @JNIimplement
    public native static boolean check(RString url, int channels);
}
