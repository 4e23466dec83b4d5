/*
 * Describes one recorded event by index, camera, type code, date-time and label, and gives read
 * access to all but the index.
 */
package com.zennenor.android.redx;

import com.zennenor.android.redx.annotation.JNIimplement;

import java.util.Locale;

@JNIimplement
public class REvent {
    /**
     * Index and camera start at -1 and the type at the UNKNOWN code; no setter here changes them.
     */
    @JNIimplement private int _index 	= -1;
    @JNIimplement private int _camera 	= -1;
    @JNIimplement private int _type 	= EventType.UNKNOWN.toInteger();
    @JNIimplement private RDateTime _dateTime 	= new RDateTime();
    @JNIimplement private RString _label 	= new RString();
    private static final String TAG = REvent.class.getSimpleName();

    @JNIimplement public REvent() {}

    public int getCamera()
    {
        return _camera;
    }

    public final RDateTime getDateTime()
    {
        return _dateTime;
    }

    /**
     * The type is stored as an int and converted through EventType.fromInteger on each call.
     */
    public EventType getType() {
        return EventType.fromInteger(_type);
    }

    public final RString getLabel() {
        return _label;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "\tindex = %s\n\tcamera = %s\n\ttype = %s\n\tdatetime = %s",
                _index, _camera, _type, _dateTime.toString());
    }
};
