/* Stand-in for Fabric API: the server has started / is stopping. */
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleEvents {
    public static final Event<ServerStarted> SERVER_STARTED = new Event<>(listeners -> server ->
            listeners.forEach(listener -> listener.onServerStarted(server)));
    public static final Event<ServerStopping> SERVER_STOPPING = new Event<>(listeners -> server ->
            listeners.forEach(listener -> listener.onServerStopping(server)));

    private ServerLifecycleEvents() {
    }

    @FunctionalInterface
    public interface ServerStarted {
        void onServerStarted(MinecraftServer server);
    }

    @FunctionalInterface
    public interface ServerStopping {
        void onServerStopping(MinecraftServer server);
    }
}
