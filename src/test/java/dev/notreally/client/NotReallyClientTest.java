package dev.notreally.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

import net.minecraft.client.MinecraftClient;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NotReallyClientTest {
    static List<Thread> workers() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().startsWith("NotReally-CPU-")).toList();
    }

    static Properties read(Path file) throws Exception {
        var properties = new Properties();
        try (Reader reader = Files.newBufferedReader(file)) {
            properties.load(reader);
        }
        return properties;
    }

    @Test
    void startsThroughTheGameAndStopsItsWorkers(@TempDir Path gameDir) throws Exception {
        Path file = gameDir.resolve("config/notreally.properties");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "fpsFraction=1\ncpuWorkers=2\nheapMegabytes=3\ndirectMegabytes=2\n");
        var client = new MinecraftClient(gameDir);

        client.start();

        assertEquals("{cpuWorkers=2, directMegabytes=2, enabled=true, fpsFraction=1.0, heapMegabytes=3}",
                new TreeMap<>(read(file)).toString());
        List<Thread> workers = workers();
        assertEquals(List.of("NotReally-CPU-0", "NotReally-CPU-1"), workers.stream().map(Thread::getName).sorted().toList());
        client.tick();
        client.stop();
        for (Thread worker : workers) {
            worker.join(10_000);
            assertFalse(worker.isAlive());
        }
    }
}
