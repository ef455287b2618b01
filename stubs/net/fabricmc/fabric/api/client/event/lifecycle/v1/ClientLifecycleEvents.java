// Stand-in for the Fabric API's ClientLifecycleEvents (the host's type, not the real one): the event NotReally uses.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.MinecraftClient;

public final class ClientLifecycleEvents {
    public static final Event<ClientStopping> CLIENT_STOPPING = new Event<>();

    public interface ClientStopping {
        void onClientStopping(MinecraftClient client);
    }
}
