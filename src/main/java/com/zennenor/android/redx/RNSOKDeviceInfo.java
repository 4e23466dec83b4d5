/*
 * Plain record of one device entry: name, id, address and watch port, company, FEN flag, token,
 * version and password, held as public fields with no behavior.
 */
package com.zennenor.android.redx;

import com.zennenor.android.redx.annotation.JNIimplement;

@JNIimplement
public class RNSOKDeviceInfo
{
  private static final String TAG = "RNSOKDeviceInfo";

  @JNIimplement
  public RString _name;
  @JNIimplement
  public RString _id;
  @JNIimplement
  public RString _ipAddress;
  @JNIimplement
  public int _watchPort;
  @JNIimplement
  public RString _company;
  @JNIimplement
  public boolean _isUseFEN;
  @JNIimplement
  public RString _token;
  @JNIimplement
  public RString _version;
  @JNIimplement
  public RString _password;

  @JNIimplement
  public RNSOKDeviceInfo()
  {
  }
}
