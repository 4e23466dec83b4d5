/*
 * Carries a last-login time and a try-after value and passes them through an Android Parcel,
 * writing the nested RDateTime first and the int second.
 */
package com.zennenor.android.redx;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennenor.android.redx.annotation.JNIimplement;

@JNIimplement
public final class RDisconnectInfo implements Parcelable {
    @JNIimplement private RDateTime _lastLoginTime;
    @JNIimplement private int _tryAfter;

    /**
     * Starts from the private constructor's defaults, then overwrites both fields from the parcel
     * in the order they were written.
     */
    @JNIimplement public static final Parcelable.Creator<RDisconnectInfo> CREATOR = new Parcelable.Creator<RDisconnectInfo>() {
        @JNIimplement
        public RDisconnectInfo createFromParcel(Parcel in) {
            RDisconnectInfo disconnectInfo = new RDisconnectInfo();
            ClassLoader cl = getClass().getClassLoader();
            disconnectInfo._lastLoginTime = in.readParcelable(cl);
            disconnectInfo._tryAfter = in.readInt();
            return disconnectInfo;
        }

        @JNIimplement
        public RDisconnectInfo[] newArray(int size) {
            return new RDisconnectInfo[size];
        }
    };

    /**
     * Being private, this constructor leaves Java code outside the class only the Creator or the
     * Parcel constructor for making instances.
     */
    @JNIimplement private RDisconnectInfo() {
        _lastLoginTime = new RDateTime();
        _tryAfter = 0;
    }
    /**
     * Must read the same layout the Creator reads: the date-time Parcelable, then the int.
     */
    @JNIimplement public RDisconnectInfo(Parcel in) {
        ClassLoader cl = getClass().getClassLoader();
        _lastLoginTime =  in.readParcelable(cl);
        _tryAfter = in.readInt();
    }

    public int getTryAfter() {
        return _tryAfter;
    }

    @JNIimplement public int describeContents() {return 0;}

    @JNIimplement public void writeToParcel(Parcel out, int arg1) {
        out.writeParcelable(_lastLoginTime, arg1);
        out.writeInt(_tryAfter);
    }
}
