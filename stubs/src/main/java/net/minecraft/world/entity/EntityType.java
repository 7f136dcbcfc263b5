package net.minecraft.world.entity;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's EntityType, written for this mod: one row of the stand-in's data file
 * (id, kind, max health, attack damage, loot items) and a factory for its entities.
 */
public class EntityType<T extends Entity> {
    public enum Kind { MOB, PLAYER, PROJECTILE, ITEM }

    private final ResourceLocation id;
    private final Kind kind;
    private final float maxHealth;
    private final float attackDamage;
    private final List<ResourceLocation> loot;

    public EntityType(ResourceLocation id, Kind kind, float maxHealth, float attackDamage, List<ResourceLocation> loot) {
        this.id = id;
        this.kind = kind;
        this.maxHealth = maxHealth;
        this.attackDamage = attackDamage;
        this.loot = loot;
    }

    /** create: a new entity of this type in the level, not yet added to it. */
    @SuppressWarnings("unchecked")
    public T m_20615_(Level level) {
        return (T) switch (kind) {
            case MOB -> new Mob((EntityType<? extends Mob>) this, level);
            case PLAYER -> new Player((EntityType<? extends Player>) this, level);
            case PROJECTILE -> new Projectile((EntityType<? extends Projectile>) this, level);
            case ITEM -> new ItemEntity((EntityType<? extends ItemEntity>) this, level);
        };
    }

    public ResourceLocation getId() {
        return id;
    }

    public float getMaxHealth() {
        return maxHealth;
    }

    public float getAttackDamage() {
        return attackDamage;
    }

    public List<ResourceLocation> getLoot() {
        return loot;
    }

    /** The loot table id of this type's entities. */
    public ResourceLocation getDefaultLootTable() {
        return new ResourceLocation(id.m_135827_(), "entities/" + id.getPath());
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
