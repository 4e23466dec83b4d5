/*
 * Holds network usage counters, a byte total plus three rates, all starting at zero; only the byte
 * total has a getter.
 */
package com.zennenor.android.redx;

import com.zennenor.android.redx.annotation.JNIimplement;

@JNIimplement
public class RNetworkUsage
{
  @JNIimplement
  private long _bytes;

  @JNIimplement
  private int _fps;

  @JNIimplement
  private int _Bps;

  @JNIimplement
  private int _remoteFPS;

  @JNIimplement
  public RNetworkUsage()
  {
    _bytes = 0;
    _fps = 0;
    _Bps = 0;
    _remoteFPS = 0;
  }

  public long getBytes()
  {
    return _bytes;
  }
}
