/*
 * Holds a motion sample of one or two points and compares it with another sample. For single-point
 * samples it returns a direction code based on how the first points are offset. For two-point
 * samples it returns a code for whether the distance between the points grew or shrank. Points are
 * replaced as a whole by setPoint or setPoints, copied coordinate by coordinate, and written to a
 * Parcel as a count followed by each point. readFromParcel must read them back in that same order.
 */
package com.zennenor.android.redx;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennenor.android.redx.annotation.JNIimplement;

import java.util.Arrays;
import java.util.Locale;

@JNIimplement
public class RMotionF implements Parcelable
{
  @JNIimplement
  private RPointF[] _points = new RPointF[0];

  @JNIimplement
  public RMotionF()
  {
  }

  // 8 when the distance between the two points grew past the threshold, 9 when it shrank, else -1.
  private int compareAngle(RMotionF to, double distanceThreshold)
  {
    // Example: this pair is 10 apart and the other pair is 30 apart, with a threshold of 5; the
    // difference is 20, which is greater than 5, so the result is 8.
    double distanceDiff = to.getDistance() - getDistance();

    if (distanceDiff > distanceThreshold)
    {
      return 8;
    }
    else if (distanceDiff < -distanceThreshold)
    {
      return 9;
    }

    return -1;
  }

  public RMotionF(RMotionF other)
  {
    // The copy builds new RPointF objects, so scaling the copy leaves the source unchanged; a
    // source with zero or more than two points leaves this copy empty.
    copyFrom(other);
  }

  public RPointF getPoint(int idx)
  {
    // An index at or past getPointCount throws ArrayIndexOutOfBoundsException.
    return _points[idx];
  }

  public double getDistance()
  {
    if (_points.length >= 2)
    {
      return _points[0].distanceTo(_points[1]);
    }

    return 0.0;
  }

  public int compareMotion(RMotionF to, double distanceThreshold)
  {
    // Both samples must have the same point count, either one or two; mixed counts or other counts
    // return -1.
    if ((this.getPointCount() == 1) && (to.getPointCount() == 1))
    {
      return classifyDirection(to, distanceThreshold);
    }
    else if ((this.getPointCount() == 2) && (to.getPointCount() == 2))
    {
      return compareAngle(to, distanceThreshold);
    }

    return -1;
  }

  public void setPoint(double x, double y)
  {
    _points = new RPointF[1];
    _points[0] = new RPointF(x, y);
  }

  public void setPoints(double x1, double y1, double x2, double y2)
  {
    _points = new RPointF[2];
    _points[0] = new RPointF(x1, y1);
    _points[1] = new RPointF(x2, y2);
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags)
  {
    // The count prefix is what lets readFromParcel size its array before reading the points.
    out.writeInt(_points.length);

    for (int i = 0; i < _points.length; i++)
    {
      _points[i].writeToParcel(out, flags);
    }
  }

  public void readFromParcel(Parcel in)
  {
    int count = in.readInt();
    // Replaces the whole array, so any previous points are dropped even when count is 0.
    _points = new RPointF[count];

    for (int i = 0; i < count; i++)
    {
      RPointF point = new RPointF();

      point.readFromParcel(in);
      _points[i] = point;
    }
  }

  public void copyFrom(RMotionF other)
  {
    // Other point counts leave this instance unchanged.
    if (other.getPointCount() == 1)
    {
      this.setPoint(other.getPoint(0).getX(), other.getPoint(0).getY());
    }
    else if (other.getPointCount() == 2)
    {
      this.setPoints(other.getPoint(0).getX(), other.getPoint(0).getY(),
              other.getPoint(1).getX(), other.getPoint(1).getY());
    }
  }

  public int getPointCount()
  {
    return _points.length;
  }

  // Direction code (0-7) of the offset between the first points, -1 if it stays within the threshold.
  public int classifyDirection(RMotionF to, double distanceThreshold)
  {
    // The offsets are this point minus the other point; for example, this (10,0) against (0,0)
    // gives dx 10.
    double dx = getPoint(0).deltaX(to.getPoint(0));
    double dy = getPoint(0).deltaY(to.getPoint(0));

    // With a threshold of 5, dx 10 and dy 0 give 6; dx 10 and dy 10 give 7. An offset exactly
    // equal to the threshold satisfies no branch, so dx 10 with dy 5 returns -1.
    if ((dx > distanceThreshold) && (Math.abs(dy) < distanceThreshold))
    {
      return 6;
    }
    else if ((dx < -distanceThreshold) && (Math.abs(dy) < distanceThreshold))
    {
      return 2;
    }
    else if ((dy > distanceThreshold) && (Math.abs(dx) < distanceThreshold))
    {
      return 0;
    }
    else if ((dy < -distanceThreshold) && (Math.abs(dx) < distanceThreshold))
    {
      return 4;
    }
    else if ((dx > distanceThreshold) && (dy > distanceThreshold))
    {
      return 7;
    }
    else if ((dx > distanceThreshold) && (dy < -distanceThreshold))
    {
      return 5;
    }
    else if ((dx < -distanceThreshold) && (dy > distanceThreshold))
    {
      return 1;
    }
    else if ((dx < -distanceThreshold) && (dy < -distanceThreshold))
    {
      return 3;
    }

    return -1;
  }

  @Override
  public String toString()
  {
    return String.format(Locale.getDefault(), "[RMotionF](%s)", Arrays.toString(_points));
  }

  public void scale(double xRatio, double yRatio)
  {
    // Divides each point in place, so a ratio of 2 halves both coordinates.
    for (RPointF point : _points)
    {
      point.divideBy(xRatio, yRatio);
    }
  }

  public RMotionF copy()
  {
    return new RMotionF(this);
  }

  @Override
  public Object clone()
  {
    return copy();
  }

}
