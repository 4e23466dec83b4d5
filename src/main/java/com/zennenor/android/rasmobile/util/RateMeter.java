/*
 * start must run before getRate gives a meaningful value. reset returns the meter to the zero
 * start time that isStarted reports as not started.
 */
package com.zennenor.android.rasmobile.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Counts events and calculates their rate per second since start.
 */
public class RateMeter {
    private AtomicLong count, startTime, lastTime;

    public RateMeter() {
        count = new AtomicLong();
        startTime = new AtomicLong();
        lastTime = new AtomicLong();
    }

    public void start() {
        synchronized (this) {
            count.set(0);
            startTime.set(System.currentTimeMillis());
            lastTime.set(startTime.get());
        }
    }

    public boolean isStarted() {
        return startTime.get() != 0;
    }

    public void reset() {
        synchronized (this) {
            count.set(0);
            startTime.set(0);
            lastTime.set(0);
        }
    }

    public void increment() {
        count.incrementAndGet();
    }

    public float getRate() {
        lastTime.set(System.currentTimeMillis());

        long diff = lastTime.get() - startTime.get();
        if (diff == 0) return 0;
        // For example, 50 increments over 2000 ms give 50 / 2000 * 1000 = 25.0 per second. A zero
        // elapsed time returns 0 instead of dividing by zero.
        return (((float) count.get()) / diff) * 1000;
    }

}
