/*
 * Client entry point that loads the config file and, unless the file disables it, starts a
 * pressure engine and a pause at each tick, then logs the settings in effect. The engine is kept
 * in a field so that the client-stopping hook can close it and then drop the reference.
 */
package dev.notreally.client;

import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;

public final class NotReallyClient implements ClientModInitializer {
    private PressureEngine pressureEngine;

    @Override
    public void onInitializeClient() {
        Path configPath = FabricLoader.getInstance().getConfigDir().resolve("notreally.properties");
        var config = NotReallyConfig.load(configPath);

        // Returning here registers no hooks, so no memory, worker threads or pauses are created.
        if (!config.enabled) {
            System.out.println("[NotReally] Disabled by configuration.");
            return;
        }

        this.pressureEngine = new PressureEngine(config);
        var frameDegrader = new FrameDegrader(config.fpsFraction);
        // Runs at the end of every client tick, so each tick is stretched by the pause computed
        // from the fraction.
        ClientTickEvents.END_CLIENT_TICK.register(client -> frameDegrader.delay());
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
            // The null check and the reset after it make sure the engine is closed at most once.
            if (this.pressureEngine != null) {
                this.pressureEngine.close();
                this.pressureEngine = null;
            }
        });
        System.out.printf(
                "[NotReally] Enabled: delay fraction=%.2f, CPU workers=%d, heap=%d MiB, direct=%d MiB%n",
                config.fpsFraction,
                config.cpuWorkers,
                config.heapMegabytes,
                config.directMegabytes
        );
    }
}
