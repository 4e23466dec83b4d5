/*
 * Dewarp settings for one camera: ids, an enabled flag, mount type, center (cx, cy), radius (rx,
 * ry), lens type and field of view. The value -1 marks unset ids and types. reset restores exactly
 * the no-argument constructor's defaults, copy and clone rebuild through the full constructor, and
 * toString turns the mount and lens codes into names.
 */
package com.zennenor.android.redx;

import com.zennenor.android.redx.annotation.JNIimplement;

import java.util.Locale;

@JNIimplement
public class RVideoDewarpInfo
{
  @JNIimplement
  private int _cameraId;
  @JNIimplement
  private boolean _enabled;
  @JNIimplement
  private int _channelId;
  @JNIimplement
  private byte _mountType;
  @JNIimplement
  private short _cx;
  @JNIimplement
  private short _cy;
  @JNIimplement
  private short _rx;
  @JNIimplement
  private short _ry;
  @JNIimplement
  private byte _lensType;
  @JNIimplement
  private short _lensFov;

  public RVideoDewarpInfo()
  {
    // reset assigns these same defaults, so the two must stay in step.
    _cameraId = -1;
    _enabled = false;
    _channelId = -1;

    _mountType = -1;
    _cx = 0;
    _cy = 0;
    _rx = 0;
    _ry = 0;

    _lensType = -1;
    _lensFov = 0;
  }

  public RVideoDewarpInfo(int cameraId, boolean enabled, int channelId, byte mountType, short cx, short cy, short rx,
      short ry, byte lensType, short lensFov)
  {
    _cameraId = cameraId;
    _enabled = enabled;
    _channelId = channelId;

    _mountType = mountType;
    _cx = cx;
    _cy = cy;
    _rx = rx;
    _ry = ry;

    _lensType = lensType;
    _lensFov = lensFov;
  }

  public String getMountTypeName(int mountType)
  {
    // 0 gives WALL, 1 gives CEILING and 2 gives DESKTOP; anything else, including the -1 default,
    // gives UNKNOWN.
    switch (mountType)
    {
    case 0:
      return "WALL";

    case 1:
      return "CEILING";

    case 2:
      return "DESKTOP";

    default:
      break;
    }

    return "UNKNOWN";
  }

  public void reset()
  {
    _cameraId = -1;
    _enabled = false;
    _channelId = -1;

    _mountType = -1;
    _cx = 0;
    _cy = 0;
    _rx = 0;
    _ry = 0;

    _lensType = -1;
    _lensFov = 0;
  }

  public RVideoDewarpInfo copy()
  {
    // Every field is primitive, so the copy shares nothing with this instance.
    return new RVideoDewarpInfo(_cameraId, _enabled, _channelId, _mountType, _cx, _cy, _rx, _ry, _lensType, _lensFov);
  }

  public String getLensTypeName(int lensType)
  {
    // Codes 0 to 3 map to the four lens names; any other code, including -1, gives UNKNOWN.
    switch (lensType)
    {
    case 0:
      return "EQUIDISTANT";

    case 1:
      return "EQUISOLID";

    case 2:
      return "ORTHOGRAPHIC";

    case 3:
      return "STEREOGRAPHIC";

    default:
      break;
    }

    return "UNKNOWN";
  }

  public boolean isEnabled()
  {
    return _enabled;
  }

  @Override
  public Object clone()
  {
    return copy();
  }

  public short getRx()
  {
    return _rx;
  }

  public short getRy()
  {
    return _ry;
  }

  @Override
  public String toString()
  {
    // The byte codes widen to int for the name lookups. A default instance prints
    // "RVideoDewarpInfo:-1: mount:UNKNOWN, lens:UNKNOWN,0, center:0x0, radius:0x0".
    return String.format(Locale.getDefault(), "%s:%02d: mount:%s, lens:%s,%d, center:%dx%d, radius:%dx%d",
        RVideoDewarpInfo.class.getSimpleName(), _cameraId, getMountTypeName(_mountType), getLensTypeName(_lensType),
        _lensFov, _cx, _cy, _rx, _ry);
  }
}
