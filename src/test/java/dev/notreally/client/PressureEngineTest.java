/*
 * Opens a PressureEngine that asks only for direct memory, compares the JVM's direct buffer pool
 * counters with a baseline taken before it, and closes the engine through try-with-resources.
 */
package dev.notreally.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.management.BufferPoolMXBean;
import java.lang.management.ManagementFactory;
import java.util.List;

import org.junit.jupiter.api.Test;

class PressureEngineTest {
    @Test
    void directMemoryIsHeldInBlocksOfAtMostFourMebibytesAndZeroWorkersStartNone() {
        BufferPoolMXBean direct = ManagementFactory.getPlatformMXBeans(BufferPoolMXBean.class).stream()
                .filter(pool -> pool.getName().equals("direct")).findFirst().orElseThrow();
        long count = direct.getCount();
        long capacity = direct.getTotalCapacity();
        var config = new NotReallyConfig();
        config.heapMegabytes = 0;
        config.directMegabytes = 10;
        config.cpuWorkers = 0;

        try (var engine = new PressureEngine(config)) {
            // 10 MiB in blocks of at most 4 MiB gives 4, 4 and 2, so the pool should gain three
            // buffers totalling exactly 10 << 20 bytes.
            assertEquals(3, direct.getCount() - count);
            assertEquals(10L << 20, direct.getTotalCapacity() - capacity);
            assertEquals(List.of(), NotReallyClientTest.workers());
        }
    }
}
