/*
 * Checks the per-mod spawn limit in TraSystemManager. A limit only takes effect once TeamManager
 * lists SPAWN_LIMIT for the mod, and a spawn is allowed while the per-level count is below that
 * limit. A forced cleanup removes the lowest-health entities down to the limit. tearDown undoes
 * the type, limit and count that each test sets on the two getInstance managers.
 */
package ixbenor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import ixbenor.managers.TeamManager;
import ixbenor.managers.TraSystemManager;

import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Spawn limits: the limit itself, the counts, and the cleanup order. */
class TraSystemManagerTest {
    private static final String MOD = "srp_rest";
    private static final String LEVEL = "minecraft:overworld";
    @TempDir
    Path dir;
    TraSystemManager tra = TraSystemManager.getInstance();

    @AfterEach
    void tearDown() {
        TeamManager.getInstance().clearTraSystemTypes(MOD);
        tra.removeSpawnLimit(MOD);
        // getDebugInfo reports "count/limit" per mod, so decrementing until the text starts with
        // "0/" drains the count; a mod with no entry defaults to "0/" and the loop does not run.
        while (!tra.getDebugInfo(LEVEL).getOrDefault(MOD, "0/").startsWith("0/")) {
            tra.decrementModEntityCount(LEVEL, MOD);
        }
    }

    @Test
    void limitsAndCountsDecideSpawns() {
        TestWorld world = new TestWorld(dir);
        LivingEntity rupter = world.spawn("srp_rest:parasite_rupter");
        tra.setSpawnLimit(MOD, 2);
        assertTrue(tra.canSpawnEntity(rupter, LEVEL), "a limit without the SPAWN_LIMIT type does nothing");
        TeamManager.getInstance().addTraSystemType(MOD, TeamManager.TraSystemType.SPAWN_LIMIT);
        tra.setSpawnLimit(MOD, 0);
        assertEquals(2, tra.getSpawnLimit(MOD), "a limit of 0 is ignored");
        // With a limit of 2, a count of 1 still allows the spawn and a count of 2 blocks it, so a
        // spawn needs the count to be below the limit.
        tra.incrementModEntityCount(LEVEL, MOD);
        assertTrue(tra.canSpawnEntity(rupter, LEVEL));
        tra.incrementModEntityCount(LEVEL, MOD);
        assertFalse(tra.canSpawnEntity(rupter, LEVEL));
        // A minecraft: player is outside the srp_rest limit, so it may spawn even while that mod
        // is full.
        assertTrue(tra.canSpawnEntity(world.spawn("minecraft:player"), LEVEL));
        assertEquals("2/2", tra.getDebugInfo(LEVEL).get(MOD));
        for (int i = 0; i < 3; i++) {
            tra.decrementModEntityCount(LEVEL, MOD);
        }
        assertEquals("0/2", tra.getDebugInfo(LEVEL).get(MOD), "counts stop at 0");
    }

    @Test
    void cleanupRemovesTheLowestHealthFirst() {
        TestWorld world = new TestWorld(dir);
        TeamManager.getInstance().addTraSystemType(MOD, TeamManager.TraSystemType.SPAWN_LIMIT);
        tra.setSpawnLimit(MOD, 2);
        LivingEntity[] rupters = new LivingEntity[4];
        // By health the order is 5 (index 1), 10 (index 3), 20 (index 0), 25 (index 2); four
        // rupters against a limit of 2 means the two weakest, indexes 1 and 3, are removed.
        float[] health = {20.0F, 5.0F, 25.0F, 10.0F};
        for (int i = 0; i < rupters.length; i++) {
            rupters[i] = world.spawn("srp_rest:parasite_rupter");
            rupters[i].m_21153_(health[i]);
        }
        tra.forceCleanupExcessEntities(world.level, MOD);
        assertTrue(rupters[1].isRemoved());
        assertTrue(rupters[3].isRemoved());
        assertFalse(rupters[0].isRemoved());
        assertFalse(rupters[2].isRemoved());
        assertEquals(2, tra.getRealTimeEntityCount(world.level, MOD));
    }
}
