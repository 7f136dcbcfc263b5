package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;

/** Stand-in for Minecraft's DamageSources, written for this mod: the sources the game and the mod use. */
public class DamageSources {
    /** fellOutOfWorld */
    public DamageSource m_269341_() {
        return new DamageSource("outOfWorld", null, null);
    }

    /** generic */
    public DamageSource m_269264_() {
        return new DamageSource("generic", null, null);
    }

    /** genericKill: what the kill command deals. */
    public DamageSource genericKill() {
        return new DamageSource("genericKill", null, null);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return new DamageSource("mob", mob, mob);
    }

    public DamageSource playerAttack(Player player) {
        return new DamageSource("player", player, player);
    }

    /** A hit by a direct entity, caused by another (or by the direct one when none is given). */
    public DamageSource byEntity(Entity direct, Entity causing) {
        if (direct instanceof Projectile projectile) {
            return new DamageSource("arrow", projectile, causing != null ? causing : projectile.m_19749_());
        }
        if (direct instanceof Player player && (causing == null || causing == player)) {
            return playerAttack(player);
        }
        if (direct instanceof LivingEntity living && (causing == null || causing == living)) {
            return mobAttack(living);
        }
        return new DamageSource("generic", direct, causing);
    }
}
