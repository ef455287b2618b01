package dev.notreally.client;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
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

    static String read(Path file) throws Exception {
        var properties = new Properties();
        try (Reader reader = Files.newBufferedReader(file)) {
            properties.load(reader);
        }
        // Loading into Properties and then a TreeMap makes the comparison ignore key order,
        // spacing and comments, so a file listing heapMegabytes before cpuWorkers still reads as
        // {cpuWorkers=..., heapMegabytes=...}.
        return new TreeMap<>(properties).toString();
    }

    static Path write(Path file, String properties) throws Exception {
        Files.createDirectories(file.getParent());
        return Files.writeString(file, properties);
    }

    @Test
    void startsThroughTheGameAndStopsItsWorkers(@TempDir Path gameDir) throws Exception {
        Path file = write(gameDir.resolve("config/notreally.properties"), "fpsFraction=1\ncpuWorkers=2\nheapMegabytes=3\ndirectMegabytes=2");
        var client = new MinecraftClient(gameDir);

        client.start();

        // The file is rewritten with every key, so enabled=true is added and fpsFraction=1 comes
        // back as 1.0.
        assertEquals("{cpuWorkers=2, directMegabytes=2, enabled=true, fpsFraction=1.0, heapMegabytes=3}", read(file));
        List<Thread> workers = workers();
        assertEquals(List.of("NotReally-CPU-0", "NotReally-CPU-1"), workers.stream().map(Thread::getName).sorted().toList());
        client.tick();
        client.stop();
        // The workers are captured before stop, so each join checks that the stopping event ended
        // them; each join waits at most 10 seconds.
        for (Thread worker : workers) {
            worker.join(10_000);
            assertFalse(worker.isAlive());
        }
    }

    @Test
    void disabledPrintsSoAndStartsNoWorker(@TempDir Path gameDir) throws Exception {
        write(gameDir.resolve("config/notreally.properties"), "enabled=false\nfpsFraction=1");
        // Constructing the client only sets the game directory, and the entrypoint is then called
        // directly so that its printout can be captured.
        new MinecraftClient(gameDir);
        var output = new ByteArrayOutputStream();
        PrintStream standardOutput = System.out;
        System.setOut(new PrintStream(output, true));
        try {
            new NotReallyClient().onInitializeClient();
        } finally {
            System.setOut(standardOutput);
        }

        assertEquals("[NotReally] Disabled by configuration.", output.toString().trim());
        assertEquals(List.of(), workers());
    }

    @Test
    void secondStoppingEventDoesNothing(@TempDir Path gameDir) throws Exception {
        write(gameDir.resolve("config/notreally.properties"), "fpsFraction=1\ncpuWorkers=0\nheapMegabytes=0\ndirectMegabytes=0");
        var client = new MinecraftClient(gameDir);
        new NotReallyClient().onInitializeClient();
        client.stop();

        assertDoesNotThrow(client::stop);
    }
}
