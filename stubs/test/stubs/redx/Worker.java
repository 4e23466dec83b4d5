// Stand-in for libREDX_jni's own callback threads: each peer delivers its callbacks from one daemon
// thread, never inside the native call, and nothing once the peer is destroyed.
package stubs.redx;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

final class Worker {
    /** the first callback comes at least this long after the call (callers block until it comes) */
    static final long DELAY_MS = 120;
    /** the ids that create() hands out as native peers */
    static final AtomicLong PEERS = new AtomicLong(1);

    private final String name;
    private ScheduledExecutorService executor;
    private boolean stopped;

    Worker(String name) {
        this.name = name;
    }

    private synchronized ScheduledExecutorService executor() {
        if (executor == null && !stopped) {
            executor = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            });
        }
        return executor;
    }

    ScheduledFuture<?> later(Runnable task) {
        ScheduledExecutorService e = executor();
        return e == null ? null : e.schedule(guard(task), DELAY_MS, TimeUnit.MILLISECONDS);
    }

    ScheduledFuture<?> every(long periodMs, Runnable task) {
        ScheduledExecutorService e = executor();
        return e == null ? null : e.scheduleAtFixedRate(guard(task), DELAY_MS, periodMs, TimeUnit.MILLISECONDS);
    }

    synchronized void stop() {
        stopped = true;
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    static void cancel(ScheduledFuture<?> f) {
        if (f != null) {
            f.cancel(false);
        }
    }

    private Runnable guard(Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        };
    }
}
