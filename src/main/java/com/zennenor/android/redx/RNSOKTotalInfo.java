/*
 * Bundles an array of device entries with a user level and an error code. The no-argument
 * constructor leaves the array null and both numbers 0. The three-argument constructor stores the
 * given array itself, which getInfoList returns.
 */
package com.zennenor.android.redx;

import com.zennenor.android.redx.annotation.JNIimplement;

@JNIimplement
public class RNSOKTotalInfo
{
  @JNIimplement
  private int _errorcode;

  @JNIimplement
  private RNSOKDeviceInfo[] _nsokinfolist;

  @JNIimplement
  private int _userlevel;

  @JNIimplement
  public RNSOKTotalInfo()
  {
    super();
  }

  @JNIimplement
  public RNSOKTotalInfo(RNSOKDeviceInfo[] list, int userLevel, int errorcode)
  {
    super();
    _nsokinfolist = list;
    _userlevel = userLevel;
    _errorcode = errorcode;
  }

  public RNSOKDeviceInfo[] getInfoList()
  {
    return _nsokinfolist;
  }

  public int getUserLevel()
  {
    return _userlevel;
  }

  public int getErrorCode()
  {
    return _errorcode;
  }
}
