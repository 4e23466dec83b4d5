/*
 * Provides static Base64 and AES-256 helpers. Each one wraps its Java string arguments in RString,
 * calls a native routine, and converts the returned RString back with toString(). When the native
 * result is null, every helper returns an empty string, so a failure and an empty output look the
 * same to the caller.
 */
package com.zennenor.android.redx.util;

import com.zennenor.android.redx.NativeLibrary;
import com.zennenor.android.redx.RString;
import com.zennenor.android.redx.annotation.JNIimplement;

@JNIimplement
public class REncryptor {
	public static final String logTag = "REncryptor";
    
    static {
    	NativeLibrary.loadNativeLibrary();
    }

	public static String encodeBase64(String src) {
		// The input is copied into an RString, because the native encoder takes and returns
		// RString.
		RString input = new RString();
		input.setString(src);
		RString output = encodeWithBase64(input);
		if (output != null) {
			return output.toString();
		} else {
			return "";
		}
	}

	public static String encryptAES256(String src, String key) {
		RString output = new RString();
		RString input = new RString();
		RString securityKey = new RString();
		
		input.setString(src);
		securityKey.setString(key);
		// The key is passed as a second RString next to the input. A null result becomes an empty
		// string below.
		output = encryptByAES256(input, securityKey);
		if (output != null) {
			return output.toString();
		} else {
			return "";
		}
	}

	public static String decodeBase64(String src) {
		RString input = new RString();
		input.setString(src);
       	RString output = decodeWithBase64(input); 
		if (output != null) {
			return output.toString();
		} else {
			return "";
		}
	}

	public static String decryptAES256(String src, String key) {
		RString input = new RString();
		RString securityKey = new RString();
		
		input.setString(src);
		securityKey.setString(key);
		// The decrypt path wraps the key in the same way as encryptAES256() before the native
		// call.
		RString output = decryptByAES256(input, securityKey);
		if (output != null) {
			return output.toString();
		} else {
			return "";
		}
	}

    @JNIimplement
	private static native RString encodeWithBase64(RString src);

	@JNIimplement
	private static native RString encryptByAES256(RString src, RString key);

	@JNIimplement
	private static native RString decodeWithBase64(RString src);

	@JNIimplement
	private static native RString decryptByAES256(RString src, RString key);
}
