package ixbenor.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Super creature settings, registered by InfTeamMod as the COMMON config
 * ixbenor_super_creature.toml. The values can only be read once the config is loaded.
 */
public class SuperCreatureConfig {

    private static final int DEFAULT_LEARN_HURT_MAX_ADAPTATIONS = 5;
    private static final double DEFAULT_LEARN_HURT_DAMAGE_REDUCTION_RATE = 0.1;

    public static final ForgeConfigSpec SPEC;

    /**
     * MIN_HURT: mobs with max health up to this value use MIN_KILLS_LOW_HEALTH, the others
     * MIN_KILLS_HIGH_HEALTH.
     */
    public static final ForgeConfigSpec.ConfigValue<Double> LOW_HEALTH_THRESHOLD;
    public static final ForgeConfigSpec.ConfigValue<Integer> MIN_KILLS_LOW_HEALTH;
    public static final ForgeConfigSpec.ConfigValue<Integer> MIN_KILLS_HIGH_HEALTH;

    private static final ForgeConfigSpec.IntValue LEARN_HURT_MAX_ADAPTATIONS;
    private static final ForgeConfigSpec.DoubleValue LEARN_HURT_DAMAGE_REDUCTION_RATE;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        builder.comment("MIN_HURT: 一次伤害最多造成 最大生命值 / 最少击杀次数");
        builder.push("minHurt");
        builder.comment("Max health at or below which minKillsLowHealth applies");
        LOW_HEALTH_THRESHOLD = builder.defineInRange("lowHealthThreshold", 15.0, 0.0, Double.MAX_VALUE);
        builder.comment("Hits needed to kill a mob at or below the threshold");
        MIN_KILLS_LOW_HEALTH = builder.defineInRange("minKillsLowHealth", 3, 1, 1000);
        builder.comment("Hits needed to kill a mob above the threshold");
        MIN_KILLS_HIGH_HEALTH = builder.defineInRange("minKillsHighHealth", 5, 1, 1000);
        builder.pop();

        builder.comment("LEARN_HURT: 伤害适应");
        builder.push("learnHurt");
        builder.comment("Adaptations to one damage source before the mob is immune to it");
        LEARN_HURT_MAX_ADAPTATIONS = builder.defineInRange("maxAdaptations",
                DEFAULT_LEARN_HURT_MAX_ADAPTATIONS, 1, 1000);
        builder.comment("Share of the damage removed per adaptation");
        LEARN_HURT_DAMAGE_REDUCTION_RATE = builder.defineInRange("damageReductionRate",
                DEFAULT_LEARN_HURT_DAMAGE_REDUCTION_RATE, 0.0, 1.0);
        builder.pop();

        SPEC = builder.build();
    }

    /**
     * Returns the default 5 while the config is not loaded yet.
     */
    public static int getLearnHurtMaxAdaptations() {
        try {
            return LEARN_HURT_MAX_ADAPTATIONS.get();
        } catch (IllegalStateException e) {
            return DEFAULT_LEARN_HURT_MAX_ADAPTATIONS;
        }
    }

    /**
     * Returns the default 0.1 while the config is not loaded yet.
     */
    public static double getLearnHurtDamageReductionRate() {
        try {
            return LEARN_HURT_DAMAGE_REDUCTION_RATE.get();
        } catch (IllegalStateException e) {
            return DEFAULT_LEARN_HURT_DAMAGE_REDUCTION_RATE;
        }
    }
}
