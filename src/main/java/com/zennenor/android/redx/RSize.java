/*
 * Integer width and height pair, 0x0 by default and shown as "640x480". copy and clone return a
 * new independent RSize, while copyFrom overwrites this one in place.
 */
package com.zennenor.android.redx;

import com.zennenor.android.redx.annotation.JNIimplement;

@JNIimplement
public final class RSize
{
  @SuppressWarnings("unused")
  private static final String TAG = "RSize";

  @JNIimplement
  private int _width;

  @JNIimplement
  private int _height;

  public RSize(int width, int height)
  {
    _width = width;
    _height = height;
  }

  @JNIimplement
  public RSize()
  {
    _width = 0;
    _height = 0;
  }

  public RSize copy()
  {
    return new RSize(_width, _height);
  }

  public void copyFrom(RSize source)
  {
    _width = source._width;
    _height = source._height;
  }

  public int getWidth()
  {
    return _width;
  }

  public int getHeight()
  {
    return _height;
  }

  @Override
  public Object clone()
  {
    return copy();
  }

  @Override
  public String toString()
  {
    return _width + "x" + _height;
  }

  @Override
  public boolean equals(Object o)
  {
    // Object.equals matches only the same reference, so this is a shortcut. Any other RSize is
    // equal when both fields match, so two separate 640x480 instances are equal.
    if (super.equals(o))
    {
      return true;
    }

    if (!(o instanceof RSize))
    {
      return false;
    }

    return _width == ((RSize) o)._width && _height == ((RSize) o)._height;
  }
}
