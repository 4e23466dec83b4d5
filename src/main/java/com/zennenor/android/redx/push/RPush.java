/*
 * Wraps a native push-registration object, created in the constructor and destroyed by release or
 * finalize. Each register method rejects a null or empty server address up front and then calls
 * its native counterpart. It logs the four known negative codes under TAG and reports success only
 * for a positive result. setPushManageServer forwards the management server address and port
 * without checks.
 */
package com.zennenor.android.redx.push;

import android.util.Log;

import com.zennenor.android.redx.NativeLibrary;
import com.zennenor.android.redx.RPushDevice;
import com.zennenor.android.redx.annotation.JNIimplement;

@JNIimplement
public class RPush
{
  private static final String TAG = RPush.class.getSimpleName();
  
  static
  {
    NativeLibrary.loadNativeLibrary();
  }
  
  /**
   * Repeated calls destroy the handle only once, since _peer is zeroed after destroy.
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
  public RPush()
  {
    this._peer = create();
  }
  
  @JNIimplement
  private native long create();
  
  @JNIimplement
  private native void destroy(long peer);
  
  @JNIimplement
  private native int nativeRegisterPushService(String ipAddress,
                                               String id,
                                               String name,
                                               byte[ ] OSVersion,
                                               boolean isAndroid,
                                               String idID);
  
  @JNIimplement
  private native int nativeRegisterPushOnDeviceList(String ipAddress,
                                                    String id,
                                                    String name,
                                                    RPushDevice[ ] pushDeviceList);
  
  @JNIimplement
  private native int nativeRegisterDeviceToken(String ipAddress, String id, String deviceToken, String osType);
  
  @JNIimplement
  private native String nativeServerAddress();
  
  @JNIimplement
  private native int nativeServerPort();
  
  @JNIimplement
  private native void nativeSetPushManageServer(String address, int port);
  
  public void setPushManageServer(String address, int port)
  {
    this.nativeSetPushManageServer(address, port);
  }
  
  /**
   * Returns false without a native call when the address, id or idID is null or empty, or when id
   * equals idID; for example id "a" with idID "a" fails the compareTo check.
   */
  public boolean registerDeviceToken(String IPAddress, String id, String idID, String deviceToken)
  {
    if (IPAddress == null) return false;
    if (IPAddress.isEmpty()) return false;
    if (id == null) return false;
    if (idID == null) return false;
    if (id.isEmpty() || idID.isEmpty()) return false;
    if (id.compareTo(idID) == 0) return false;
    
    // deviceToken is not validated above, so a null value reaches the native call.
    int ret = nativeRegisterDeviceToken(IPAddress, id, idID, deviceToken);
    
    // Codes -1 to -4 each log one message; any other value, including 0, logs nothing.
    switch (ret)
    {
      case -1:
        Log.e(TAG, "FAILED_TO_CONNECT");
      break;
      
      case -2:
        Log.e(TAG, "FAILED_TO_SEND_PACKET");
      break;
      
      case -3:
        Log.e(TAG, "FAILED_TO_RECEVIE_PACKET");
      break;
      
      case -4:
        Log.e(TAG, "FAILED_SOCKET_EXCEPTION");
      break;
    }
    
    // Zero and every negative code give false, so -3 logs FAILED_TO_RECEVIE_PACKET and returns
    // false, while 1 returns true.
    return (ret > 0);
  }
  
  public boolean registerPushService(String IPAddress, String id, String name, byte[ ] OSVersion, boolean is_android, String idID)
  {
    // Only the address is validated here; id, name, OSVersion and idID pass through unchecked.
    if (IPAddress == null) return false;
    if (IPAddress.isEmpty()) return false;
    
    int ret = nativeRegisterPushService(IPAddress, id, name, OSVersion, is_android, idID);
    
    switch (ret)
    {
      case -1:
        Log.e(TAG, "FAILED_TO_CONNECT");
      break;
      
      case -2:
        Log.e(TAG, "FAILED_TO_SEND_PACKET");
      break;
      
      case -3:
        Log.e(TAG, "FAILED_TO_RECEVIE_PACKET");
      break;
      
      case -4:
        Log.e(TAG, "FAILED_SOCKET_EXCEPTION");
      break;
    }
    
    return (ret > 0);
  }
  
  public boolean registerPushOnDeviceList(String IPAddress, String id, String name, RPushDevice[ ] pushDeviceList)
  {
    if (IPAddress == null) return false;
    if (IPAddress.isEmpty()) return false;
    
    // pushDeviceList is passed as is; a null or empty array is not rejected here.
    int ret = nativeRegisterPushOnDeviceList(IPAddress, id, name, pushDeviceList);
    
    switch (ret)
    {
      case -1:
        Log.e(TAG, "FAILED_TO_CONNECT");
      break;
      
      case -2:
        Log.e(TAG, "FAILED_TO_SEND_PACKET");
      break;
      
      case -3:
        Log.e(TAG, "FAILED_TO_RECEVIE_PACKET");
      break;
      
      case -4:
        Log.e(TAG, "FAILED_SOCKET_EXCEPTION");
      break;
    }
    
    // Follows the same result rule as the other register methods: only a positive code means
    // success.
    return (ret > 0);
  }
}
