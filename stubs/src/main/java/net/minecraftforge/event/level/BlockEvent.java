package net.minecraftforge.event.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.Event;

/** Stand-in for Forge's BlockEvent, written for this mod: an event at a block. */
public class BlockEvent extends Event {
    private final LevelAccessor level;

    public BlockEvent(LevelAccessor level) {
        this.level = level;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    /** An entity placing a block; cancelling refuses the placement. */
    public static class EntityPlaceEvent extends BlockEvent {
        private final Entity entity;

        public EntityPlaceEvent(LevelAccessor level, Entity entity) {
            super(level);
            this.entity = entity;
        }

        public Entity getEntity() {
            return entity;
        }
    }
}
