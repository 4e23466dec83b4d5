/*
 * Wraps a native search and playback session that connects with credentials, moves through
 * recorded time and events, drives PTZ, and reports connection state and network usage. Each
 * public method forwards to one native call, and any result is returned unchanged. Java strings
 * are copied into RString wrappers before they reach native code. release() closes a live or
 * pending connection before it destroys the native handle. It is synchronized and does nothing
 * once _peer is 0, so finalize() can call it again safely.
 */
package com.zennenor.android.redx.searcher;

import com.zennenor.android.redx.NativeLibrary;
import com.zennenor.android.redx.RDate;
import com.zennenor.android.redx.RDateTime;
import com.zennenor.android.redx.REventQueryCondition;
import com.zennenor.android.redx.RMotionCommand;
import com.zennenor.android.redx.RNetworkUsage;
import com.zennenor.android.redx.RString;
import com.zennenor.android.redx.RTime;
import com.zennenor.android.redx.annotation.JNIimplement;

@JNIimplement
public class RSearcher {
	private static final String logTag = "RSearcher";
    
    static {
    	NativeLibrary.loadNativeLibrary();
    }
    
	@JNIimplement
	private long _peer = 0;
	
	@JNIimplement
	private RSearcherListener _listener = null;

	@JNIimplement
    public RSearcher() {
		_peer = create();
    }
	
    public int connect(int deliveryType, String ip, int port, String username, String password, String channelName, boolean rdexMainstream, boolean ispMainstream) {
    	// Each Java string goes into its own RString, because the native connect takes RString
    	// parameters.
    	RString strIP = new RString();
    	RString strUserName = new RString();
    	RString strPassword = new RString();
    	RString strChannelName = new RString();
    	
    	strIP.setString(ip);
    	strUserName.setString(username);
    	strPassword.setString(password);
    	strChannelName.setString(channelName);
    	
    	// The argument named extra is always -1 here. The int result of the native connect is
    	// returned to the caller unchanged.
    	return nativeConnect(deliveryType, strIP, port, strUserName, strPassword, strChannelName, -1, rdexMainstream, ispMainstream);
    }
    
	public final synchronized void release() {
		// The zero check makes a repeated call, for example from finalize(), do nothing.
		if(_peer != 0) {
			// Connection state is read from native code on each call. A connection that is open or
			// still opening is closed before destroy(), so the session is not destroyed while
			// connected.
			if(isConnected() || isConnecting()) {
				disconnect();
			}
			destroy(_peer);
			// The handle is cleared after destroy(), so later release() calls skip the native
			// teardown.
			_peer = 0;
		}
	}
	
	public void setSpeed(int speed) {
		nativeSetSpeed(speed);
	}
	
	public void requestTimeList(RDate rdt) {
		nativeRequestTimeList(rdt);
	}
	
	public void queryEvent(REventQueryCondition rEventQueryCondition) {
		nativeQueryEvent(rEventQueryCondition);
	}
	
	public void moveTo(RTime time) {
		nativeMoveTo(time);
	}
	
	public void setListener(RSearcherListener listener) {
		_listener = listener;
	}
	
	public void setPlayDualStream(boolean enable) {
		nativeSetPlayDualStream(enable);
	}
	
	public void setCameraList(boolean[] enables) {
		// The array is handed over as is, with no separate length, so the native side reads the
		// count from the array itself.
		nativeSetCameraList(enables);
	}
	
	public boolean movePTZ(int cameraIndex, int dx, int dy) {
		// The boolean comes straight from native code, and nothing in Java checks cameraIndex
		// against cameraCount().
		return nativeMovePTZ(cameraIndex, dx, dy);
	}
	
	public boolean setMotionCommand(int cameraIndex, RMotionCommand rmc) {
		return nativeSetMotionCommand(cameraIndex, rmc);
	}
	
	/**
	 * The RNetworkUsage object is passed through unchanged, and the only result seen here is the
	 * native boolean.
	 */
	public boolean getNetworkUsage(RNetworkUsage recvBytes) {
		return nativeGetNetworkUsage(recvBytes);
	}
	
	public void moveToEvent(int eventIndex) {
		nativeMoveToEvent(eventIndex);
	}
	
	public void moveToHour(RTime hour) {
		nativeMoveToHour(hour);
	}
	
	public boolean isConnecting() {
		// The state is not cached in Java, so each call asks the native side again.
		return nativeIsConnecting();
	}
	
	public boolean usePTZ(int cameraIndex, int dx, int dy) {
		return nativeUsePTZ(cameraIndex, dx, dy);
	}
	
