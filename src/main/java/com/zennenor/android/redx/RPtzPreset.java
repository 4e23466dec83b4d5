/*
 * Pairs a preset index with a name; a new preset has index 0 and an empty name, and toString
 * renders index 3 named Gate as "3 :Gate".
 */
package com.zennenor.android.redx;

import android.annotation.SuppressLint;

import com.zennenor.android.redx.annotation.JNIimplement;

@JNIimplement
public final class RPtzPreset
{
  @JNIimplement
  private int _index;

  @JNIimplement
  private RString _name;

  @JNIimplement
  public RPtzPreset()
  {
    _index = 0;
    _name = new RString();
  }

  public String getName()
  {
    return _name.toString();
  }

  @SuppressLint("DefaultLocale")
  @Override
  public String toString()
  {
    return _index + " :" + _name.toString();
  }
}
