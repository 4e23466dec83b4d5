/*
 * Holds a motion command made of a type code, a method code and an array of RMotionF entries, and
 * moves it through an Android Parcel. The static factories build type 0 or type 2 commands. Each
 * has either method 0 with no motions or method 1 with a start/stop pair.
 */
package com.zennenor.android.redx;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennenor.android.redx.annotation.JNIimplement;

import java.util.Arrays;
import java.util.Locale;

@JNIimplement
public class RMotionCommand implements Parcelable {
    @JNIimplement private int _type;
    @JNIimplement private int _method;
    @JNIimplement private RMotionF[] _motions = new RMotionF[0];

    @JNIimplement public static final Parcelable.Creator<RMotionCommand> CREATOR
            = new Parcelable.Creator<RMotionCommand>() {
        @JNIimplement
        public RMotionCommand createFromParcel(Parcel source) {
            return new RMotionCommand(source);
        }

        @JNIimplement
        public RMotionCommand[] newArray(int size) {
            return new RMotionCommand[size];
        }
    };

    @JNIimplement public RMotionCommand() {}
    private RMotionCommand(int type, int method, RMotionF[] motions) {
        _type = type;
        _method = method;
        _motions = motions;
    }

    private RMotionCommand(int type, int method) {
        this(type, method, new RMotionF[0]);
    }

    private RMotionCommand(Parcel in) {
        readFromParcel(in);
    }

    public static RMotionCommand createTypeZero() {
        return new RMotionCommand(0, 0);
    }

    /**
     * Stores what copy returns for each argument, not the arguments themselves.
     */
    public static RMotionCommand createTypeZeroPair(RMotionF start, RMotionF stop) {
        return new RMotionCommand(0, 1, new RMotionF[]{start.copy(), stop.copy()});
    }

    public static RMotionCommand createTypeTwo() {
        return new RMotionCommand(2, 0);
    }

    public static RMotionCommand createTypeTwoPair(RMotionF start, RMotionF stop) {
        return new RMotionCommand(2, 1, new RMotionF[]{start.copy(), stop.copy()});
    }

    /**
     * Reads the type, the method, a count, then that many RMotionF entries, each filling itself
     * from the parcel. This must mirror writeToParcel exactly, or later values are read from the
     * wrong position.
     */
    @JNIimplement private void readFromParcel(Parcel in) {
        _type = in.readInt();
        _method = in.readInt();
        int len = in.readInt();
        _motions = new RMotionF[len];
        for (int i = 0; i < len; ++i) {
            _motions[i] = new RMotionF();
            _motions[i].readFromParcel(in);
        }
    }

    /**
     * Passes x and y to scale on every entry; with no entries nothing changes.
     */
    public void applyMotion(double x, double y) {
        for (RMotionF motion : _motions) {
            motion.scale(x, y);
        }
    }

    @JNIimplement public int describeContents() {
        return 0;
    }

    /**
     * Prints the type and the motions but not the method.
     */
    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "[RMotionCommand](%d)(%s)", _type, Arrays.toString(_motions));
    }

    /**
     * Writes the count before the entries so that readFromParcel knows how many RMotionF objects
     * to create.
     */
    @JNIimplement public void writeToParcel(Parcel out, int arg1) {
        out.writeInt(_type);
        out.writeInt(_method);
        out.writeInt(_motions.length);
        for (int i = 0; i < _motions.length; ++i) {
            _motions[i].writeToParcel(out, arg1);
        }
    }
}
