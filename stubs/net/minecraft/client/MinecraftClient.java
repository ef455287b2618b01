// Stand-in for the Minecraft game client with the Fabric loader (the host, not the real game). It does the
// host's part alone: starts the client entrypoints that fabric.mod.json on the class path names, runs client
// ticks firing END_CLIENT_TICK after each, then fires CLIENT_STOPPING.
// Usage: java -cp target/classes net.minecraft.client.MinecraftClient <game directory> <ticks>
package net.minecraft.client;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;

public final class MinecraftClient {
    // The array of "entrypoints"."client", then each class name in it; fabric.mod.json names them as strings.
    private static final Pattern CLIENT_ENTRYPOINTS = Pattern.compile("\"client\"\\s*:\\s*\\[([^\\]]*)]");
    private static final Pattern STRING = Pattern.compile("\"([^\"]+)\"");

    public MinecraftClient(Path gameDir) {
        FabricLoader.getInstance().gameDir = gameDir;
    }

    public static void main(String[] args) throws Exception {
        var client = new MinecraftClient(Path.of(args[0]));
        client.start();
        for (int tick = Integer.parseInt(args[1]); tick > 0; tick--) {
            client.tick();
        }
        client.stop();
    }

    public void start() throws IOException, ReflectiveOperationException {
        String json;
        try (var in = MinecraftClient.class.getResourceAsStream("/fabric.mod.json")) {
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher entrypoints = CLIENT_ENTRYPOINTS.matcher(json);
        if (entrypoints.find()) {
            Matcher name = STRING.matcher(entrypoints.group(1));
            while (name.find()) {
                var mod = (ClientModInitializer) Class.forName(name.group(1)).getDeclaredConstructor().newInstance();
                mod.onInitializeClient();
            }
        }
    }

    public void tick() {
        ClientTickEvents.END_CLIENT_TICK.fire(listener -> listener.onEndTick(this));
    }

    public void stop() {
        ClientLifecycleEvents.CLIENT_STOPPING.fire(listener -> listener.onClientStopping(this));
    }
}
