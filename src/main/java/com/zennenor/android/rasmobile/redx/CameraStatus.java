/*
 * Camera pane status codes, where fromCameraStatus maps only the raw values 0 to 4 and returns
 * UNKNOWN for anything else, so the negative connection states never come from a raw value.
 */
package com.zennenor.android.rasmobile.redx;

public enum CameraStatus {
    CONNECTING(-990),
    CONNECTED(-980),
    DISCONNECTED(-970),
    INACTIVE(0),
    ACTIVE(1),
    COVERT_LV_1(3),
    COVERT_LV_2(4),
    /**
     * Declared out of numeric order, so ordinal() differs from value(): NO_VIDEO has ordinal 7 but
     * value 2.
     */
    NO_VIDEO(2),
    UNKNOWN(5);

    private int _val = 0;

    CameraStatus(int value) {
        _val = value;
    }

    public static CameraStatus fromCameraStatus(int value) {
        switch (value) {
            default:
                return CameraStatus.UNKNOWN;

            case 0:
                return INACTIVE;

            case 1:
                return ACTIVE;

            case 2:
                return NO_VIDEO;

            case 3:
                return COVERT_LV_1;

            case 4:
                return COVERT_LV_2;
        }
    }

    public int value() {
        return _val;
    }
}
