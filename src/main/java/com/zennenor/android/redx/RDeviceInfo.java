/*
 * Holds what is known about one device: names, credentials, an address, four ports, a six-byte MAC
 * address and capability flags. The constructor allocates the RString holders once, and reset
 * clears them in place. copyFrom copies another instance's values into this object's existing
 * holders and arrays. The getters return the internal RString and array objects, so callers see
 * live state and can change it.
 */
package com.zennenor.android.redx;

import com.zennenor.android.redx.annotation.JNIimplement;

@JNIimplement
public class RDeviceInfo {
    @JNIimplement private RString _deviceName;
    @JNIimplement private RString _productName;
    @JNIimplement private RString _userId;
    @JNIimplement private RString _password;
    @JNIimplement private RString _address;
    @JNIimplement private int _addressType;
    @JNIimplement private int _deviceType;
    @JNIimplement private int _gateway;
    @JNIimplement private int _subnetMask;
    @JNIimplement private int[] _port;
    @JNIimplement private byte[] _macAddress;
    @JNIimplement private boolean _isUnity;
    @JNIimplement private boolean _authenticated;
    @JNIimplement private boolean _connectable;
    @JNIimplement private boolean _pushSupport;
    @JNIimplement private boolean _useFen;
    @JNIimplement private int _cameraCount;
    @JNIimplement private int _authFailReason;
    @JNIimplement private boolean _2FASupport;
    @JNIimplement private boolean _supportSearch;

    /**
     * Allocates the holders before calling reset, because reset calls clear on each RString and
     * would throw NullPointerException on null fields.
     */
    @JNIimplement public RDeviceInfo() {
        _deviceName = new RString();
        _productName = new RString();
        _userId = new RString();
        _password = new RString();
        _address = new RString();
        _port = new int[4];
        _macAddress = new byte[6];
        reset();
    }

    /**
     * Returns every field to its default; note that _deviceType goes to -1 and _supportSearch to
     * true rather than zero or false. The port and MAC arrays are replaced with new zeroed arrays,
     * so an array taken earlier from getMacAddress no longer tracks this object.
     */
    public void reset() {
        _deviceName.clear();
        _productName.clear();
        _userId.clear();
        _password.clear();
        _address.clear();
        _addressType = 0;
        _deviceType = -1;
        _gateway = 0;
        _subnetMask = 0;
        _port = new int[4];
        _macAddress = new byte[6];
        _isUnity = false;
        _authenticated = false;
        _connectable = false;
        _pushSupport = false;
        _useFen = false;
        _cameraCount = 0;
        _authFailReason = 0;
        _2FASupport = false;
        _supportSearch = true;
    }

    /**
     * Copies field by field into this object's own holders and arrays. The source's port and MAC
     * arrays must hold at least 4 and 6 entries, since exactly that many are copied.
     */
    public void copyFrom(final RDeviceInfo rDeviceInfo) {
        _deviceName.copyFrom(rDeviceInfo._deviceName);
        _productName.copyFrom(rDeviceInfo._productName);
        _userId.copyFrom(rDeviceInfo._userId);
        _password.copyFrom(rDeviceInfo._password);
        _address.copyFrom(rDeviceInfo._address);
        _addressType = rDeviceInfo._addressType;
        _deviceType = rDeviceInfo._deviceType;
        _gateway = rDeviceInfo._gateway;
        _subnetMask = rDeviceInfo._subnetMask;
        // Copying into the existing arrays keeps any reference returned earlier by getMacAddress
        // in step with this object.
        System.arraycopy(rDeviceInfo._port, 0, _port, 0, 4);
        System.arraycopy(rDeviceInfo._macAddress, 0, _macAddress, 0, 6);
        _isUnity = rDeviceInfo._isUnity;
        _authenticated = rDeviceInfo._authenticated;
        _connectable = rDeviceInfo._connectable;
        _pushSupport = rDeviceInfo._pushSupport;
        _useFen = rDeviceInfo._useFen;
        _cameraCount = rDeviceInfo._cameraCount;
        _authFailReason = rDeviceInfo._authFailReason;
        _2FASupport = rDeviceInfo._2FASupport;
        _supportSearch = rDeviceInfo._supportSearch;
    }

    /**
     * Stores both values in the existing RString holders. The authenticated flag is left unchanged
     * and is set separately through setAuthenticated.
     */
    public void setCredentials(final String userId, final String pw) {
        _userId.setString(userId);
        _password.setString(pw);
    }

    public void setAuthenticated(final boolean authenticated) {
        _authenticated = authenticated;
    }


    public final RString getProductName() {
        return _productName;
    }

    public final RString getAddress() {
        return _address;
    }

    public int getAddressType() {
        return _addressType;
    }

    public int getDeviceType() {
        return _deviceType;
    }

    @Deprecated
    public int getGateway() {
        return _gateway;
    }

    @Deprecated
    public int getSubnetMask() {
        return _subnetMask;
    }

    /**
     * The four port slots are read by fixed index: 0 admin, 1 watch, 2 search, 3 audio. toString
     * prints them in the same order.
     */
    public int getAdminPort() {
        return _port[0];
    }

    public int getWatchPort() {
        return _port[1];
    }

    public int getSearchPort() {
        return _port[2];
    }

    public int getAudioPort() {
        return _port[3];
    }

    /**
     * Returns the internal six-byte array itself, not a copy.
     */
    public final byte[] getMacAddress() {
        return _macAddress;
    }

    public boolean isUnity() {
        return _isUnity;
    }

    public boolean isAuthenticated() {
        return _authenticated;
    }

    public boolean isPushSupport() {
        return _pushSupport;
    }

    public boolean isFenUsed() {
        return _useFen;
    }

    public int getCameraCount() {
        return _cameraCount;
    }

    public int getAuthFailReason() {
        return _authFailReason;
    }

    public boolean is2FASupported() {
        return _2FASupport;
    }

    public boolean isSearchSupported() {
        return _supportSearch;
    }

    @Override
    public String toString() {
        // Builds one tab-indented line per field. The MAC bytes print as six two-digit uppercase
        // hex groups joined by hyphens. The fail reason and search flag are left out.
        return "\tDevice Name: " + _deviceName.toString() + "\n"
            + "\tProduct Name: " + _productName.toString() + "\n"
            + "\tUserId: " + _userId.toString() + "\n"
            + "\tPassword: " + _password.toString() + "\n"
            + "\tAddress: " + _address.toString() + "\n"
            + "\tAddressType: " + _addressType + "\n"
            + "\tDeviceType: " + _deviceType + "\n"
            + "\tgateway: " + _gateway + "\n"
            + "\tsubnetMask: " + _subnetMask + "\n"
            + "\tport: " + String.format("%d, %d, %d, %d", _port[0], _port[1], _port[2], _port[3]) + "\n"
            + "\tmacAddress: " + String.format("%02X-%02X-%02X-%02X-%02X-%02X",
                _macAddress[0], _macAddress[1], _macAddress[2], _macAddress[3], _macAddress[4], _macAddress[5]) + "\n"
            + "\tUnity: " + _isUnity + "\n"
            + "\tAuthenticated: " + _authenticated + "\n"
            + "\tpushSupport: " + _pushSupport + "\n"
            + "\tuseFen: " + _useFen + "\n"
            + "\tConnectable: " + _connectable + "\n"
            + "\tCamera Count: " + _cameraCount + "\n"
            + "\t2FA: " + _2FASupport + "\n";
    }
}
