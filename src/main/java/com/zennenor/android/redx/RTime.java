/*
 * Hour, minute and second triple that is stored without range checks. It is formatted as
 * "hh:mm:ss" or "hhmmss" and written to a Parcel as three ints in hour, minute, second order.
 * CREATOR rebuilds an instance by reading the ints back in that same order, so writeToParcel and
 * readTime must change together.
 */
package com.zennenor.android.redx;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennenor.android.redx.annotation.JNIimplement;

import java.util.Locale;

@JNIimplement
public final class RTime implements Parcelable
{
  private static final String TAG = "RTime";

  @JNIimplement
  private int _hour;

  @JNIimplement
  private int _minute;

  @JNIimplement
  private int _second;

  @JNIimplement
  public RTime()
  {
    _hour = 0;
    _minute = 0;
    _second = 0;
  }

  /**
   * Constructor using hour, minute and second.
   */
  public RTime(int hour, int minute, int second)
  {
    // Values are kept as given, so 25 hours or 61 minutes are stored unchanged.
    _hour = hour;
    _minute = minute;
    _second = second;
  }

  /**
   * Returns the hour.
   */
  public int getHour()
  {
    return _hour;
  }

  /**
   * Set the hour.
   */
  public void setHour(int hour)
  {
    this._hour = hour;
  }

  /**
   * Set the time.
   */
  public void setTime(int hour, int minute, int second)
  {
    this._hour = hour;
    this._minute = minute;
    this._second = second;
  }

  /**
   * Overwrite self's data with the specified RTime data.
   */
  public void copyFrom(RTime data)
  {
    this._hour = data._hour;
    this._minute = data._minute;
    this._second = data._second;
  }

  /**
   * Return the minute.
   */
  public int getMinute()
  {
    return _minute;
  }

  /**
   * Return the second.
   */
  public int getSecond()
  {
    return _second;
  }

  /**
   * Returns the compact type.
   *
   * @return compact type /'hhmmss'/
   */
  public String toCompactString()
  {
    // 9, 5, 3 gives "090503"; each field is padded to at least two digits.
    return String.format(Locale.getDefault(), "%02d%02d%02d", _hour, _minute, _second);
  }

  @JNIimplement
  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public String toString()
  {
    // 9, 5, 3 gives "09:05:03".
    return String.format(Locale.getDefault(), "%02d:%02d:%02d", _hour, _minute, _second);
  }

  @JNIimplement
  @Override
  public void writeToParcel(Parcel out, int flags)
  {
    // This order must match readTime, which reads hour, minute, second.
    out.writeInt(_hour);
    out.writeInt(_minute);
    out.writeInt(_second);
  }

  @JNIimplement
  public static final Creator<RTime> CREATOR = new Creator<RTime>()
  {
    @SuppressWarnings("unused")
    @JNIimplement
    public RTime createFromParcel(Parcel in)
    {
      return readTime(in);
    }

    @SuppressWarnings("unused")
    @JNIimplement
    public RTime[] newArray(int size)
    {
      return newTimeArray(size);
    }

    @JNIimplement
    private RTime readTime(Parcel in)
    {
      // Starts from the zeroed default instance and sets the private fields directly, which the
      // nested anonymous class is allowed to do.
      RTime time = new RTime();
      time._hour = in.readInt();
      time._minute = in.readInt();
      time._second = in.readInt();

      return time;
    }

    @JNIimplement
    private RTime[] newTimeArray(int size)
    {
      // The returned array holds only nulls; the framework fills it.
      return new RTime[size];
    }
  };

}
