/*
 * Describes an upgrade file by version, build number and release date, each set to a new object;
 * it has no methods besides the constructor.
 */
package com.zennenor.android.redx;

import com.zennenor.android.redx.annotation.JNIimplement;

@JNIimplement
public final class RUpgradeFile
{
  @JNIimplement
  private RString _version;

  @JNIimplement
  private RString _buildNumber;

  @JNIimplement
  private RDateTime _releaseDate;

  @JNIimplement
  public RUpgradeFile()
  {
    _version = new RString();
    _buildNumber = new RString();
    _releaseDate = new RDateTime();
  }
}
