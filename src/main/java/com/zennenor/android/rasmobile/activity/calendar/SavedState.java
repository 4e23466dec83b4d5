/*
 * Carries a count, two enabled flags, a start and an end RDateTime, a boolean array and a list of
 * integers across a Parcel. writeToParcel writes the fields in a fixed order and the Parcel
 * constructor reads them back in that same order, so the two must always change together. CREATOR
 * is the static entry point the Android framework calls to rebuild instances from a Parcel.
 */
package com.zennenor.android.rasmobile.activity.calendar;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennenor.android.redx.RDateTime;
import com.zennenor.android.redx.annotation.JNIimplement;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable holder for saved values
 */
public final class SavedState implements Parcelable {

    public static final String STATE_KEY = "a";

    public int count = 0;
    public boolean leftEnabled = true;
    public boolean rightEnabled = true;
    public RDateTime startTime = new RDateTime();
    public RDateTime endTime = new RDateTime();
    public boolean[] selections = null;
    public List<Integer> indices = new ArrayList<Integer>();

    public SavedState() {

    }

    public SavedState(Parcel in) {
        // This class's own loader is passed so the RDateTime objects and the list elements can be
        // resolved when they are read back.
        ClassLoader loader = getClass().getClassLoader();

        this.count = in.readInt();
        // Booleans travel as single bytes, 1 for true and 0 for false, and any positive byte reads
        // back as true.
        this.leftEnabled = in.readByte() > 0;
        this.rightEnabled = in.readByte() > 0;
        this.startTime = (RDateTime) in.readParcelable(loader);
        this.endTime = (RDateTime) in.readParcelable(loader);
        // The array is sized from the length written with it, and a null array reads back as null.
        this.selections = in.createBooleanArray();
        // readList appends into the empty list that the field initializer already created.
        in.readList(indices, loader);
    }

    @Override
    public int describeContents() {
        // Zero tells the framework that the written contents hold no special objects such as file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(count);
        dest.writeByte((byte) (leftEnabled ? 1 : 0));
        dest.writeByte((byte) (rightEnabled ? 1 : 0));
        // writeParcelable stores the object's class name with its data, which readParcelable needs
        // together with the loader to recreate it.
        dest.writeParcelable(startTime, flags);
        dest.writeParcelable(endTime, flags);
        dest.writeBooleanArray(selections);
        dest.writeList(indices);
    }

    @JNIimplement
    public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
        @Override
        @JNIimplement
        public SavedState createFromParcel(Parcel in) {
            return new SavedState(in);
        }

        @Override
        @JNIimplement
        public SavedState[] newArray(int size) {
            return new SavedState[size];
        }
    };

}
