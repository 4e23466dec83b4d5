/*
 * Result of a query: a numeric result code, name, two address slots, a port array, a NAT type and
 * a six-byte address buffer. The accessors turn missing or out-of-range entries into "" or 0
 * instead of throwing.
 */
package com.zennenor.android.redx;

import com.zennenor.android.redx.annotation.JNIimplement;

@JNIimplement
public final class RQueryResult
{
  @JNIimplement
  private int _result;

  @JNIimplement
  private RString _name;

  @JNIimplement
  private RString[] _ipAddress;

  @JNIimplement
  private int[] _port;

  @JNIimplement
  private RString _natType;

  @JNIimplement
  private byte[] _macAddress;

  @JNIimplement
  public RQueryResult()
  {
    _result = 0;
    _name = new RString();
    // Both slots start null, so getIpAddress returns "" until they are filled.
    _ipAddress = new RString[2];
    // Ten ports are allocated, but getPortAt reads only the first six.
    _port = new int[10];
    _natType = new RString();
    _macAddress = new byte[6];
  }

  private String getIpAddressAt(int index)
  {
    if ((_ipAddress == null) || (_ipAddress.length < 2) || (index >= 2)
        || (_ipAddress[index] == null))
    {
      return "";
    }

    return _ipAddress[index].toString();
  }

  private int getPortAt(int index)
  {
    // The array needs at least six entries; otherwise every index gives 0.
    if ((_port == null) || (_port.length < 6)
        || (index >= 6))
    {
      return 0;
    }

    return _port[index];
  }

  public enum ResultCode
  {
    UNKNOWN(-1),
    SUCCESS(0),
    NO_NAME(201);

    /**
     * The value is not stored; the number-to-constant mapping lives only in fromValue. For
     * example, 201 maps to NO_NAME, and -1 or any other unlisted value maps to UNKNOWN.
     */
    ResultCode(int value) {}

    private static ResultCode fromValue(int value)
    {
      switch (value)
      {
        case 0:
          return SUCCESS;
        case 201:
          return NO_NAME;
        default:
          break;
      }
      return UNKNOWN;
    }
  }

  public ResultCode getResult()
  {
    return ResultCode.fromValue(_result);
  }

  public String getIpAddress()
  {
    return getIpAddressAt(0);
  }

  public String getSecondIpAddress()
  {
    return getIpAddressAt(1);
  }

  public int getSecondPort()
  {
    // Reads port index 1; the fourth and sixth getters use indexes 3 and 5.
    return getPortAt(1);
  }

  public int getFourthPort()
  {
    return getPortAt(3);
  }

  public int getSixthPort()
  {
    return getPortAt(5);
  }

  public String getNatType()
  {
    String natType = "";

    if (_natType != null)
    {
      natType = _natType.toString();
    }

    return natType;
  }
}
