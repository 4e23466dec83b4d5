/*
 * Exposes one shared native core object that holds client-wide settings and reports network and
 * device capabilities. The settings include image format and size, decoded buffer sizes, the
 * default character set and the DVRNS server. getInstance creates the object on first use and
 * registers an EventType delegate that sends unknown event values back through this class to
 * native code. Most public methods forward straight to a private native method. setDvrnsServer
 * first checks that the client manager is started, so startFenClientManager must run before that
 * setting takes effect.
 */
package com.zennenor.android.redx.core;

import com.zennenor.android.redx.CodePage;
import com.zennenor.android.redx.EventType;
import com.zennenor.android.redx.NativeLibrary;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.annotation.JNIimplement;

@JNIimplement
public class RCore
{
  private static final String TAG = RCore.class.getSimpleName();
  /**
   * Set by getInstance and never cleared in this class, so later calls return the same object.
   */
  private static RCore       instance;
  
  static
  {
    NativeLibrary.loadNativeLibrary();
  }
  
  /**
   * Destroys the native handle at most once; afterwards _peer is 0, but the object stays cached in
   * instance.
   */
  public final synchronized void release()
  {
    if (this._peer != 0)
    {
      destroy(this._peer);
      this._peer = 0;
    }
  }
  
  @Override
  protected final void finalize() throws Throwable
  {
    try
    {
      release();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      super.finalize();
    }
  }
  
  @JNIimplement
  @SuppressWarnings("unused")
  private long            _peer = 0;
  
  /**
   * Only isFenClientManagerStarted synchronizes on this lock.
   */
  private final Object lock = new Object();
  
  @JNIimplement
  private RCore()
  {
    this._peer = create();
  }
  
  public static RCore getInstance()
  {
    // The first call that sees null creates the core and installs the delegate in the same branch;
    // later calls go straight to the return.
    if (instance == null)
    {
      
      instance = new RCore();
      
      EventType.setEventCompatDelegate(new EventType.EventCompatDelegate()
      {
        @Override
        public int convert(int unknown_value)
        {
          // Looks the core up through getInstance instead of capturing the new object, so
          // conversion goes to whatever instance is cached when it runs.
          return getInstance().getEventFromUnknownPushEvent(unknown_value);
        }
      });
    }
    return instance;
  }
  
  @JNIimplement
  private native long create();
  
  @JNIimplement
  private native void destroy(long peer);
  
  @JNIimplement
  private native void nativeStartupFenClientManager();
  
  @JNIimplement
  private native void nativeCleanupFenClientManager();
  
  @JNIimplement
  private native void nativeSetDewarpingEnable(boolean enable);
  
  @JNIimplement
  private native void nativeSetLowNetwork(boolean low);
  
  @JNIimplement
  private native void nativeSetImageFormat(int codec);
  
  @JNIimplement
  private native void nativeSetImageSize(int width, int height);
  
  @JNIimplement
  private native void nativeSetClientDeviceId(String id);
  
  @JNIimplement
  private native void nativeSetDvrnsServer(String address, int port);
  
  @JNIimplement
  private native void nativeSetDefaultCharSet(int codepage);
  
  @JNIimplement
  private native int nativeGetLastConnectionType();
  
  @JNIimplement
  private native String nativeDvrnsServerAddress();
  
  @JNIimplement
  private native int nativeDvrnsServerPort();
  
  @JNIimplement
  private native RSize nativeGetImageSize();
  
  @JNIimplement
  private native int nativeGetImageFormat();
  
  @JNIimplement
  private native String nativeGetClientDeviceId();
  
  @JNIimplement
  private native void nativeSetOEM(int oem);
  
  @JNIimplement
  private native int nativeGetEventFromUnknownPushEvent(int unknown_value);
  
  @JNIimplement
  private native void nativeSetDecodedBufferSize(int size);
  
  @JNIimplement
  private native void nativeSetDecodedBufferPoolSize(int count);
  
  @JNIimplement
  private native boolean nativeIsNVRSupport2FA();
  
  @JNIimplement
  private native boolean nativeIsNVRSupportDualTrackRecording();
  
  @JNIimplement
  private native int nativeGetLocalNatType(String serverAddress);
  
  @JNIimplement
  private native int nativeGetNatType();
  
  @JNIimplement
  private native int nativeSetDefaultCharSetByRegion(String country, String language);
  
  @JNIimplement
  private native boolean nativeIsFenClientManagerStarted();
  
  @JNIimplement
  private native void nativeSetUseHW(boolean dec, int intelGPU, int nvidiaGPU);
  
  public void setImageFormat(int codec)
  {
    this.nativeSetImageFormat(codec);
  }
  
  public void setImageSize(RSize size)
  {
    // Unpacks the RSize into width and height; a null size throws NullPointerException here,
    // before any native call.
    this.nativeSetImageSize(size.getWidth(), size.getHeight());
  }
  
  public void setDefaultCharSet(CodePage codepage)
  {
    // The code page crosses to native code as its toIndex value, not as the enum itself.
    this.nativeSetDefaultCharSet(codepage.toIndex());
  }
  
  public void setClientDeviceId(String id)
  {
    this.nativeSetClientDeviceId(id);
  }
  
  public void setDvrnsServer(String address, int port)
  {
    // Returns with no effect and no error when the client manager is not started, so the caller
    // cannot tell that the setting was skipped.
    if (this.isFenClientManagerStarted() != true) return;
    this.nativeSetDvrnsServer(address, port);
  }
  
  public void setLowNetwork(boolean low)
  {
    this.nativeSetLowNetwork(low);
  }
  
  public int getEventFromUnknownPushEvent(int unknown_value)
  {
    return nativeGetEventFromUnknownPushEvent(unknown_value);
  }
  
  public int getLocalNatType(String serverAddress)
  {
    return nativeGetLocalNatType(serverAddress);
  }
  
  public void setDewarpingEnable(boolean enable)
  {
    this.nativeSetDewarpingEnable(enable);
  }
  
  public RSize getImageSize()
  {
    return this.nativeGetImageSize();
  }
  
  public void setOEM(int oem)
  {
    this.nativeSetOEM(oem);
  }
  
  public int getImageFormat()
  {
    return this.nativeGetImageFormat();
  }
  
  public void setDecodedBufferSize(int size)
  {
    this.nativeSetDecodedBufferSize(size);
  }
  
  /**
   * Must be called before setDvrnsServer, which checks the started state.
   */
  public void startFenClientManager()
  {
    this.nativeStartupFenClientManager();
  }
  
  public void setDecodedBufferPoolSize(int count)
  {
    this.nativeSetDecodedBufferPoolSize(count);
  }
  
  public void cleanupFenClientManager()
  {
    this.nativeCleanupFenClientManager();
  }
  
  public boolean isFenClientManagerStarted()
  {
    // The lock is held only while the native query runs.
    synchronized (lock)
    {
      return nativeIsFenClientManagerStarted();
    }
  }
  
  public int getNatType()
  {
    return this.nativeGetNatType();
  }
  
  public int getLastConnectionType()
  {
    return this.nativeGetLastConnectionType();
  }
  
  public boolean isNVRSupport2FA()
  {
    return this.nativeIsNVRSupport2FA();
  }
  
  public boolean isNVRSupportDualTrackRecording()
  {
    return this.nativeIsNVRSupportDualTrackRecording();
  }
  
}
