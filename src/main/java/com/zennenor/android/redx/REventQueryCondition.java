/*
 * Holds the filters for an event search: per-camera enable flags, a begin and end date-time, and
 * event type ids. The ids are kept twice, in the _events array and in a TreeSet, and eventsReady
 * records whether the array has been set. When it has not, getEvents rebuilds the array from the
 * set. copyFrom and updateEvents lock on the instance.
 */
package com.zennenor.android.redx;

import com.zennenor.android.redx.annotation.JNIimplement;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

@JNIimplement
public class REventQueryCondition {
    @JNIimplement private boolean[] _cameras 	= new boolean[0];
    @JNIimplement private RDateTime 	_begin 	= new RDateTime();
    @JNIimplement private RDateTime 	_end 		= new RDateTime();
    @JNIimplement private int[] _events	= new int[0];
    /**
     * As a TreeSet, it holds each id once and iterates in ascending order, and updateEvents writes
     * ids into _events in that order.
     */
    private Set<Integer> eventIdSet				= new TreeSet<>();
    private boolean eventsReady 								= false;

    @JNIimplement private REventQueryCondition() {}

    /**
     * Starts with every camera disabled, no events and eventsReady false, so isValid fails until
     * updateEvents or getEvents runs.
     */
    private REventQueryCondition(int cameraCount) {
        _cameras = new boolean[cameraCount];
    }

    /**
     * Field initializers run before this body, so copyFrom finds _begin and _end already
     * allocated.
     */
    private REventQueryCondition(REventQueryCondition condition) {
        this.copyFrom(condition);
    }

    /**
     * Copies the arrays and the date-times rather than keeping the caller's objects. The array
     * keeps the given order and duplicates, but the set does not. Events {5, 3, 5} leave _events
     * as {5, 3, 5} and the set as {3, 5}. Because eventsReady becomes true, getEvents returns the
     * array unchanged.
     */
    private REventQueryCondition(boolean[] cameras, RDateTime begin, RDateTime end, int[] events) {
        _cameras = new boolean[cameras.length];
        System.arraycopy(cameras, 0, _cameras, 0, _cameras.length);

        _begin.copyFrom(begin);
        _end.copyFrom(end);

        _events = new int[events.length];
        System.arraycopy(events, 0, _events, 0, _events.length);
        for (int event : _events) {
            eventIdSet.add(event);
        }

        eventsReady = true;
    }

    public static REventQueryCondition createWithCameraCount(int cameraCount) {
        return new REventQueryCondition(cameraCount);
    }

    public static REventQueryCondition create(boolean[] cameras, RDateTime begin, RDateTime end, int[] events) {
        return new REventQueryCondition(cameras, begin, end, events);
    }

    public static REventQueryCondition copyOf(REventQueryCondition condition) {
        return new REventQueryCondition(condition);
    }

    public void resetBegin() {
        _begin.getDate().setDate(1990, 1, 1);
        _begin.getTime().setTime(0, 0, 0);
    }

    public void setBegin(final RDateTime dateTime) {
        _begin.copyFrom(dateTime);
    }

    /**
     * Makes fresh arrays and copies the set's contents, so later changes to either condition stay
     * separate. The lock covers this object only, not the source.
     */
    public void copyFrom(REventQueryCondition condition) {
        synchronized (this) {
            _cameras = new boolean[condition._cameras.length];
            System.arraycopy(condition._cameras, 0, _cameras, 0, _cameras.length);

            _begin.copyFrom(condition._begin);
            _end.copyFrom(condition._end);

            _events = new int[condition._events.length];
            System.arraycopy(condition._events, 0, _events, 0, _events.length);

            eventIdSet.clear();
            eventIdSet.addAll(condition.eventIdSet);
            eventsReady = condition.eventsReady;
        }
    }

    public void resetEnd() {
        _end.getDate().setDate(2037, 12, 31);
        _end.getTime().setTime(23, 59, 59);
    }

    public void setEnd(final RDateTime dateTime) {
        _end.copyFrom(dateTime);
    }

    public RDateTime getBegin()
    {
        return _begin;
    }
    public RDateTime getEnd() {
        return _end;
    }
    public final boolean[] getCameras()
    {
        return _cameras;
    }

    public void enableAllCameras() {
        Arrays.fill(_cameras, true);
    }

    /**
     * May rebuild the array first, then returns the internal array itself.
     */
    public final int[] getEvents() {
        if (!isEventsReady())
            updateEvents();
        return _events;
    }

    /**
     * Replaces _events with the set's ids in ascending order, so any order or duplicates passed to
     * create are lost.
     */
    public void updateEvents() {
        synchronized (this) {
            eventsReady = true;

            _events = new int[eventIdSet.size()];
            int i = 0;
            for (Integer integer : eventIdSet) {
                _events[i] = integer;
                i++;
            }
        }
    }

    public boolean isEventsReady() { return eventsReady; }

    public boolean isValid()
    {
        return ( _cameras != null )
                && ( _begin != null )
                && ( _end != null )
                && ( _events != null )
                && isEventsReady();
    }

    @Override
    public String toString() {
        String out = "";
        if (_begin != null)
            out = "begin = " + _begin.toString();
        if (_end != null)
            out += "\nend = " + _end.toString();
        if (_cameras != null) {
            out += "\ncameras[" + _cameras.length + "] = {";
            for (boolean bEnable : _cameras) {
                out += bEnable + ",";
            }
            out += "}";
        }
        if (_events != null) {
            out += "\nevents[" + _events.length + "] = {";
            for (int eventId : _events) {
                out += eventId + ",";
            }
            out += "}";
        }
        return out;
    }
}
