package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.event.entity.EntityEvent;

/** Stand-in for Forge's MobSpawnEvent, written for this mod: a mob about to spawn. */
public class MobSpawnEvent extends EntityEvent {
    private final ServerLevelAccessor level;

    public MobSpawnEvent(Mob mob, ServerLevelAccessor level) {
        super(mob);
        this.level = level;
    }

    public ServerLevelAccessor getLevel() {
        return level;
    }

    /** Posted before a mob is added; a cancelled spawn is not added. */
    public static class FinalizeSpawn extends MobSpawnEvent {
        private boolean spawnCancelled;

        public FinalizeSpawn(Mob mob, ServerLevelAccessor level) {
            super(mob, level);
        }

        public void setSpawnCancelled(boolean cancelled) {
            this.spawnCancelled = cancelled;
        }

        public boolean isSpawnCancelled() {
            return spawnCancelled;
        }
    }
}
