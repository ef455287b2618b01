/*
 * Holds the settings with their defaults, overlays them from a properties file and writes the
 * values in effect back to that file. load reads each key with the current default as fallback and
 * clamps it to a range, then calls save. A read failure returns the values set so far and does not
 * write the file.
 */
package dev.notreally.client;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

final class NotReallyConfig {
    boolean enabled = true;
    double fpsFraction = 0.20D;
    /**
     * Leaves one processor free but never goes below one worker, so 8 processors give 7 and 1
     * processor gives 1.
     */
    int cpuWorkers = Math.max(1, Runtime.getRuntime().availableProcessors() - 1);
    int heapMegabytes = 384;
    int directMegabytes = 192;

    /**
     * Upper bounds that load applies to the values read from the file.
     */
    static final int MAX_HEAP_MB = 1024;
    static final int MAX_DIRECT_MB = 512;
    static final int MAX_CPU_WORKERS = 64;

    static NotReallyConfig load(Path path) {
        var config = new NotReallyConfig();

        if (Files.exists(path)) {
            var properties = new Properties();
            try (var reader = Files.newBufferedReader(path)) {
                properties.load(reader);
                config.enabled = parseBoolean(properties, "enabled", config.enabled);
                // The lower bound 0.05 keeps FrameDegrader's 1/fraction finite, so 0 in the file
                // becomes 0.05 and 2.5 becomes 1.0, which means no pause.
                config.fpsFraction = clamp(parseDouble(properties, "fpsFraction", config.fpsFraction), 0.05D, 1.0D);
                // Zero is allowed here and in the two memory sizes below, and it switches that
                // kind of load off; negatives become 0, and a heap of 5000 MiB becomes 1024.
                config.cpuWorkers = clamp(parseInt(properties, "cpuWorkers", config.cpuWorkers), 0, MAX_CPU_WORKERS);
                config.heapMegabytes = clamp(parseInt(properties, "heapMegabytes", config.heapMegabytes), 0, MAX_HEAP_MB);
                config.directMegabytes = clamp(parseInt(properties, "directMegabytes", config.directMegabytes), 0, MAX_DIRECT_MB);
            } catch (IOException | RuntimeException exception) {
                System.err.println("[NotReally] Failed to read config: " + exception.getMessage());
                // Leaves an unreadable file as the user wrote it.
                return config;
            }
        }

        // Runs even when the file is missing, so every start rewrites the file with the values in
        // effect.
        config.save(path);
        return config;
    }

    /**
     * Serializes the five fields as text, and Properties.store adds the header comment and a
     * timestamp line. The order of keys in the written file is not fixed.
     */
    private void save(Path path) {
        var properties = new Properties();
        properties.setProperty("enabled", Boolean.toString(this.enabled));
        properties.setProperty("fpsFraction", Double.toString(this.fpsFraction));
        properties.setProperty("cpuWorkers", Integer.toString(this.cpuWorkers));
        properties.setProperty("heapMegabytes", Integer.toString(this.heapMegabytes));
        properties.setProperty("directMegabytes", Integer.toString(this.directMegabytes));

        try {
            // Creates the config directory if it is missing. A failure here or during the write is
            // only logged, so load still returns its values.
            Files.createDirectories(path.getParent());
            try (var writer = Files.newBufferedWriter(path)) {
                properties.store(writer, "NotReally controlled performance pressure. Restart Minecraft after editing.");
            }
        } catch (IOException exception) {
            System.err.println("[NotReally] Failed to write config: " + exception.getMessage());
        }
    }

    private static boolean parseBoolean(Properties properties, String key, boolean fallback) {
        String value = properties.getProperty(key);
        // Boolean.parseBoolean ignores case and treats anything other than "true" as false, so a
        // misspelled value disables the mod instead of falling back to the default.
        return value == null ? fallback : Boolean.parseBoolean(value.trim());
    }

    private static int parseInt(Properties properties, String key, int fallback) {
        String value = properties.getProperty(key);
        try {
            // Trimming allows spaces around the number. A malformed value logs the key and falls
            // back to the default instead of failing the whole load.
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException exception) {
            System.err.println("[NotReally] Ignoring " + key + ": " + exception.getMessage());
            return fallback;
        }
    }

    private static double parseDouble(Properties properties, String key, double fallback) {
        String value = properties.getProperty(key);
        try {
            // Accepts anything Double.parseDouble accepts; the clamp in load then bounds the
            // result.
            return value == null ? fallback : Double.parseDouble(value.trim());
        } catch (NumberFormatException exception) {
            System.err.println("[NotReally] Ignoring " + key + ": " + exception.getMessage());
            return fallback;
        }
    }

    private static int clamp(int value, int minimum, int maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    private static double clamp(double value, double minimum, double maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }
}
