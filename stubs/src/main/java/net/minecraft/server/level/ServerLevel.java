package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.scores.Scoreboard;

/** Stand-in for Minecraft's ServerLevel, written for this mod: a level of a server, with its shared spawn. */
public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final BlockPos sharedSpawn;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, BlockPos sharedSpawn) {
        super(dimension, false);
        this.server = server;
        this.sharedSpawn = sharedSpawn;
    }

    /** getServer */
    public MinecraftServer m_7654_() {
        return server;
    }

    /** getSharedSpawnPos */
    public BlockPos m_220360_() {
        return sharedSpawn;
    }

    /** addParticle: on the server it reaches no player, so it shows nothing. */
    @Override
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    /** sendParticles: count particles for the players to see (one when count is 0, moving by the offsets times speed); recorded. */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
                                                   double dx, double dy, double dz, double speed) {
        int sent = Math.max(count, 1);
        for (int i = 0; i < sent; i++) {
            recordParticle(particle, x, y, z);
        }
        return sent;
    }

    @Override
    public Scoreboard m_6188_() {
        return server.m_129896_();
    }

    /** Ticks every entity that is in the level when the tick starts. */
    public void tickEntities() {
        for (Entity entity : getAllEntities()) {
            if (!entity.isRemoved()) {
                entity.tick();
            }
        }
    }
}