	public boolean isConnected() {
		return nativeIsConnected();
	}
	
	public boolean isSupport(int cameraIndex) {
		// cameraIndex is passed to the native parameter that is named Model.
		return nativeIsSupport(cameraIndex);
	}
	
	public int cameraCount() {
		// The count comes from native code on each call and is not stored in Java.
		return nativeCameraCount();
	}
	
	public void disconnect() {
		nativeDisconnect();
	}
    
	public void stop() {
		nativeStop();
	}
    
    @Override
    protected final void finalize() throws Throwable {
	    // An Exception from release() is printed and swallowed, and super.finalize() still runs in
	    // the finally block.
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
    
    public void play() {
    	nativePlay();
    }
    
    public void rewind() {
    	// The speed argument is always 0, so callers cannot choose a rewind speed here.
    	nativeRewind(0);
    }
    
    public void fastforward() {
    	// The speed argument is always 0, in the same way as rewind().
    	nativeFastforward(0);
    }
    
    public void moveToLast() {
    	nativeMoveToLast();
    }
    
    public void moveToFirst() {
    	nativeMoveToFirst();
    }
    
    public void moveToNext() {
    	nativeMoveToNext();
    }
    
    public void moveToPrevious() {
    	nativeMoveToPrevious();
    }
    
    public int[] getSupportEvents() {
    	// The array is returned exactly as the native method gives it.
    	return nativeGetSupportEvents();
    }
    
    public boolean isHdr1600() {
    	return nativeIsHdr1600();
    }
    
    @JNIimplement
    private native long create();
    
    @JNIimplement
    private native void destroy(long peer);
    
    @JNIimplement
    private native int nativeConnect(int deliveryType, RString ip, int port, RString username, RString password, RString channelName, int extra, boolean rdexMainstream, boolean ispMainstream);
    
    @JNIimplement
    private native void nativeSetSpeed(int speed);
    
    @JNIimplement
    private native void nativePlay();
    
    @JNIimplement
    private native void nativeRewind(int speed);
    
    @JNIimplement
    private native void nativeFastforward(int speed);
    
    @JNIimplement
    private native void nativeMoveToLast();
    
    @JNIimplement
    private native void nativeMoveToFirst();
    
    @JNIimplement
    private native void nativeMoveToNext();
    
    @JNIimplement
    private native void nativeMoveToPrevious();
    
    @JNIimplement
    private native void nativeRequestTimeList(RDate rdt);
    
    @JNIimplement
    private native void nativeQueryEvent(REventQueryCondition rEventQueryCondition);
    
    @JNIimplement
    private native void nativeMoveTo(RTime time);
    
    @JNIimplement
    private native void nativeSetCameraList(boolean[] enables);
    
    @JNIimplement
    private native boolean nativeMovePTZ(int cameraIndex, int dx, int dy);
    
    @JNIimplement
    private native boolean nativeSetMotionCommand(int cameraIndex, RMotionCommand rmc);
    
    @JNIimplement
    private native boolean nativeGetNetworkUsage(RNetworkUsage recvBytes);
    
    @JNIimplement
    private native void nativeMoveToEvent(int eventIndex);
    
    @JNIimplement
    private native void nativeMoveToHour(RTime hour);
    
    @JNIimplement
    private native boolean nativeUsePTZ(int cameraIndex, int dx, int dy);
    
    @JNIimplement
    private native boolean nativeIsConnected();
    
    @JNIimplement
    private native boolean nativeIsSupport(int Model);
    
    @JNIimplement
    private native int nativeCameraCount();
    
    @JNIimplement
    private native void nativeDisconnect();
    
    @JNIimplement
    private native void nativeStop();    
    
    @JNIimplement
    private native void nativeSetDropFrameRate(int rate);
    
    @JNIimplement
    private native int nativeGetDropFrameRate();
    
    @JNIimplement
    private native void nativeSetPlayDualStream(boolean enable);
    
    @JNIimplement
    private native boolean[] nativeGetCameraList();
    
    @JNIimplement
    private native boolean nativeGetCameraNetworkUsage(RNetworkUsage recvBytes, int cameraIndex);
    
    @JNIimplement
    private native boolean nativeResetNetworkUsage();
    
    @JNIimplement
    private native int[] nativeGetSupportEvents();
    
    @JNIimplement
    private native int nativeProductModel();
    
    @JNIimplement
    private native boolean nativeIsHdr1600();
    
    @JNIimplement
    private native void nativeRequestMinuteList(RDateTime dateTime);
    
    @JNIimplement
    private native boolean nativeIsConnecting();
}
