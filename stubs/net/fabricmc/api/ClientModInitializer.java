// Stand-in for the Fabric loader's ClientModInitializer (the host's type, not the real one): what NotReally calls.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
