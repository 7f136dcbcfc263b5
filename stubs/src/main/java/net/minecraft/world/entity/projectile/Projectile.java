package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's Projectile, written for this mod: a thrown or shot entity with an owner. */
public class Projectile extends Entity {
    private Entity owner;

    public Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    /** getOwner */
    public Entity m_19749_() {
        return owner;
    }

    public void setOwner(Entity owner) {
        this.owner = owner;
    }
}
