/*
 * Pairs an RDate with an RTime and parcels them as two nested Parcelables, date first. The setters
 * and copyFrom copy values into the objects this instance already owns. getDate and getTime hand
 * out those same objects, so changes made through them change this instance.
 */
package com.zennenor.android.redx;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennenor.android.redx.annotation.JNIimplement;

@JNIimplement
public final class RDateTime implements Parcelable {
    @JNIimplement	private RDate _date = new RDate();
    @JNIimplement	private RTime _time = new RTime();
    @JNIimplement public static final Parcelable.Creator<RDateTime> CREATOR = new Parcelable.Creator<RDateTime>() {
        @JNIimplement
        public RDateTime createFromParcel(Parcel in) {
            RDateTime dateTime = new RDateTime();
            // Reads the nested date and time with the class loader of the anonymous Creator class,
            // in the order writeToParcel wrote them.
            ClassLoader cl = getClass().getClassLoader();
            dateTime._date = in.readParcelable(cl);
            dateTime._time = in.readParcelable(cl);
            return dateTime;
        }

        @JNIimplement
        public RDateTime[] newArray(int size) {
            return new RDateTime[size];
        }
    };
    private static final String TAG = RDateTime.class.getSimpleName();

    @JNIimplement public RDateTime() {}
    /**
     * Reads the same layout as CREATOR: the date, then the time.
     */
    @JNIimplement public RDateTime(Parcel in) {
        ClassLoader cl = getClass().getClassLoader();
        _date =  in.readParcelable(cl);
        _time =  in.readParcelable(cl);
    }

    public RDate getDate() { return _date; }
    /**
     * Copies into the existing date object, so the caller's RDate is not kept and later changes to
     * it do not reach this object.
     */
    public void setDate(RDate date) { _date.copyFrom(date); }
    public void copyFrom(RDateTime dateTime) {
        _date.copyFrom(dateTime._date);
        _time.copyFrom(dateTime._time);
    }
    public void setTime(RTime time) { _time.copyFrom(time); }
    public RTime getTime() {	return _time;}
    /**
     * Only the date decides validity; the time part is never checked.
     */
    public boolean isValid() {return _date.isValid(); }
    /**
     * Joins the eight-digit compact date and the compact time with an underscore.
     */
    public String toKeyString() {
        return _date.toCompactString() + "_" + _time.toCompactString();
    }
    @JNIimplement public int describeContents() {return 0;}
    @Override
    public boolean equals(Object obj) {
        RDateTime dt = (RDateTime)obj;
        if (this == obj || obj == null)
            return super.equals(obj);
        return
                (_date.equals(dt._date))
                        &&(_time.equals(dt._time));
    }

    @Override
    public String toString() {
        return _date.toString() + " " + _time.toString();
    }

    @JNIimplement public void writeToParcel(Parcel out, int arg1) {
        out.writeParcelable(_date, arg1);
        out.writeParcelable(_time, arg1);
    }
};
