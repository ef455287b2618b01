/*
 * Times one FrameDegrader.delay call with System.nanoTime and converts it to whole milliseconds to
 * check how long each frame fraction parks the calling thread.
 */
package dev.notreally.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FrameDegraderTest {
    private static long delayMillis(double fpsFraction) {
        var degrader = new FrameDegrader(fpsFraction);
        long start = System.nanoTime();
        degrader.delay();
        return (System.nanoTime() - start) / 1_000_000L;
    }

    @Test
    void parksByTheFractionUpToTheCap() {
        long none = delayMillis(1.0D);
        long fifth = delayMillis(0.2D);
        long capped = delayMillis(0.05D);

        assertTrue(none < 40, "1.0 parked " + none + " ms");
        assertTrue(fifth >= 195, "0.2 parked " + fifth + " ms");
        // The upper bound on 0.05 checks that the wait stays capped and does not keep growing as
        // the fraction shrinks.
        assertTrue(capped >= 245 && capped < 700, "0.05 parked " + capped + " ms");
    }
}
