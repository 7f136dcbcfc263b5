package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's CommandSourceStack, written for this mod: who runs a command, and where its feedback goes. */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    private final int permissionLevel;
    private final Consumer<String> output;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, int permissionLevel, Consumer<String> output) {
        this.server = server;
        this.level = level;
        this.position = position;
        this.permissionLevel = permissionLevel;
        this.output = output;
    }

    /** sendSuccess: one translated line. */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        // The flag is ignored and the line always goes to the output; the game also broadcasts it
        // to operators when set.
        output.accept(message.get().getString());
    }

    /** sendFailure: one translated line. */
    public void m_81352_(Component message) {
        output.accept(message.getString());
    }

    /** hasPermission */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** getLevel */
    public ServerLevel m_81372_() {
        return level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Vec3 getPosition() {
        return position;
    }
}
