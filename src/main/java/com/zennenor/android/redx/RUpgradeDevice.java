/*
 * Record of a device's upgrade state: numeric id and status, both starting at 0, plus model name,
 * version and build as empty strings, with no accessors.
 */
package com.zennenor.android.redx;

import com.zennenor.android.redx.annotation.JNIimplement;

@JNIimplement
public final class RUpgradeDevice
{
  @JNIimplement
  private int _deviceId;

  @JNIimplement
  private RString _modelName;

  @JNIimplement
  private RString _version;

  @JNIimplement
  private RString _build;

  @JNIimplement
  private int _status;

  @JNIimplement
  public RUpgradeDevice()
  {
    _deviceId = 0;
    _modelName = new RString();
    _version = new RString();
    _build = new RString();
    _status = 0;
  }
}
