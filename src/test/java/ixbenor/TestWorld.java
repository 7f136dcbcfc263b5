package ixbenor;

import java.nio.file.Path;

import ixbenor.managers.TeamManager;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Test helper for the plain calls: a stand-in server in this JVM (no mixins, no mod listeners) and fresh team state. */
final class TestWorld {
    final MinecraftServer server;
    final ServerLevel level;

    TestWorld(Path dir) {
        FMLPaths.setGameDir(dir);
        server = new MinecraftServer(dir.resolve("world"));
        level = server.overworld();
        ServerLifecycleHooks.setCurrentServer(server);
        TeamManager.getInstance().load(new CompoundTag());
        TeamManager.setGlobalHurtSameID(false);
        TeamManager.setSuperCreatureEnabled(true);
    }

    /** A new entity of the type, added to the overworld at its spawn. */
    @SuppressWarnings("unchecked")
    <T extends Entity> T spawn(String type) {
        T entity = (T) BuiltInRegistries.ENTITY_TYPE.get(new ResourceLocation(type)).m_20615_(level);
        entity.m_6034_(0, 64, 0);
        level.m_7967_(entity);
        return entity;
    }
}
