/*
 * Calls public methods of the mod's managers and skills directly in a TestWorld and checks what
 * they return or change: hurt particles and glowing, the last SuperExchange debug line, an
 * immediate cleanup and the cleanup countdown, the command spawn check, and TeamManager and
 * LearnHurt helpers. Each test's fresh TestWorld loads empty TeamManager data, so types and teams
 * set in one test do not reach the next.
 */
package ixbenor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import ixbenor.events.ManualSpawnHandler;
import ixbenor.managers.GlobalTickManager;
import ixbenor.managers.SkillManager;
import ixbenor.managers.TeamManager;
import ixbenor.managers.TraSystemManager;
import ixbenor.skills.LearnHurtSkill;
import ixbenor.skills.SuperExchangeSkill;
import ixbenor.skills.VisualEffectManager;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.TickEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 32-36: public calls the mod itself never makes. */
class PlainCallsTest {
    @TempDir
    Path dir;
    TestWorld world;
    TeamManager teams = TeamManager.getInstance();

    @BeforeEach
    void setUp() {
        world = new TestWorld(dir);
    }

    @Test
    void visualEffectsShowAdaptationParticlesAndGlowing() {
        teams.addSuperCreatureType("spore", TeamManager.SuperCreatureType.LEARN_HURT);
        Mob spore = world.spawn("spore:infected_zombie");
        // With the fourth argument at 3 the test expects 11 dust particles; at 5, equal to the
        // fifth argument, it expects 3 end_rod particles instead.
        VisualEffectManager.getInstance().handleHurtEffect(spore, "player_hand", 4.0F, 3, 5);
        assertEquals(11, world.level.getParticleCounts().get("minecraft:dust"));
        VisualEffectManager.getInstance().handleHurtEffect(spore, "player_hand", 4.0F, 5, 5);
        assertEquals(3, world.level.getParticleCounts().get("minecraft:end_rod"));
        // No adaptation counts are stored yet, so there is no glowing.
        VisualEffectManager.getInstance().updateGlowingEffect(spore);
        assertFalse(spore.m_142038_());
        // A count of 5 stored under LearnHurt_AdaptationCounts is what turns glowing on.
        CompoundTag counts = new CompoundTag();
        counts.m_128405_("player_hand", 5);
        spore.getPersistentData().m_128365_("LearnHurt_AdaptationCounts", counts);
        VisualEffectManager.getInstance().updateGlowingEffect(spore);
        assertTrue(spore.m_142038_());

        // The minecraft mod has no LEARN_HURT, so even after m_146915_(true), updateGlowingEffect
        // leaves m_142038_ false for this zombie.
        Mob zombie = world.spawn("minecraft:zombie");
        zombie.m_146915_(true);
        VisualEffectManager.getInstance().updateGlowingEffect(zombie);
        assertFalse(zombie.m_142038_());
    }

    @Test
    void superExchangeDebugInfoEndsWithTheChosenEntity() {
        // No config file is written into the temp game directory, so the choice comes from the
        // skill without one.
        SuperExchangeSkill.getInstance().reloadConfig();
        List<String> info = SuperExchangeSkill.getInstance().getDebugInfo("minecraft:zombie", "spore", 20.0F);
        assertEquals("最终转换结果: spore:infected_zombie", info.get(info.size() - 1));
    }

