package com.zennenor.android.rasmobile.redx;

import java.util.Set;
import java.util.TreeSet;

/**
 * Tracks the remote capabilities advertised by connected sites.
 */
public final class RemoteSupportSet {

    /**
     * Codes 0 to 9 are device capabilities, and codes from 101 up are behaviours or user
     * permissions; NONE (-1) marks an unrecognised code.
     */
    public enum RemoteSupportType {
        PUSH_NOTIFICATION (0),
        EVENT_SEARCH    (1),
        AUDIO           (2),
        AUDIO_SYNC      (3),
        ALARM_OUT       (4),
        ALARM_OUT_BEEP  (5),
        PASSWORD_REISSUE  (6),
        REMOTE_UPGRADE    (7),
        AUDIO_EXTRA_CHANNEL_IN  (8),
        AUDIO_EXTRA_CHANNEL_OUT (9),

        PTZ_VELOCITY_MOVE   (101),  // PTZ velocity move
        AUTHORITY_AUDIO     (102),  // user has an authority to manipulate audio streams
        AUTHORITY_ALARM_OUT_CONTROL (103),  // user has an authority to arm and disarm alarm-out devices
        NONE            (-1);

        private int _value = 0;
        RemoteSupportType( int e) {
            _value = e;
        }

        /**
         * Any code not listed maps to NONE rather than throwing, so new device codes are accepted
         * quietly.
         */
        public static RemoteSupportType fromRemoteSupportType( int value) {
            switch ( value) {
                case 0: return PUSH_NOTIFICATION;
                case 1: return EVENT_SEARCH;
                case 2: return AUDIO;
                case 3: return AUDIO_SYNC;
                case 4: return ALARM_OUT;
                case 5: return ALARM_OUT_BEEP;
                case 6: return PASSWORD_REISSUE;
                case 7: return REMOTE_UPGRADE;
                case 8: return AUDIO_EXTRA_CHANNEL_IN;
                case 9: return AUDIO_EXTRA_CHANNEL_OUT;

                case 101: return PTZ_VELOCITY_MOVE;
                case 102: return AUTHORITY_AUDIO;
                case 103: return AUTHORITY_ALARM_OUT_CONTROL;
                default: return NONE;
            }
        }

        public int toRemoteSupportType() { return _value; }
    }

    /**
     * TreeSet orders values by enum declaration order and keeps each type only once.
     */
    private Set<RemoteSupportType> types = new TreeSet<>();
    /**
     * Records a new capability unless already present.
     */
    public void add( final RemoteSupportType type) {
        // A null type is ignored.
        synchronized ( this) {
            if ( type != null) {
                types.add(type);
            }
        }
    }
    /**
     * Merges a capability set into this instance.
     */
    public void addAll( final RemoteSupportSet set) {
        synchronized ( this) {
            if ( set != null) {
                // Reads the other set's types without holding its monitor, so concurrent changes
                // to that set are not guarded here.
                types.addAll( set.types);
            }
        }
    }
    /**
     * Returns true when the supplied capability is enabled.
     */
    public boolean contains( final RemoteSupportType type) {
        synchronized ( this) {
            if ( type == null)
                return false;
            return types.contains(type);
        }
    }
}
