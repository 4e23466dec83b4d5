/*
 * Wraps a native certificate-request object whose handle lives in _peer from construction until
 * release or finalization. requestCert boxes its two strings into RString objects and returns the
 * native result. The other public methods switch the native side between test and release server
 * modes or stop its timer.
 */
package com.zennenor.android.redx.nsok;

import com.zennenor.android.redx.NativeLibrary;
import com.zennenor.android.redx.RNSOKTotalInfo;
import com.zennenor.android.redx.RString;
import com.zennenor.android.redx.annotation.JNIimplement;

@JNIimplement
public class NSOKAuth
{
  static
  {
    NativeLibrary.loadNativeLibrary();
  }
  
  /**
   * The zero check makes repeated calls harmless; destroy runs once per handle.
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
  
  @JNIimplement
  public NSOKAuth()
  {
    this._peer = create();
  }
  
  @JNIimplement
  private native long create();
  
  @JNIimplement
  private native void destroy(long peer);
  
  @JNIimplement
  private native RNSOKTotalInfo nativeSendRequestCert(RString id, RString idi_number);
  
  @JNIimplement
  private native void nativeSetServerTest();
  
  @JNIimplement
  private native void nativeSetServerRelease();
  
  @JNIimplement
  private native void nativeSetTimerStop();
  
  public RNSOKTotalInfo requestCert(String id, String password)
  {
    // id goes into the first RString and password into the second, and they are passed to the
    // native method in that order.
    RString idi_number = new RString();
    RString passwd = new RString();
    
    idi_number.setString(id);
    passwd.setString(password);
    
    return this.nativeSendRequestCert(idi_number, passwd);
  }
  
  public void setServerTest()
  {
    this.nativeSetServerTest();
  }
  
  public void setServerRelease()
  {
    this.nativeSetServerRelease();
  }
  
  public void setTimerStop()
  {
    this.nativeSetTimerStop();
  }
  
}
