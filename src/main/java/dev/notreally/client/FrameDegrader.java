/*
 * Parks the calling thread for a fixed pause on each delay call; the pause is computed once, at
 * construction, from a fraction.
 */
package dev.notreally.client;

import java.util.concurrent.locks.LockSupport;

final class FrameDegrader {
    private static final long BASE_TICK_NANOS = 50_000_000L;
    private static final long MAX_DELAY_NANOS = 250_000_000L;

    private final long delayNanos;

    FrameDegrader(double fpsFraction) {
        double multiplier = 1.0D / fpsFraction - 1.0D;
        // For example, 0.20 gives 4 × 50 ms = 200 ms, and 0.05 gives 950 ms, which is capped to
        // 250 ms.
        this.delayNanos = Math.min(MAX_DELAY_NANOS, Math.max(0L, (long) (BASE_TICK_NANOS * multiplier)));
    }

    void delay() {
        if (this.delayNanos > 0L) {
            LockSupport.parkNanos(this.delayNanos);
        }
    }
}
