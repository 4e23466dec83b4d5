/*
 * Status snapshot of a remote site: camera count, site type, a multi-stream flag and per-channel
 * arrays. The per-channel arrays hold camera status, PTZ, descriptions, alarm-out counts, audio
 * in/out and stream statuses. Every array starts empty, so lookups return defaults until filled.
 * The per-channel getters read while holding the instance lock and fall back to 0 or a new empty
 * RString when the channel is past the array.
 */
package com.zennenor.android.redx;

import com.zennenor.android.redx.annotation.JNIimplement;

@JNIimplement
public class RStatus
{
  /**
   * Not set by the constructor, so it starts at the int default of 0.
   */
  @JNIimplement
  private int _cameraCount;

  @JNIimplement
  private int[] _cameraStatus;

  @JNIimplement
  private int[] _ptz;

  @JNIimplement
  private RString[] _cameraDescription;

  @JNIimplement
  private int _remoteSiteType;

  @JNIimplement
  private int[] _alarmOutCount;

  @JNIimplement
  private int[] _audioInStatus;

  @JNIimplement
  private int[] _audioOutStatus;

  @JNIimplement
  private boolean _transferMultiStream;

  @JNIimplement
  private int[] _multiStreamStatus;

  @JNIimplement
  private int[] _lowStreamStatus;

  @JNIimplement
  public RStatus()
  {
    _cameraStatus = new int[0];
    _ptz = new int[0];
    _cameraDescription = new RString[0];
    _remoteSiteType = 0;
    _alarmOutCount = new int[0];
    _audioInStatus = new int[0];
    _audioOutStatus = new int[0];
    _transferMultiStream = false;
    _multiStreamStatus = new int[0];
    _lowStreamStatus = new int[0];
  }

  public int getCameraCount()
  {
    return _cameraCount;
  }

  public int getCameraStatus(int channel)
  {
    synchronized (this)
    {
      // With two entries, channel 3 or -1 returns 0.
      if (_cameraStatus != null && _cameraStatus.length > channel && channel >= 0)
      {
        return _cameraStatus[channel];
      }
    }

    return 0;
  }

  public final int getPtz(int channel)
  {
    synchronized (this)
    {
      if (_ptz != null && _ptz.length > channel)
      {
        return _ptz[channel];
      }
    }
    
    return 0;
  }

  public final int[] getCameraStatusArray()
  {
    // Returns the field's own array without the lock, so changes made by the caller show through
    // in this object.
    return _cameraStatus;
  }

  public final RString getCameraDescription(int channel)
  {
    synchronized (this)
    {
      if (_cameraDescription != null && _cameraDescription.length > channel)
      {
        return _cameraDescription[channel];
      }
    }

    // A new empty RString on every call; it is not stored here.
    return new RString();
  }

  public final RString[] getCameraDescriptions()
  {
    return _cameraDescription;
  }

  public final int getAudioInStatus(int channel)
  {
    synchronized (this)
    {
      if (_audioInStatus != null && _audioInStatus.length > channel)
      {
        return _audioInStatus[channel];
      }
    }

    return 0;
  }

  public final int[] getAlarmOutCount()
  {
    synchronized (this)
    {
      // Unlike the other array getters, this returns a copy, such as [2,4] copied to a new [2,4],
      // and returns null when the array is empty, so callers must check for null.
      if (_alarmOutCount != null && _alarmOutCount.length > 0)
      {
        int[] table = new int[_alarmOutCount.length];
        System.arraycopy(_alarmOutCount, 0, table, 0, _alarmOutCount.length);
        return table;
      }
    }

    return null;
  }

  public final int getAudioOutStatus(int channel)
  {
    synchronized (this)
    {
      if (_audioOutStatus != null && _audioOutStatus.length > channel)
      {
        return _audioOutStatus[channel];
      }
    }

    return 0;
  }
}
