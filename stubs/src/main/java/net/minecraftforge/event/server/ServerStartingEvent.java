package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

/** Stand-in for Forge's ServerStartingEvent, written for this mod. */
public class ServerStartingEvent extends ServerLifecycleEvent {
    public ServerStartingEvent(MinecraftServer server) {
        super(server);
    }
}
