/*
 * Wraps a native admin object. The constructor creates it and stores its handle in _peer. release
 * destroys it once, and finalize calls release as a fallback. The connect and remote-configuration
 * calls are private native methods.
 */
package com.zennenor.android.redx.admin;

import com.zennenor.android.redx.NativeLibrary;
import com.zennenor.android.redx.annotation.JNIimplement;

import java.nio.ByteBuffer;

@JNIimplement
public class RAdmin
{
  private static final String TAG = RAdmin.class.getSimpleName();
  static
  {
    NativeLibrary.loadNativeLibrary();
  }
  
  @JNIimplement
  @SuppressWarnings("unused")
  private long _peer = 0;
  @JNIimplement
  @SuppressWarnings("unused")
  private RAdminListener _listener = null;
  
  public boolean enabled = true;
  
  /**
   * Synchronized and guarded by the zero check, so repeated or concurrent calls destroy a given
   * handle only once; afterwards _peer is 0.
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
  private native long create();
  
  @JNIimplement
  private native void destroy(long peer);
  
  @JNIimplement
  private native int nativeConnect(int accessType, String id, int channel, ByteBuffer address, String pin);
  
  @JNIimplement
  private native void nativeDisconnect();
  
  @JNIimplement
  private native void nativeRequestRemoteConfiguration();
  
  @JNIimplement
  private native void nativeRequestModifyRemoteConfiguration(int modifyCondition, int enableCondition, boolean isReset, boolean isCancleReset);
  
  @JNIimplement
  public RAdmin()
  {
    // The handle returned by create is the value release later passes to destroy.
    this._peer = this.create();
    
    enabled = true;
  }
}
