/*
 * Stores a calendar date as three ints, formats it in two ways and passes it through an Android
 * Parcel. The Creator and writeToParcel must agree on field order: year, then month, then day.
 */
package com.zennenor.android.redx;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennenor.android.redx.annotation.JNIimplement;

import java.util.Locale;

@JNIimplement
public final class RDate implements Parcelable {
    @JNIimplement private int _year = 0;
    @JNIimplement private int _month = 0;
    @JNIimplement private int _day = 0;
    /**
     * Rebuilds a date by reading the three ints in the order writeToParcel wrote them; any other
     * order would swap the fields.
     */
    @JNIimplement public static final Parcelable.Creator<RDate> CREATOR
            = new Parcelable.Creator<RDate>() {
        @JNIimplement
        public RDate createFromParcel(Parcel in) {
            RDate date = new RDate();
            date._year = in.readInt();
            date._month = in.readInt();
            date._day = in.readInt();
            return date;
        }

        @JNIimplement
        public RDate[] newArray(int size) {
            return new RDate[size];
        }
    };
    private static final String TAG = RDate.class.getSimpleName();

    @JNIimplement public RDate() {}

    public RDate(int year, int month, int day) {
        _year = year;
        _month = month;
        _day = day;
    }

    public int getYear() {
        return _year;
    }

    public void setDate(int year, int month, int day) {
        _year = year;
        _month = month;
        _day = day;
    }

    /**
     * Copies the three primitive values, so later changes to the source do not reach this object.
     */
    public void copyFrom(RDate date) {
        _year = date._year;
        _month = date._month;
        _day = date._day;
    }

    public int getMonth() {
        return _month;
    }

    public int getDay() {
        return _day;
    }

    /**
     * Any zero field makes the date invalid, so a default-constructed 0-0-0 date is invalid.
     */
    public boolean isValid() {
        return !(_year == 0 || _month == 0 || _day == 0);
    }

    @JNIimplement public int describeContents() {return 0;}

    /**
     * Pads the year to four digits and the month and day to two, with no separators, so year 7,
     * month 3, day 9 gives "00070309". RDateTime.toKeyString builds its key from this form.
     */
    public String toCompactString() {
        return String.format(Locale.getDefault(), "%04d%02d%02d", _year, _month, _day);
    }

    @Override
    public boolean equals(Object obj) {
        RDate d = (RDate)obj;
        if (this == obj || obj == null)
            return super.equals(obj);
        // Two dates are equal only when year, month and day all match.
        return
                (_year == d._year)
                        &&(_month == d._month)
                        &&(_day == d._day);
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "%04d-%02d-%02d", _year, _month, _day);
    }

    @JNIimplement public void writeToParcel(Parcel out, int arg1) {
        out.writeInt(_year);
        out.writeInt(_month);
        out.writeInt(_day);
    }
};
