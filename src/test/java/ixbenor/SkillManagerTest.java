/*
 * Checks the identifiers SkillManager builds from an attacker, a held item and a damage type name.
 * Also checks that isFullyAdaptedToDamage judges a DamageSource by its projectile's owner when
 * there is one. The counts are written straight into the entity's persistent data, under the key
 * LearnHurt reads.
 */
package ixbenor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import ixbenor.managers.SkillManager;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The damage source identifiers that LearnHurt keys its counts by. */
class SkillManagerTest {
    @TempDir
    Path dir;

    @Test
    void identifiersByWeaponHandEntityTypeAndDamageType() {
        TestWorld world = new TestWorld(dir);
        Player player = world.spawn("minecraft:player");
        LivingEntity zombie = world.spawn("minecraft:zombie");
        assertEquals("player_hand", SkillManager.getDamageSourceIdentifier(player, null, "player"));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BuiltInRegistries.ITEM.get(new ResourceLocation("minecraft:diamond_sword"))));
        // The stack passed is ItemStack.f_41583_, yet the identifier names the diamond sword now
        // in the player's main hand.
        assertEquals("player_weapon:minecraft:diamond_sword", SkillManager.getDamageSourceIdentifier(player, ItemStack.f_41583_, "player"));
        // A living attacker that is not a player is keyed by its entity type.
        assertEquals("entity:minecraft:zombie", SkillManager.getDamageSourceIdentifier(zombie, ItemStack.f_41583_, "mob"));
        // With no attacker, the damage type name is used.
        assertEquals("damage_type:outOfWorld", SkillManager.getDamageSourceIdentifier(null, null, "outOfWorld"));
    }

    @Test
    void aProjectileCountsAsItsLivingOwner() {
        TestWorld world = new TestWorld(dir);
        LivingEntity cow = world.spawn("minecraft:cow");
        LivingEntity skeleton = world.spawn("minecraft:skeleton");
        Projectile arrow = world.spawn("minecraft:arrow");
        CompoundTag counts = new CompoundTag();
        counts.m_128405_("entity:minecraft:skeleton", 5);
        counts.m_128405_("damage_type:arrow", 5);
        cow.getPersistentData().m_128365_("LearnHurt_AdaptationCounts", counts);
        // No count is stored for a zombie, so the cow is not adapted to it.
        assertFalse(SkillManager.getInstance().isFullyAdaptedToDamage(cow, "entity:minecraft:zombie"));
        arrow.setOwner(skeleton);
        // The arrow owned by a skeleton is judged against the counts stored at 5 for both the
        // skeleton key and the arrow key.
        assertTrue(SkillManager.getInstance().isFullyAdaptedToDamage(cow, new DamageSource("arrow", arrow, skeleton)));
        counts.m_128473_("damage_type:arrow");
        arrow.setOwner(null);
        // With the arrow key removed and no owner, the test expects the cow not to be adapted.
        assertFalse(SkillManager.getInstance().isFullyAdaptedToDamage(cow, new DamageSource("arrow", arrow, null)));
    }
}
