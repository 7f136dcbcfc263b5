/*
 * Unit tests for LearnHurtSkill against a TestWorld in a temporary directory, with LEARN_HURT
 * given to the minecraft mod before each test so a fresh cow is eligible. Each test calls
 * processDamage directly, mostly with one zombie source key, and reads back the returned damage,
 * the per-source adaptation count and the shared SkillManager and colour state.
 */
package ixbenor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import ixbenor.managers.AdaptationColorManager;
import ixbenor.managers.SkillManager;
import ixbenor.managers.TeamManager;
import ixbenor.skills.LearnHurtSkill;

import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** LearnHurt: the reduction per adaptation, the extra cut above 50, immunity at the maximum, the set-health path. */
class LearnHurtSkillTest {
    @TempDir
    Path dir;
    TestWorld world;
    LearnHurtSkill skill = new LearnHurtSkill();
    LivingEntity cow;

    @BeforeEach
    void setUp() {
        world = new TestWorld(dir);
        TeamManager.getInstance().addSuperCreatureType("minecraft", TeamManager.SuperCreatureType.LEARN_HURT);
        cow = world.spawn("minecraft:cow");
    }

    private float hit(float amount) {
        // Passes 10 and 10 minus the amount as the two health values and false as the last flag;
        // the count before the call sets the cut, so the first hit comes back whole.
        return skill.processDamage(cow, "entity:minecraft:zombie", amount, 10.0F, 10.0F - amount, false);
    }

    @Test
    void eachAdaptationTakesTenPercentOffLaterHits() {
        assertEquals(10.0F, hit(10.0F), 0.001F);
        assertEquals(9.0F, hit(10.0F), 0.001F);
        assertEquals(8.0F, hit(10.0F), 0.001F);
        assertEquals(3, skill.getAdaptationCount(cow, "entity:minecraft:zombie"));
        assertEquals(0, skill.getAdaptationCount(cow, "player_hand"), "sources are learned apart");
    }

    @Test
    void hitsAboveFiftyLoseAnotherThirtyPercent() {
        // First hit, no adaptation: 100 less 30 percent is 70. After a filler hit the count is 2,
        // so 100 × 0.8 × 0.7 = 56; then with 3, 50 × 0.7 = 35.
        assertEquals(70.0F, hit(100.0F), 0.001F);
        hit(1.0F);
        assertEquals(56.0F, hit(100.0F), 0.001F);
        assertEquals(35.0F, hit(50.0F), 0.001F, "exactly 50 gets no extra cut");
    }

    @Test
    void theMaximumMakesTheSourceHarmlessAndPurple() {
        for (int i = 0; i < 5; i++) {
            hit(1.0F);
        }
        // Once five hits reach the default maximum the source does no damage, and the count does
        // not pass 5.
        assertEquals(0.0F, hit(10.0F));
        assertEquals(5, skill.getAdaptationCount(cow, "entity:minecraft:zombie"));
        assertTrue(SkillManager.getInstance().isFullyAdaptedToDamage(cow, "entity:minecraft:zombie"));
        assertEquals(0.0F, SkillManager.getInstance().handleDamage(cow, "entity:minecraft:zombie", 10.0F, 10.0F, 0.0F, false));
        assertEquals(0.8F, AdaptationColorManager.getInstance().getColorMultiplier(cow)[0], 0.001F);
    }

    @Test
    void setHealthPathLearnsOnlyFromARealDrop() {
        // With the last flag true, learning follows the health values: no drop from 10 to 10
        // teaches nothing, a drop to 9 teaches one, whatever amount is passed.
        skill.processDamage(cow, "sethealth_reduction", 3.0F, 10.0F, 10.0F, true);
        assertEquals(0, skill.getAdaptationCount(cow, "sethealth_reduction"));
        skill.processDamage(cow, "sethealth_reduction", 0.0F, 10.0F, 9.0F, true);
        assertEquals(1, skill.getAdaptationCount(cow, "sethealth_reduction"));
        TeamManager.setSuperCreatureEnabled(false);
        assertFalse(skill.shouldApply(cow));
    }
}
