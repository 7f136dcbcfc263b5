/*
 * Drives the TeamManager singleton through team membership and its reverse lookup, named teams on
 * the server, same-ID hurt settings, minimum-kill rules, and a save and load round trip, each on a
 * fresh TestWorld. The TestWorld constructor loads empty data, sets global hurt-same-ID off and
 * sets super creatures on, and the default expectations here rest on that.
 */
package ixbenor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Set;

import ixbenor.managers.TeamManager;
import ixbenor.managers.TraSystemManager;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules TeamManager keeps: teams and their reverse cache, same-mod damage, kill thresholds, saving. */
class TeamManagerTest {
    @TempDir
    Path dir;
    TestWorld world;
    TeamManager teams = TeamManager.getInstance();

    @BeforeEach
    void setUp() {
        world = new TestWorld(dir);
    }

    @Test
    void reverseCacheFollowsEveryChange() {
        teams.createTeam("a");
        teams.createTeam("b");
        teams.addToTeam("a", "spore");
        teams.addToTeam("b", "spore");
        teams.addToTeam("b", "srp_rest");
        // spore is in a and b, and srp_rest is in b, so the two share b.
        assertTrue(teams.areModsInSameTeam("spore", "srp_rest"));
        // Removing b must also drop it from spore's cached teams, leaving only a.
        teams.removeTeam("b");
        assertEquals(Set.of("a"), teams.getTeamsForMod("spore"));
        assertFalse(teams.areModsInSameTeam("spore", "srp_rest"));
        teams.removeFromTeam("a", "spore");
        assertTrue(teams.getTeamsForMod("spore").isEmpty());
        assertTrue(teams.areModsInSameTeam("spore", "spore"), "a mod is always its own teammate");
    }

    @Test
    void teamScoreboardMembershipFollowsAddAndRemove() {
        // The entity is spawned before the team exists, yet addToTeam puts its m_20149_ among the
        // members of the team named ixbenor_hive.
        LivingEntity spore = world.spawn("spore:infected_zombie");
        teams.createTeam("hive");
        teams.addToTeam("hive", "spore");
        assertTrue(world.server.m_129896_().m_83489_("ixbenor_hive").m_6809_().contains(spore.m_20149_()));
        teams.removeFromTeam("hive", "spore");
        assertTrue(world.server.m_129896_().m_83489_("ixbenor_hive").m_6809_().isEmpty());
        // Removing the team also removes the named team, so m_83489_ returns null.
        teams.removeTeam("hive");
        assertEquals(null, world.server.m_129896_().m_83489_("ixbenor_hive"));
    }

    @Test
    void canHurtSameIdPerModWinsOverDefaults() {
        // With the global setting off, the minecraft mod may hurt its own kind by default and
        // spore may not.
        assertTrue(teams.canHurtSameID("minecraft"));
        assertFalse(teams.canHurtSameID("spore"));
        TeamManager.setGlobalHurtSameID(true);
        assertTrue(teams.canHurtSameID("spore"));
        // A per-mod false overrides the global true, for minecraft as well.
        teams.setHurtSameIDForMod("spore", false);
        teams.setHurtSameIDForMod("minecraft", false);
        assertFalse(teams.canHurtSameID("spore"));
        assertFalse(teams.canHurtSameID("minecraft"));
    }

    @Test
    void minKillsUseTheThresholdInclusively() {
        LivingEntity atThreshold = world.spawn("minecraft:zombie");
        // This zombie's m_21051_(Attributes.f_22276_) base is set to 15, while the other keeps its
        // default.
        atThreshold.m_21051_(Attributes.f_22276_).m_22100_(15.0);
        LivingEntity above = world.spawn("minecraft:zombie");
        assertEquals(1, TeamManager.getMinKillsForMob(above), "no ability, no protection");
        teams.addSuperCreatureType("minecraft", TeamManager.SuperCreatureType.TRUE_HURT);
        assertEquals(1, TeamManager.getMinKillsForMob(above), "protected, but not MIN_HURT");
        // The test expects a threshold of 20 for the default zombie.
        assertEquals(20.0F, TeamManager.getMinHealthThreshold(above), 0.001F);
        teams.addSuperCreatureType("minecraft", TeamManager.SuperCreatureType.MIN_HURT);
        // With MIN_HURT, the zombie set to 15 needs 3 kills and the default one needs 5.
        assertEquals(3, TeamManager.getMinKillsForMob(atThreshold));
        assertEquals(5, TeamManager.getMinKillsForMob(above));
        // Turning super creatures off brings the kills back to 1 and leaves damage unscaled.
        TeamManager.setSuperCreatureEnabled(false);
        assertEquals(1, TeamManager.getMinKillsForMob(above));
        assertEquals(10.0F, TeamManager.getProtectedDamage(above, 10.0F), 0.001F);
    }

    @Test
    void saveAndLoadRoundTripDropsUnknownTypes() {
        teams.createTeam("hive");
        teams.addToTeam("hive", "spore");
        teams.setHurtSameIDForMod("spore", true);
        teams.addSuperCreatureType("spore", TeamManager.SuperCreatureType.NO_SETHEALTH);
        teams.addTraSystemType("srp_rest", TeamManager.TraSystemType.SPAWN_LIMIT);
        TraSystemManager.getInstance().setSpawnLimit("srp_rest", 7);
        CompoundTag saved = teams.save();
        // After saving, a list holding only an unknown name is put under srp_rest, and an unknown
        // name is appended to spore's list.
        ListTag unknownOnly = new ListTag();
        unknownOnly.add(StringTag.m_129297_("bogus"));
        saved.m_128469_("SuperCreatureTypes").m_128365_("srp_rest", unknownOnly);
        saved.m_128469_("SuperCreatureTypes").m_128437_("spore", 8).add(StringTag.m_129297_("alsoBogus"));

        // Loading empty data clears teams, types and the spawn limit, which reads -1 when none is
        // set.
        teams.load(new CompoundTag());
        assertFalse(teams.teamExists("hive"));
        assertFalse(teams.hasTraSystemType("srp_rest", TeamManager.TraSystemType.SPAWN_LIMIT), "another world's data does not leak in");
        assertEquals(-1, TraSystemManager.getInstance().getSpawnLimit("srp_rest"));
        // Loading the saved tag restores all of it and drops the unknown type names.
        teams.load(saved);
        assertTrue(teams.isModInTeam("hive", "spore"));
        assertTrue(teams.areModsInSameTeam("spore", "spore"));
        assertEquals(Set.of("hive"), teams.getTeamsForMod("spore"));
        assertTrue(teams.canHurtSameID("spore"));
        assertEquals(Set.of(TeamManager.SuperCreatureType.NO_SETHEALTH), teams.getSuperCreatureTypes("spore"));
        // srp_rest had only unknown names, so it ends with none.
        assertTrue(teams.getSuperCreatureTypes("srp_rest").isEmpty());
        assertTrue(teams.hasTraSystemType("srp_rest", TeamManager.TraSystemType.SPAWN_LIMIT));
        assertEquals(7, TraSystemManager.getInstance().getSpawnLimit("srp_rest"));
        // The type and the limit are removed from the singletons before the test ends.
        teams.clearTraSystemTypes("srp_rest");
        TraSystemManager.getInstance().removeSpawnLimit("srp_rest");
    }
}
