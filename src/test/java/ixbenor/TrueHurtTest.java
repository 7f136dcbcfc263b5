/*
 * Drives TrueHurt against entities spawned in a fresh TestWorld for each test, then checks health,
 * items, effects and sounds. It covers game modes that take no damage, a raised shield paying the
 * hit in durability, and absorption followed by an inventory totem stopping a lethal hit. It also
 * covers a mob with absorption, and a custom health value in persistent data that is seeded once
 * and, at zero, removes the entity and drops its loot.
 */
package ixbenor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import ixbenor.abilities.TrueHurt;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** TrueHurt's branches: creative, shield, totem, the plain hit, custom health and defeat. */
class TrueHurtTest {
    @TempDir
    Path dir;
    TestWorld world;

    @BeforeEach
    void setUp() {
        world = new TestWorld(dir);
    }

    /**
     * Looks the item up in the registry by id and wraps it in a stack of one.
     */
    private static ItemStack stack(String id) {
        return new ItemStack(BuiltInRegistries.ITEM.get(new ResourceLocation(id)));
    }

    @Test
    void creativeAndSpectatorPlayersTakeNothing() {
        Player player = world.spawn("minecraft:player");
        player.setGameMode("creative");
        TrueHurt.TrueHurt(player, 5.0F);
        player.setGameMode("spectator");
        TrueHurt.TrueHurt(player, 5.0F);
        // Neither the creative nor the spectator hit changes the starting 20 health; the survival
        // hit of 5 then gives 15.
        assertEquals(20.0F, player.m_21223_());
        player.setGameMode("survival");
        TrueHurt.TrueHurt(player, 5.0F);
        assertEquals(15.0F, player.m_21223_());
    }

    @Test
    void aRaisedShieldTakesTheHitOnItsDurability() {
        Player player = world.spawn("minecraft:player");
        ItemStack shield = stack("minecraft:shield");
        player.setItemInHand(InteractionHand.OFF_HAND, shield);
        player.m_6672_(InteractionHand.OFF_HAND);
        // With the shield raised in the off hand, the hit of 3 becomes 3 points of shield damage
        // and one block sound while health stays at 20.
        TrueHurt.TrueHurt(player, 3.0F);
        assertEquals(20.0F, player.m_21223_());
        assertEquals(3, shield.getDamageValue());
        assertEquals(1, world.level.getSoundCounts().get("minecraft:item.shield.block"));
    }

    @Test
    void aTotemInTheInventorySavesALethalHit() {
        Player player = world.spawn("minecraft:player");
        player.m_21153_(2.0F);
        ItemStack totem = stack("minecraft:totem_of_undying");
        // The bone is added first so the totem is not the first stack, and it is still found.
        player.m_150109_().add(stack("minecraft:bone"));
        player.m_150109_().add(totem);
        player.setAbsorptionAmount(6.0F);
        TrueHurt.TrueHurt(player, 5.0F);
        assertEquals(2.0F, player.m_21223_());
        assertFalse(totem.m_41619_(), "absorption took the hit");
        // Health is 2, so this second hit of 5 is lethal: the totem is used up, health is set to 1
        // and an effect is applied.
        TrueHurt.TrueHurt(player, 5.0F);
        assertEquals(1.0F, player.m_21223_());
        assertTrue(totem.m_41619_());
        assertTrue(player.getActiveEffectsMap().containsKey(MobEffects.f_19605_));
    }

    @Test
    void aMobLosesTheDamageFromItsHealthDespiteAbsorption() {
        LivingEntity zombie = world.spawn("minecraft:zombie");
        TrueHurt.TrueHurt(zombie, 3.0F);
        assertEquals(17.0F, zombie.m_21223_());
        zombie.setAbsorptionAmount(2.0F);
        zombie.f_19802_ = 15;
        // From 17 with 2 absorption, the hit of 3 lowers health only to 16, so 2 of it is taken by
        // absorption; the field set to 15 is left as it was.
        TrueHurt.TrueHurt(zombie, 3.0F);
        assertEquals(16.0F, zombie.m_21223_());
        assertEquals(15, zombie.f_19802_);
    }

    @Test
    void customHealthIsSeededOnceThenDefeatDropsLootAndRemoves() {
        LivingEntity zombie = world.spawn("minecraft:zombie");
        zombie.m_21153_(12.0F);
        TrueHurt.handleCustomHealthDamage(zombie, 5.0F);
        assertEquals(7.0F, zombie.getPersistentData().m_128457_(TrueHurt.CUSTOM_HEALTH_KEY));
        assertEquals(7.0F, zombie.m_21223_());
        // The stored custom health is now 7 (12 - 5); health is reset to 20, yet the hit of 7
        // still brings the stored 7 to 0, so the zombie is removed rather than left at 13.
        zombie.m_21153_(20.0F);
        TrueHurt.handleCustomHealthDamage(zombie, 7.0F);
        assertTrue(zombie.isRemoved());
        ItemEntity drop = (ItemEntity) world.level.getAllEntities().stream()
                .filter(entity -> entity instanceof ItemEntity).findFirst().orElseThrow();
        assertEquals(BuiltInRegistries.ITEM.get(new ResourceLocation("minecraft:rotten_flesh")), drop.getItem().m_41720_());
    }
}
