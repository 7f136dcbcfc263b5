/*
 * Writes SuperExchange configs for the spore mod into a temp game directory, reloads them, and
 * reads the chosen entity from the last debug line. This pins down the order of the conversion
 * steps and how a health tier draws by weight.
 */
package ixbenor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import ixbenor.skills.SuperExchangeSkill;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SuperExchange picks its replacement in a fixed order of steps, and by weight within a health tier. */
class SuperExchangeSkillTest {
    @TempDir
    Path dir;

    /**
     * TestWorld first sets the game directory to dir; the config is then written under it and
     * reloaded before getDebugInfo runs.
     */
    private String pick(String config, String killed, float health) throws IOException {
        new TestWorld(dir);
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/ixbenor_super_exchange.json"), config);
        SuperExchangeSkill.getInstance().reloadConfig();
        List<String> info = SuperExchangeSkill.getInstance().getDebugInfo(killed, "spore", health);
        return info.get(info.size() - 1).substring("最终转换结果: ".length());
    }

    /**
     * The default conversion covers the zombie and spider categories, and body becomes the spore
     * entry.
     */
    private static String sporeConfig(String body) {
        return "{\"defaultConversion\": {\"enabled\": true, \"entityCategories\": [\"zombie\", \"spider\"]},"
                + " \"modSpecificConfigs\": {\"spore\": {" + body + "}}}";
    }

    @Test
    void stepsGoSpecificCoarseCategoryTierDefault() throws IOException {
        String tier = "\"healthTiers\": [{\"name\": \"low\", \"minHealth\": 0, \"maxHealth\": 20,"
                + " \"entities\": [{\"entityId\": \"spore:infected_spider\", \"weight\": 1}]}]";
        String all = "\"specificConversions\": {\"minecraft:zombie\": \"spore:spore_brute\"},"
                + " \"coarseConversions\": {\"zomb\": \"srp_rest:parasite_rupter\"}, " + tier
                + ", \"defaultEntity\": \"the_flesh_that_hates:flesh_brute\"";
        assertEquals("spore:spore_brute", pick(sporeConfig(all), "minecraft:zombie", 20.0F));
        // With the specific key moved to husk, the coarse zomb entry decides for a zombie.
        assertEquals("srp_rest:parasite_rupter", pick(sporeConfig(all.replace("minecraft:zombie", "minecraft:husk")), "minecraft:zombie", 20.0F));
        // With only a tier and a default, a zombie is placed by its category before either of
        // them.
        assertEquals("spore:infected_zombie", pick(sporeConfig(tier + ", \"defaultEntity\": \"spore:spore_brute\""), "minecraft:zombie", 20.0F));
        // A cow matches no category, and at 20 health it is inside the 0 to 20 tier.
        assertEquals("spore:infected_spider", pick(sporeConfig(tier + ", \"defaultEntity\": \"spore:spore_brute\""), "minecraft:cow", 20.0F));
        // At 20.5 the cow is outside the tier, so the default applies.
        assertEquals("spore:spore_brute", pick(sporeConfig(tier + ", \"defaultEntity\": \"spore:spore_brute\""), "minecraft:cow", 20.5F));
        // With an empty body, no step applies.
        assertEquals("无转换", pick(sporeConfig(""), "minecraft:cow", 20.0F));
    }

    @Test
    void aTierDrawsOnlyAmongResolvedEntitiesByWeight() throws IOException {
        String tier = "\"healthTiers\": [{\"name\": \"any\", \"minHealth\": 0, \"maxHealth\": 100, \"entities\": ["
                + "{\"entityId\": \"spore:no_such_thing\", \"weight\": 50},"
                + "{\"entityId\": \"spore:infected_spider\", \"weight\": 0},"
                + "{\"entityId\": \"spore:spore_brute\", \"weight\": 1}]}]";
        // The draw is by weight, so it is repeated; the unresolved id and the weight-0 entity must
        // never be chosen.
        for (int i = 0; i < 20; i++) {
            assertEquals("spore:spore_brute", pick(sporeConfig(tier), "minecraft:cow", 10.0F));
        }
    }
}
