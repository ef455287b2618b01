// Stand-in for the Fabric loader's FabricLoader (the host's type, not the real one): what NotReally calls,
// and the game directory that the stand-in game sets.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    public Path gameDir = Path.of(".");

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        return this.gameDir.resolve("config");
    }
}
