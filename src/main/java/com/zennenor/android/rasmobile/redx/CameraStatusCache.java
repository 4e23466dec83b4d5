package com.zennenor.android.rasmobile.redx;

import android.content.Context;

import com.zennenor.android.redx.RStatus;
import com.matrixnetwork.android.matrixvideo.R;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

/**
 * Stores per-channel metadata gathered from RedX callbacks so the UI can render camera state
 * without touching the SDK directly.
 */
public final class CameraStatusCache {

    private int size = 0;
    private String[] names = new String[ 64];
    private int[] ids = new int[ 64];
    private CameraStatus[] states = new CameraStatus[ 64];
    private String[] labels = new String[ 64];
    private int[] intValues = new int[ 64];
    private int[] rates = new int[ 64];
    private int[] counts = new int[ 64];
    /**
     * Indexed by site (at most four), not by channel; getExtraArray picks the slot through the
     * channel's id.
     */
    private int[][] extraArrays = new int[ 4][];

    private Set<Integer> unknownChannels = new TreeSet<>();

    /**
     * Allocates arrays for the supplied site list. Channel names are copied while subsequent
     * updates mutate the other fields.
     */
    public CameraStatusCache( int sites, String[] channels, int[] channelIds) {
        super();
        size = sites;
        // Throws if more than 64 channel names are given.
        System.arraycopy( channels, 0, names, 0, channels.length);
        System.arraycopy( channelIds, 0, ids, 0, channelIds.length);
        // set default name + status + empty state.
        Arrays.fill( states, CameraStatus.CONNECTING);
        Arrays.fill( labels, "");
        Arrays.fill( intValues, 0);
        Arrays.fill( rates, 0);
        Arrays.fill( counts, 0);
        unknownChannels.clear();
    }

    @Override
    public Object clone() {
        return copy();
    }

    public CameraStatusCache copy() {
        // Each array is copied under its own monitor, so the copy is not one snapshot across all
        // fields.
        CameraStatusCache clone = new CameraStatusCache( size, names, ids);

        synchronized ( states) {
            System.arraycopy( states, 0, clone.states, 0, 64);
            clone.unknownChannels.addAll( unknownChannels);
        }

        synchronized ( labels) {
            System.arraycopy( labels, 0, clone.labels, 0, 64);
        }

        synchronized ( intValues) {
            System.arraycopy( intValues, 0, clone.intValues, 0, 64);
        }

        synchronized ( rates) {
            System.arraycopy( rates, 0, clone.rates, 0, 64);
        }

        synchronized ( counts) {
            System.arraycopy( counts, 0, clone.counts, 0, 64);
        }

        synchronized ( extraArrays) { // allocate
            for (int i = 0; i < 4; ++i) {
                if (extraArrays[i] != null && extraArrays[i].length > 0) {
                    clone.extraArrays[i] = new int[extraArrays[i].length];
                    System.arraycopy(extraArrays[i], 0, clone.extraArrays[i], 0, extraArrays[i].length);
                } else {
                    clone.extraArrays[i] = null;
                }
            }
        }

        return clone;
    }

    public final int getSize() { return size; }
    public final int getId( int index) { return ids[ index]; }
    public final CameraStatus getState( int index) {
        synchronized ( states) {
            // Indices at or beyond size read as INACTIVE instead of stale data.
            return (index < getSize()) ? states[ index] : CameraStatus.INACTIVE;
        }
    }
    public final int[] getValues( int index) {
        synchronized ( intValues) {
            int[] array = new int[ getSize()];

            Arrays.fill( array, 0);
            for (int i = 0; i < getSize(); ++i) {
                array[ i] = getCombinedFlags( index, i);
            }
            return array;
        }
    }
    public final String getName(final Context context, int index) {
        synchronized ( labels) {
            String label = (index < getSize()) ? labels[ index] : "";
            if ( label == null || label.isEmpty()) {
                // An empty label falls back to a one-based default, for example index 2 becomes
                // the RS_CAM string followed by 3.
                label = context.getString( R.string.RS_CAM) + (index + 1);
            }
            return label;
        }
    }
    public final String[] getNames(final Context context) {
        synchronized ( labels) {
            String[] array = new String[getSize()];
            Arrays.fill(array, "");
            for (int i = 0; i < getSize(); ++i)
                array[i] = getName( context, i);
            return array;
        }
    }
    public final CameraStatus[] getStates() {
        synchronized ( states) {
            CameraStatus[] array = new CameraStatus[ getSize()];

            for (int i = 0; i < getSize(); ++i)
                array[i] = getState( i);
            return array;
        }
    }
    public final int[] getExtraArray( int index) {
        synchronized ( extraArrays) {
            int n = 0;
            // An id of 4 or more gives null rather than an array index error.
            int[] in = (n = getId( index)) < extraArrays.length ? extraArrays[ n] : null;
            int[] out = null;
            if ( in == null )
                return null;
            out = new int[ in.length];
            System.arraycopy( in, 0, out, 0, out.length);
            return out;
        }
    }
    /**
     * Indicates if either the audio-in or the audio-out status is set at the channel index.
     */
    public final boolean hasRateOrCount( int index) {
        return (hasRate( index) || hasCount( index));
    }
    /**
     * Indicates if the audio-in status is set at the channel index.
     */
    public final boolean hasRate( int index) {
        synchronized ( rates) {
            return (rates != null &&
                    getSize() > index &&
                    rates[ index] != 0);
        }
    }
    /**
     * Indicates if the audio-out status is set at the channel index.
     */
    public final boolean hasCount( int index) {
        synchronized ( counts) {
            return (counts != null &&
                    getSize() > index &&
                    counts[ index] != 0);
        }
    }

