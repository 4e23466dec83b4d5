/*
 * Holds one audio stream's format as plain int fields, with a validity check and field-by-field
 * equality.
 */
package com.zennenor.android.redx;

import com.zennenor.android.redx.annotation.JNIimplement;

@JNIimplement
public class RAudioFormat {
    @JNIimplement public int _codec;
    @JNIimplement public int _sampling;
    @JNIimplement public int _channel;
    @JNIimplement public int _segment;
    @JNIimplement public int _bitrate;
    @JNIimplement public int _bitsPerSample;
    @JNIimplement public byte[] _reserved = new byte[10];

    @JNIimplement
    public RAudioFormat() {}

    /**
     * Valid only when sampling, segment and bits per sample are all nonzero. Codec, channel and
     * bitrate may be zero.
     */
    public boolean isValid(){
        return !(_sampling == 0 || _segment == 0 || _bitsPerSample == 0);
    }

    @Override
    public boolean equals(Object obj) {
        if (super.equals(obj))
            return true;

        if (obj == null)
            return false;

        // An argument of another type makes the cast throw ClassCastException, which is caught, so
        // the method falls through to false. _reserved takes no part in the comparison.
        try {
            RAudioFormat f = (RAudioFormat)obj;
            return f._codec == _codec
                    && f._sampling == _sampling
                    && f._channel == _channel
                    && f._segment == _segment
                    && f._bitrate == _bitrate
                    && f._bitsPerSample == _bitsPerSample;
        } catch (Exception ignored) {}

        return false;
    }
}
