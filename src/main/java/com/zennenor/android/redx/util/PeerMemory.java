/*
 * Exposes native memory routines as static methods that work on raw addresses held in Java long
 * values. The static block loads the native library before any of them is bound. Java does not
 * track these addresses, so freeing memory is left to explicit calls.
 */
package com.zennenor.android.redx.util;

import com.zennenor.android.redx.NativeLibrary;
import com.zennenor.android.redx.annotation.JNIimplement;

@JNIimplement
public class PeerMemory {
    
    static {
    	NativeLibrary.loadNativeLibrary();
    }
    
	@JNIimplement
	public native static long malloc(long size);

	@JNIimplement
	public native static void free(long address);
	
	@JNIimplement
	public native static long memcpy(long dst, long src, long size);

	@JNIimplement
	public native static void memset(long dst, int val, long size);

	@JNIimplement
	public native static long realloc(long address, long size);
	
	@JNIimplement
	public native static byte[] allocateByteArray(long address, long size);
}