    /**
     * Updates the camera label from a RedX status.
     */
    public final void updateLabel( int index, final RStatus status, int arrayIndex) {
        synchronized ( labels) {
            labels[ index] = status.getCameraDescription( arrayIndex).toString();
        }
    }
    /**
     * Copies per-channel PTZ bitmap from RedX status array to the local cache.
     */
    public final void updateIntValue( int index, final RStatus status, int arrayIndex) {
        synchronized ( intValues) {
            intValues[ index] = status.getPtz( arrayIndex);
        }
    }
    /**
     * Copies the audio-in status of a channel from a RedX status.
     */
    public final void updateRate( int index, final RStatus status, int arrayIndex) {
        synchronized ( rates) {
            rates[ index] = status.getAudioInStatus( arrayIndex);
        }
    }
    /**
     * Copies the audio-out status of a channel from a RedX status.
     */
    public final void updateCount( int index, final RStatus status, int arrayIndex) {
        synchronized ( counts) {
            counts[ index] = status.getAudioOutStatus( arrayIndex);
        }
    }
    /**
     * Stores auxiliary arrays keyed by site index.
     */
    public final void updateArray( int index, final RStatus status) {
        int[] values = null;
        synchronized ( extraArrays) {
            values = status.getAlarmOutCount();
            if ( values != null && values.length > 0) {
                // The slot is sized by the first non-empty array; a later longer array would
                // overflow it, while a shorter one leaves old values at the end.
                if (extraArrays[index] == null)
                    extraArrays[index] = new int[values.length];
                System.arraycopy(values, 0, extraArrays[index], 0, values.length);
            }
        }
    }
    /**
     * Combines the stored channel value with the renderer's dewarping flag.
     */
    public final int getCombinedFlags( int index, int valChannel) {
        int value = 0;
        synchronized ( intValues) {
            value = (intValues != null && valChannel < intValues.length) ? intValues[valChannel] : 0;
        }
        // Stored bits for the channel are ORed with the renderer's dewarp flag for the same index
        // and channel.
        return (value | RRendererWrapper.getInstance().isDewarpingEnabled( index, valChannel));
    }

    /**
     * Returns true when the channel has been reported with an unknown status.
     */
    public final boolean isUnknown( int index) {
        synchronized ( states) {
            return unknownChannels.contains( index);
        }
    }
    /**
     * Stores the latest lifecycle state reported for one channel.
     */
    public final boolean setState( int index, final CameraStatus value) {
        synchronized ( states) {
            // UNKNOWN is stored as INACTIVE and recorded once; a repeated UNKNOWN returns false so
            // callers can skip redundant updates. Other states never clear the unknown mark.
            if ( value == CameraStatus.UNKNOWN) {
                if ( isUnknown( index)) {
                    return false;
                }
                unknownChannels.add( index);
                states[ index] = CameraStatus.INACTIVE;
                return true;
            }
            states[ index] = value;
        }
        return true;
    }
    /**
     * Updates internal state bookkeeping from a status callback payload.
     */
    public final boolean updateState( int index, final RStatus status, int arrayIndex) {
        synchronized ( states) {
            return setState( index, CameraStatus.fromCameraStatus( status.getCameraStatus( arrayIndex)));
        }
    }
}
