package com.zennenor.android.redx;

import com.zennenor.android.redx.annotation.JNIimplement;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

@JNIimplement
public final class RString
{
  @SuppressWarnings("unused")
  private static final String TAG = "RString";

  @Deprecated
  @JNIimplement
  private boolean _isUTF8;

  @JNIimplement
  private byte[] _string;

  @JNIimplement
  public RString()
  {
    _isUTF8 = true;
    _string = new byte[0];
  }

  /**
   * bytes를 Charset으로 변환하여 문자열로 생성한다.
   * UTF-8이면 가장 먼저 만나는 null 전까지만 사용한다.
   */
  public static String decode(byte[] bytes, String charSetName)
  {
    String decodedString = null;
    try
    {
      // Reference comparison works only when the constant itself is passed, as toString does; an
      // equal but different string takes the other branch.
      if (charSetName == CodePage.UTF8_CHARSET)
      {
        // 가장 먼저 만나는 null 전까지 사용한다.
        int idx = 0;
        int size = bytes.length;

        // Stops at the first zero byte, e.g. {0x41,0x42,0,0x43} decodes to "AB".
        for (; idx < size; ++idx)
        {
          if (bytes[idx] == 0)
          {
            break;
          }
        }

        if (idx == 0)
        {
          decodedString = "";
        }
        else
        {
          decodedString = new String(Arrays.copyOf(bytes, idx), charSetName);
        }
      }
      else
      {
        decodedString = new String(bytes, charSetName);
      }
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
      decodedString = new String(bytes);
    }
    catch (NullPointerException e)
    {
      e.printStackTrace();
      // A null byte array yields an empty string rather than an exception.
      decodedString = new String();
    }

    return decodedString;
  }

  public void clear()
  {
    _isUTF8 = true;

    if (_string != null)
    {
      _string = new byte[0];
    }
  }

  public void copyFrom(RString other)
  {
    // Throws when other is null.
    int length = other._string.length;
    this._isUTF8 = other._isUTF8;
    this._string = new byte[length];

    System.arraycopy(other._string, 0, _string, 0, length);
  }

  public void setString(String value)
  {
    try
    {
      byte[] bytes = value.getBytes(CodePage.UTF8_CHARSET);
      int length = bytes.length;
      // One extra byte keeps a trailing zero so native code can read it as a C string.
      _string = new byte[length + 1];
      this._isUTF8 = true;

      System.arraycopy(bytes, 0, _string, 0, length);
      _string[length] = 0;
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();

      // On failure the value becomes an empty zero-terminated string.
      _string = new byte[1];
      _string[0] = 0;
    }
  }

  @Deprecated
  public boolean isUTF8()
  {
    return _isUTF8;
  }

  public final byte[] getBytes()
  {
    return _string;
  }

  /**
   * Number of bytes before the first zero byte.
   */
  public int getLength()
  {
    int length = 0;
    while (length < _string.length && _string[length] != 0)
    {
      ++length;
    }
    return length;
  }

  @Override
  public String toString()
  {
    return decode(_string, CodePage.UTF8_CHARSET);
  }

}
