/*
 * Holds memory and runs busy threads until it is closed. The constructor fills heap arrays, then
 * direct buffers, then starts the workers, with every size taken from the config. The block lists
 * keep the memory reachable, and the shared running flag is the only stop signal the workers
 * check; close clears that flag and drops every reference.
 */
package dev.notreally.client;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

final class PressureEngine implements AutoCloseable {
    private static final int MEBIBYTE = 1024 * 1024;
    /**
     * Memory is taken in blocks of at most 4 MiB each.
     */
    private static final int BLOCK_SIZE = 4 * MEBIBYTE;

    private final AtomicBoolean running = new AtomicBoolean(true);
    private final List<byte[]> heapBlocks = new ArrayList<>();
    private final List<ByteBuffer> directBlocks = new ArrayList<>();
    private final List<Thread> workers = new ArrayList<>();

    PressureEngine(NotReallyConfig config) {
        allocateHeap(config.heapMegabytes);
        allocateDirect(config.directMegabytes);
        startCpuWorkers(config.cpuWorkers);
    }

    private void allocateHeap(int megabytes) {
        int remaining = megabytes;
        while (remaining > 0) {
            // For example, 10 MiB yields blocks of 4, 4 and 2 MiB, and a request of 0 allocates
            // nothing.
            int size = Math.min(remaining, BLOCK_SIZE / MEBIBYTE) * MEBIBYTE;
            var block = new byte[size];
            touch(block);
            this.heapBlocks.add(block);
            remaining -= size / MEBIBYTE;
        }
    }

    private void allocateDirect(int megabytes) {
        int remaining = megabytes;
        while (remaining > 0) {
            int size = Math.min(remaining, BLOCK_SIZE / MEBIBYTE) * MEBIBYTE;
            ByteBuffer block = ByteBuffer.allocateDirect(size);
            // Writes one byte at each 4096-byte offset, the same stride that touch uses for heap
            // blocks.
            for (int offset = 0; offset < size; offset += 4096) {
                block.put(offset, (byte) (offset * 31));
            }
            this.directBlocks.add(block);
            remaining -= size / MEBIBYTE;
        }
    }

    private void startCpuWorkers(int count) {
        for (int index = 0; index < count; index++) {
            final int workerIndex = index;
            // Daemon threads do not keep the JVM alive if close is never called. Each thread's
            // index goes into its name and its seed.
            Thread thread = Thread.ofPlatform()
                    .daemon(true)
                    .name("NotReally-CPU-" + workerIndex)
                    .start(() -> cpuLoop(workerIndex));
            this.workers.add(thread);
        }
    }

    private void cpuLoop(int workerIndex) {
        // Mixing in the index gives each worker a different starting state.
        long state = 0x9E3779B97F4A7C15L ^ workerIndex;
        double accumulator = 0.0D;
        while (this.running.get()) {
            // Each pass does 250,000 shift-xor and square-root steps and then parks for 100 µs.
            // The flag is checked again only between passes.
            for (int i = 0; i < 250_000; i++) {
                state ^= state << 13;
                state ^= state >>> 7;
                state ^= state << 17;
                // Masking to 16 bits and adding 1 keeps the square-root argument in the range 1 to
                // 65536.
                accumulator += Math.sqrt((state & 0xFFFFL) + 1.0D);
            }
            LockSupport.parkNanos(100_000L);
            // Keeps the computed values observable so the work is not optimized away.
            if (accumulator == Double.NEGATIVE_INFINITY) {
                System.out.println(state);
            }
        }
    }

    private static void touch(byte[] block) {
        for (int offset = 0; offset < block.length; offset += 4096) {
            block[offset] = (byte) (offset * 17);
        }
    }

    @Override
    public void close() {
        this.running.set(false);
        for (Thread worker : this.workers) {
            // An interrupt ends a worker's current park early, and the loop then exits at its next
            // check of the cleared flag. A worker that is in the middle of a pass finishes that
            // pass first.
            worker.interrupt();
        }
        this.workers.clear();
        // Clearing the lists drops the engine's references so the arrays and buffers can be
        // reclaimed. The worker threads are not joined.
        this.heapBlocks.clear();
        this.directBlocks.clear();
    }
}
