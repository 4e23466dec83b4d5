/*
 * Wraps a native scanner and tracks its scan lifecycle in three Java flags. scan() starts a native
 * scan only while no scan is running, and a second call during a scan asks for a cancel instead.
 * The flags clear only through explicit calls: endScan() clears scanning, and resetCancel() clears
 * cancelled and sets restartPending if a cancel was in effect. The next scan() then clears
 * restartPending. release() is synchronized and does nothing once _peer is 0, so finalize() can
 * call it after an explicit release.
 */
package com.zennenor.android.redx.scanner;

import com.zennenor.android.redx.NativeLibrary;
import com.zennenor.android.redx.RDeviceInfo;
import com.zennenor.android.redx.RScanInfo;
import com.zennenor.android.redx.annotation.JNIimplement;

@JNIimplement
public class RScanner {
	private static final String logTag = "RScanner";

    static {
    	NativeLibrary.loadNativeLibrary();
    }
    
	private boolean scanning = false;
	private boolean cancelled = false;
	private boolean restartPending = false;

	@JNIimplement
	private long _peer = 0;
	
	@JNIimplement
	private RScannerListener _listener = null;

	@JNIimplement
    public RScanner() {
		_peer = create();
    }
	
	public final synchronized void release() {
		// The zero check makes a second release() call, for example from finalize(), skip
		// destroy().
		if(_peer != 0) {
			destroy(_peer);
			_peer = 0;
		}
	}
	
	public void cancel() {
		// nativeCancel() runs at most once until resetCancel() clears the flag.
		if (!cancelled) {
			cancelled = true;
			nativeCancel();
		}
	}
	
	public void scan(RScanInfo scanInfo) {
		// Example: scan(a) sets scanning and calls nativeScan. scan(b) before endScan() does not
		// scan but calls cancel(). A third scan(c) does nothing, because cancelled is already
		// true.
		if (!scanning) {
			scanning = true;
			restartPending = false;
			nativeScan(scanInfo);
		} else {
			if (!cancelled) {
				cancel();
			}
		}
	}
	
	public void authenticate(RDeviceInfo deviceInfo) {
		nativeAuthenticate(deviceInfo);
	}

	public void setListener(RScannerListener listener) {
		_listener = listener;
	}
	
	public boolean isScanning() {
		return scanning;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public boolean isRestartPending() {
		return restartPending;
	}
	
	public void endScan() {
		scanning = false;
	}

	public void resetCancel() {
		// Example: after cancel(), resetCancel() sets restartPending to true and cancelled to
		// false. Calling it again leaves restartPending true, because only scan() clears it.
		if (cancelled) {
			restartPending = true;
		}
		cancelled = false;
	}
	
    @Override
    protected final void finalize() throws Throwable {
	    try {
	    	release();
	    }
	    catch(Exception e) {
	        e.printStackTrace();
	    }
	    finally {
	        super.finalize();
	    }
    }
    
    @JNIimplement
    private native long create();
    
    @JNIimplement
    private native void destroy(long peer);

    @JNIimplement
    private native void nativeScan(RScanInfo scanInfo);

    @JNIimplement
    private native void nativeAuthenticate(RDeviceInfo deviceInfo);

    @JNIimplement
    private native void nativeCancel();
}
