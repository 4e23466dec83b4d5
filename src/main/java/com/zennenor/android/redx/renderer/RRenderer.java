/*
 * Wraps a native renderer object whose handle the constructor gets from create() and keeps in
 * _peer. Each public method forwards its arguments to a native method of the same purpose, and the
 * handle is not passed along. release() hands the handle to destroy() and then clears the field.
 * finalize() calls release() as a last step when the object is collected. The static block loads
 * the native library when the class is first initialized, before any native method is called.
 */
package com.zennenor.android.redx.renderer;

import android.graphics.RectF;
import android.util.Log;

import com.zennenor.android.redx.NativeLibrary;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.annotation.JNIimplement;

@JNIimplement
public class RRenderer {
    private static final String logTag = "RRenderer";
    
    static {
    	// Runs once when the class is initialized, so the library is loaded before the constructor
    	// calls create().
    	NativeLibrary.loadNativeLibrary();
    }
    
    @JNIimplement
    private long _peer = 0;
    
    @JNIimplement
    private RRendererListener _listener = null;
        
    @JNIimplement
    public RRenderer() {
    	_peer = create();
    }

    public void release() {	
		// The current handle goes to destroy() first, and only then is the field reset to 0.
		destroy(_peer);
		_peer = 0;
    }

    public void captureCamera(int cameraIndex) {
    	nativeCaptureCamera(cameraIndex);
    }

    public void setCameraRect(int cameraIndex, RectF rect, RectF srcRect) {    	
    	// The fourth native argument is always a new all-zero RectF, so callers cannot supply it.
    	nativeSetCameraRect(cameraIndex, rect, srcRect, new RectF(0,0,0,0));
    }
    
    public void draw(int cameraIndex, boolean z) {    	
    	nativeDraw(cameraIndex, z);	
    }
    
    public void setScreenRect(RectF rect) {	
    	nativeSetScreenRect(rect);	
    }
    
    public void setCaptureImageSize(RSize size) {
    	nativeSetCaptureImageSize(size);
    }
    
    public void setListener(RRendererListener listener) {
    	_listener = listener;
    }
    
    public void setPiPEnable(boolean enable) {	
    	nativeSetPiPEnable(enable);
    }
    
    public void setCameraList(int[] cameraList) {   
    	// The count comes from the array length, so a null array throws NullPointerException here
    	// before the native call.
    	nativeSetCameraList(cameraList, cameraList.length);
    }
    
    public void reset() {	
    	nativeReset();	
    }
    
	public void captureScreen() {
        // A new zero-sized RSize and flag 0 are passed on every call, and this method returns
        // nothing to its caller.
        RSize size = new RSize(0,0);	
    	nativeCaptureScreen(size, 0);
    }

    @Override
    protected final void finalize() throws Throwable {
	    Log.v(logTag, "finalize");

	    // An Exception from release() is printed and swallowed, and the finally block still runs
	    // super.finalize().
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
	private native void nativeCaptureCamera(int cameraIndex);
	
	@JNIimplement
    private native void nativeSetCameraRect(int cameraIndex, RectF rect, RectF srcRect, RectF something);
	
	@JNIimplement
    private native void nativeDraw(int cameraIndex, boolean z);
	
	@JNIimplement
    private native void nativeDrawScreen();
	
	@JNIimplement
    private native void nativeSetScreenRect(RectF rect);
	
	@JNIimplement
    private native void nativeSetCaptureImageSize(RSize size);
	
	@JNIimplement
    private native void nativeSetPiPEnable(boolean enable);
	
	@JNIimplement
    private native void nativeSetCameraList(int[] cameraList, int count);
	
	@JNIimplement
    private native void nativeReset();
	
	@JNIimplement
    private native void nativeCaptureScreen(RSize size, int flag);
	
	@JNIimplement
    private native void nativeClearScreen();
	
	@JNIimplement
    private native void nativeSetDefogMode(int mode);
	
	@JNIimplement
    private native void nativeSetDefogStrength(byte Strength);
}
