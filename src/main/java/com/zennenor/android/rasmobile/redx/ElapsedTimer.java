package com.zennenor.android.rasmobile.redx;

/**
 * Lightweight stopwatch helper used to capture monotonic timestamps without calling any Android
 * SDK specific functionality.
 */
public class ElapsedTimer {
    /**
     * A value of 0 means not started; markStop ignores calls until markStart has run.
     */
    private long startTime = 0;
    private long elapsed = 0;

    public ElapsedTimer() {
        super();
    }

    /**
     * Clears both recorded timestamps.
     */
    public void reset() {
        synchronized ( this) {
            startTime = 0;
            elapsed = 0;
        }
    }

    /**
     * Records the current time as the start of the measured interval.
     */
    public void markStart() {
        synchronized ( this) {
            startTime = System.nanoTime();
        }
    }

    /**
     * Records the current time as the stop time if {@link #markStart()} was called earlier.
     */
    public void markStop() {
        synchronized ( this) {
            if ( startTime != 0) {
                // This holds the nanoTime reading at stop, not a duration; a duration is elapsed
                // minus startTime.
                elapsed = System.nanoTime();
            }
        }
    }

}
