/*
 * Checks how NotReallyConfig.load fills in defaults, clamps values and rewrites the properties
 * file at the given path, reading the result back through the shared sorted-map helper.
 */
package dev.notreally.client;

import static dev.notreally.client.NotReallyClientTest.read;
import static dev.notreally.client.NotReallyClientTest.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NotReallyConfigTest {
    @Test
    void missingFileIsCreatedWithTheDefaults(@TempDir Path dir) throws Exception {
        Path path = dir.resolve("config/notreally.properties");

        NotReallyConfig.load(path);

        // The expected cpuWorkers default is one less than the processor count but at least one,
        // so a 4-processor machine expects 3 and a single-processor machine expects 1.
        int workers = Math.max(1, Runtime.getRuntime().availableProcessors() - 1);
        assertEquals("{cpuWorkers=" + workers + ", directMegabytes=192, enabled=true, fpsFraction=0.2, heapMegabytes=384}",
                read(path));
    }

    @Test
    void valuesOutOfRangeAreClampedAndTheFileRewritten(@TempDir Path dir) throws Exception {
        Path path = write(dir.resolve("notreally.properties"), "fpsFraction=0.01\ncpuWorkers=65\nheapMegabytes=-1\ndirectMegabytes=513");
        NotReallyConfig.load(path);
        // Together the two loads test both ends of each clamp: fpsFraction 0.05 to 1.0, cpuWorkers
        // 0 to 64, heapMegabytes 0 to 1024 and directMegabytes 0 to 512.
        assertEquals("{cpuWorkers=64, directMegabytes=512, enabled=true, fpsFraction=0.05, heapMegabytes=0}", read(path));

        write(path, "fpsFraction=2\ncpuWorkers=-1\nheapMegabytes=1025\ndirectMegabytes=-1");
        NotReallyConfig.load(path);
        assertEquals("{cpuWorkers=0, directMegabytes=0, enabled=true, fpsFraction=1.0, heapMegabytes=1024}", read(path));
    }

    @Test
    void valueThatIsNotANumberIsReportedAndTheFileStillRewritten(@TempDir Path dir) throws Exception {
        Path path = write(dir.resolve("notreally.properties"), "cpuWorkers=1\nheapMegabytes=many");
        var errors = new ByteArrayOutputStream();
        PrintStream standardError = System.err;
        System.setErr(new PrintStream(errors, true));
        try {
            NotReallyConfig.load(path);
        } finally {
            System.setErr(standardError);
        }

        // The unparseable heapMegabytes is reported on standard error and replaced by its default
        // of 384, while cpuWorkers=1 is kept and the missing keys get their defaults.
        assertTrue(errors.toString().startsWith("[NotReally] Ignoring heapMegabytes: "), errors.toString());
        assertEquals("{cpuWorkers=1, directMegabytes=192, enabled=true, fpsFraction=0.2, heapMegabytes=384}", read(path));
    }
}