    @Test
    void immediateCleanupAndTimeUntilNextCleanup() {
        teams.addTraSystemType("srp_rest", TeamManager.TraSystemType.SPAWN_LIMIT);
        TraSystemManager.getInstance().setSpawnLimit("srp_rest", 1);
        world.spawn("srp_rest:parasite_rupter");
        world.spawn("srp_rest:parasite_rupter");
        // With a limit of 1 and two rupters spawned, an immediate cleanup leaves one in the
        // real-time count.
        GlobalTickManager.triggerImmediateCleanup();
        assertEquals(1, TraSystemManager.getInstance().getRealTimeEntityCount(world.level, "srp_rest"));
        teams.clearTraSystemTypes("srp_rest");

        // The tick counter is static and keeps its value across tests, so it is read first and the
        // expectation is built from it.
        int before = GlobalTickManager.getTickCounter();
        for (int i = 0; i < 50; i++) {
            GlobalTickManager.onServerTick(new TickEvent.ServerTickEvent(TickEvent.Phase.START, world.server));
            GlobalTickManager.onServerTick(new TickEvent.ServerTickEvent(TickEvent.Phase.END, world.server));
        }
        // The formula expects the counter to move by 50 over these 100 events; with before at 0 it
        // is 150 / 20, which integer division makes 7.
        assertEquals((200 - before - 50) / 20, GlobalTickManager.getTimeUntilNextCleanup());
    }

    @Test
    void commandSpawnCheckFollowsTheLimit() {
        teams.addTraSystemType("the_flesh_that_hates", TeamManager.TraSystemType.SPAWN_LIMIT);
        TraSystemManager.getInstance().setSpawnLimit("the_flesh_that_hates", 1);
        LivingEntity flesh = world.spawn("the_flesh_that_hates:flesh_brute");
        String levelName = "minecraft:overworld";
        // TestWorld has no mod listeners, so the spawn left the count below the limit and the
        // check allows the brute.
        assertTrue(ManualSpawnHandler.checkCommandSpawn(world.level, flesh));
        TraSystemManager.getInstance().incrementModEntityCount(levelName, "the_flesh_that_hates");
        // Raising the count by hand to the limit of 1 makes the check refuse the same brute.
        assertFalse(ManualSpawnHandler.checkCommandSpawn(world.level, flesh));
        // The minecraft mod has no SPAWN_LIMIT, so a zombie still passes.
        assertTrue(ManualSpawnHandler.checkCommandSpawn(world.level, world.spawn("minecraft:zombie")));
        TraSystemManager.getInstance().decrementModEntityCount(levelName, "the_flesh_that_hates");
        teams.clearTraSystemTypes("the_flesh_that_hates");
    }

    @Test
    void teamManagerSkillAndDataHelpers() {
        teams.addSuperCreatureType("minecraft", TeamManager.SuperCreatureType.MIN_HURT);
        LivingEntity zombie = world.spawn("minecraft:zombie");
        zombie.m_21153_(12.0F);
        // MIN_HURT turns 10 damage to a zombie at 12 health into 8.
        assertEquals(8.0F, TeamManager.getProtectedDamage(zombie, 10.0F), 0.001F);
        assertTrue(TeamManager.wouldKillWithProtection(zombie, 10.0F));
        assertFalse(TeamManager.wouldKillWithProtection(zombie, 5.0F));

        teams.createTeam("empty");
        teams.createTeam("hive");
        teams.addToTeam("hive", "spore");
        // validateData drops the memberless team and keeps hive along with its reverse-cache entry
        // for spore.
        teams.validateData();
        assertFalse(teams.teamExists("empty"));
        assertEquals(Set.of("hive"), teams.getTeamsForMod("spore"));

        LearnHurtSkill skill = new LearnHurtSkill();
        teams.addSuperCreatureType("minecraft", TeamManager.SuperCreatureType.LEARN_HURT);
        skill.processDamage(zombie, "player_hand", 2.0F, 12.0F, 10.0F, false);
        assertEquals(1, skill.getAdaptationCount(zombie, "player_hand"));
        CompoundTag saved = new CompoundTag();
        // The counts go into saved and come back out on a second zombie.
        SkillManager.getInstance().saveSkillData(zombie, saved);
        LivingEntity copy = world.spawn("minecraft:zombie");
        SkillManager.getInstance().loadSkillData(copy, saved);
        assertEquals(1, skill.getAdaptationCount(copy, "player_hand"));
        skill.resetAdaptation(zombie, "player_hand");
        assertEquals(0, skill.getAdaptationCount(zombie, "player_hand"));
    }
}
