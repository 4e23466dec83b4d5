/*
 * Mutable 2D point with double coordinates, used for offset, distance and scaling math and written
 * to a Parcel as x then y, which readFromParcel reads in the same order.
 */
package com.zennenor.android.redx;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennenor.android.redx.annotation.JNIimplement;

import java.util.Locale;

@JNIimplement
public class RPointF implements Parcelable
{
  @JNIimplement
  private double _x;
  @JNIimplement
  private double _y;

  public RPointF(double x, double y)
  {
    setPosition(x, y);
  }

  @JNIimplement
  public RPointF()
  {
  }

  public double getX()
  {
    return _x;
  }

  public double deltaX(RPointF to)
  {
    // Sign follows this minus the other point: (3,0) against (1,0) gives 2.
    return this.getX() - to.getX();
  }

  public void setPosition(double x, double y)
  {
    _x = x;
    _y = y;
  }

  public double getY()
  {
    return _y;
  }

  public double deltaY(RPointF to)
  {
    return this.getY() - to.getY();
  }

  public void divideBy(double xRatio, double yRatio)
  {
    // A zero ratio gives Infinity or NaN under double division rather than throwing.
    _x = _x / xRatio;
    _y = _y / yRatio;
  }

  public double distanceTo(RPointF to)
  {
    double dx = deltaX(to);
    double dy = deltaY(to);

    // Euclidean distance: (0,0) to (3,4) gives sqrt(9+16) = 5.
    return Math.sqrt(dx * dx + dy * dy);
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags)
  {
    out.writeDouble(_x);
    out.writeDouble(_y);
  }

  public void readFromParcel(Parcel in)
  {
    _x = in.readDouble();
    _y = in.readDouble();
  }

  @Override
  public String toString()
  {
    return String.format(Locale.getDefault(), "[RPointF](%2.2f)(%2.2f)", _x, _y);
  }
}
