/*
 * Describes a scan request by type, address and port, defaulting to type 0, an empty address and
 * port 8016. setScanInfo overwrites all three, emptying the address before storing the new string.
 */
package com.zennenor.android.redx;

import com.zennenor.android.redx.annotation.JNIimplement;

@JNIimplement
public class RScanInfo
{
  @JNIimplement
  private int _scanType;

  @JNIimplement
  private RString _address;

  @JNIimplement
  private int _port;

  @JNIimplement
  public RScanInfo()
  {
    _scanType = 0;
    _address = new RString();
    _address.clear();
    _port = 8016;
  }

  public int getScanType()
  {
    return _scanType;
  }

  public void setScanInfo(int scanType, String address, int port)
  {
    _scanType = scanType;
    _address.clear();
    _port = port;
    _address.setString(address);
  }
}
