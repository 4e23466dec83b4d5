/*
 * Holds the identity used for push registration: four strings stored as RString and a six-byte
 * address buffer that starts at all zeros.
 */
package com.zennenor.android.redx;

import com.zennenor.android.redx.annotation.JNIimplement;

@JNIimplement
public class RPushDevice
{
  @JNIimplement
  private RString _appId;

  @JNIimplement
  private RString _deviceId;

  @JNIimplement
  private RString _deviceToken;

  @JNIimplement
  private RString _deviceName;

  @JNIimplement
  private byte[] _deviceMacAddress;

  @JNIimplement
  public RPushDevice()
  {
    _appId = new RString();
    _deviceId = new RString();
    _deviceToken = new RString();
    _deviceName = new RString();
    _deviceMacAddress = new byte[6];
  }

  public void setDeviceInfo(String appId, String deviceId, String deviceToken, String deviceName, byte[] macAddress)
  {
    _appId.setString(appId);
    _deviceId.setString(deviceId);
    _deviceToken.setString(deviceToken);
    _deviceName.setString(deviceName);
    // Copies exactly six bytes into the existing buffer; extra input bytes are ignored, a shorter
    // array throws IndexOutOfBoundsException and a null array throws NullPointerException.
    System.arraycopy(macAddress, 0, _deviceMacAddress, 0, 6);
  }
}
