/*
 * Drives the mod end to end through text commands: each test starts a StandinServer in its own
 * temporary directory, sends console commands and checks the reply lines, the log or the files
 * written under that directory. run pairs a command with a fragment of the reply it waits for, and
 * the line it returns is often checked further; summon returns an id that later commands use as a
 * target or attacker. Tests started through launch with ixbenor.MixinScenarios wait for the Done!
 * line and then run fixed scenario commands whose whole one-line result is compared.
 */
package ixbenor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test a job (JOBS.md 1-31), each through the stand-in server's console with the mixins applied. */
class ConsoleJobsTest {
    /**
     * JUnit gives each test method a new empty directory here; the config/ and world/ files the
     * server writes land under it, which is why file checks resolve against dir.
     */
    @TempDir
    Path dir;

    @Test
    void modStartsWithMixinsSubscribersConfigAndCommands() throws IOException {
        try (StandinServer server = StandinServer.start(dir)) {
            server.run("listTeams", "There are no teams");
            String log = server.output();
            assertTrue(log.contains("Mixing LivingEntityMixin from ixbenor.mixins.json into net.minecraft.world.entity.LivingEntity"));
            assertTrue(log.contains("Registered ixbenor.events.EntitySpawnEventHandler on the FORGE bus"));
            // No class whose name starts with ixbenor.Event. may show up as a registered
            // subscriber.
            assertFalse(log.contains("Registered ixbenor.Event."), "older copies stay off the bus");
            // Counts occurrences of the load message: split with limit -1 keeps trailing empty
            // pieces, so a log holding the marker once, even at its very end, splits into two
            // pieces and gives 1.
            assertEquals(1, log.split("InfTeam 配置加载完成", -1).length - 1);
            // Common setup must be logged before command registration.
            assertTrue(log.indexOf("InfTeam common setup complete.") < log.indexOf("InfTeam commands registered."));
        }
        // Both config files exist after a first start with none present; the server is already
        // closed here, so these checks see what startup wrote.
        assertTrue(Files.exists(dir.resolve("config/ixbenor_super_creature.toml")));
        assertTrue(Files.exists(dir.resolve("config/ixbenor_super_exchange.json")));
    }

    @Test
    void buildTeamCreatesTheScoreboardTeamOnce() throws IOException {
        try (StandinServer server = StandinServer.start(dir)) {
            server.run("buildTeam infected", "Created team infected");
            // A second buildTeam with the same name is refused rather than replacing the team.
            server.run("buildTeam infected", "Team infected already exists");
            // The scoreboard team carries the team name with an ixbenor_ prefix.
            server.run("team list", "[ixbenor_infected]");
        }
    }

    @Test
    void addToTeamAddsModAndItsEntitiesAndRefusesErrors() throws IOException {
        try (StandinServer server = StandinServer.start(dir)) {
            // The entity is summoned before its mod joins any team; the final check shows it is
            // still put on the scoreboard team once the mod is added.
            String spore = server.summon("spore:infected_zombie");
            // Adding to a team that does not exist yet fails, and so does adding the same mod a
            // second time below.
            server.run("addToTeam infected spore", "Operation failed");
            server.run("buildTeam infected", "Created team infected");
            server.run("addToTeam infected spore", "Added spore to team infected");
            server.run("addToTeam infected spore", "Operation failed");
            assertTrue(server.run("team list ixbenor_infected", "Team [ixbenor_infected]").contains(spore));
        }
    }

    @Test
    void removeFromTeamEndsTheAllianceAndNamesWhatIsMissing() throws IOException {
        try (StandinServer server = StandinServer.start(dir)) {
            server.run("buildTeam infected", "Created team infected");
            server.run("addToTeam infected spore", "Added spore");
            server.run("addToTeam infected minecraft", "Added minecraft");
            String spore = server.summon("spore:infected_zombie");
            String zombie = server.summon("minecraft:zombie");
            // While both mods share the team, the spore entity cannot hurt the vanilla zombie;
            // after minecraft is removed the same command applies the damage.
            server.run("damage " + zombie + " 5 by " + spore, "Unable to damage");
            // Removal names which part is missing: an unknown team, or a mod that is not in an
            // existing team.
            server.run("removeFromTeam nosuch spore", "Team nosuch does not exist");
            server.run("removeFromTeam infected srp_rest", "srp_rest is not in team infected");
            server.run("removeFromTeam infected minecraft", "Removed minecraft from team infected");
            server.run("damage " + zombie + " 5 by " + spore, "Applied 5.0 damage");
        }
    }

    @Test
    void removeTeamRemovesItsScoreboardTeam() throws IOException {
        try (StandinServer server = StandinServer.start(dir)) {
            server.run("buildTeam infected", "Created team infected");
            server.run("addToTeam infected spore", "Added spore");
            server.summon("spore:infected_zombie");
            // Killed members stay on the scoreboard team until the team goes.
            server.run("kill " + server.summon("spore:infected_zombie"), "Killed");
            server.run("kill " + server.summon("spore:infected_zombie"), "Killed");
            // Dropping the mod team also deletes its ixbenor_ scoreboard team, so the vanilla team
            // list is empty again.
            server.run("removeTeam infected", "Removed team infected");
            server.run("team list", "There are no teams");
            server.run("removeTeam infected", "Team infected does not exist");
        }
    }

    @Test
    void listTeamsShowsCountAndMembers() throws IOException {
        try (StandinServer server = StandinServer.start(dir)) {
            server.run("listTeams", "There are no teams");
            server.run("buildTeam infected", "Created team infected");
            server.run("addToTeam infected spore", "Added spore");
            // listTeams replies with the count first and prints one line per team after it, which
            // await then waits for.
            server.run("listTeams", "Teams: 1");
            server.await("Team infected: spore");
        }
    }

    @Test
    void hurtSameIdGlobalThenPerMod() throws IOException {
        try (StandinServer server = StandinServer.start(dir)) {
            String first = server.summon("spore:infected_zombie");
            String second = server.summon("spore:infected_zombie");
            String third = server.summon("spore:infected_zombie");
            // Same-mod damage is off by default, so one spore entity cannot hurt another.
            server.run("damage " + second + " 5 by " + first, "Unable to damage");
            server.run("hurtSameID true", "Global same-mod damage:");
            server.run("damage " + second + " 5 by " + first, "Applied 5.0 damage");
            // A per-mod false overrides the global true for spore, so the next attack between two
            // spore entities is refused again.
            server.run("hurtSameID spore false", "Same-mod damage for spore set to false");
            server.run("damage " + third + " 5 by " + first, "Unable to damage");
        }
    }

    @Test
    void teamAndAbilityCommandsNeedAnOperator() throws IOException {
        try (StandinServer server = StandinServer.launch(dir, "ixbenor.MixinScenarios", "Done!")) {
            // Each privileged command must look unknown to a non-operator; the command is passed
            // as the assertion message to show which one failed.
            for (String command : new String[] {"buildTeam infected", "hurtSameID true", "superCreature add minhurt minecraft"}) {
                assertTrue(server.run("nonop " + command, "Non-operator:").contains("Unknown or incomplete command"), command);
            }
            // listTeams needs no operator level, so its normal reply comes back.
            server.run("nonop listTeams", "Non-operator: There are no teams");
        }
    }

    @Test
    void superCreatureAddRemoveClearAndUnknownType() throws IOException {
        try (StandinServer server = StandinServer.start(dir)) {
            // An unknown ability name is reported and adds nothing.
            server.run("superCreature add bogus minecraft", "Unknown ability type: bogus");
            server.run("superCreature add minhurt minecraft", "Added ability Min Hurt to minecraft");
            // A 100 damage hit on a 20 health zombie is capped at 20 / 5 = 4, as 20 is above the
            // default threshold of 15 and minKillsHighHealth defaults to 5, leaving 16.0.
            assertTrue(server.run("damage " + server.summon("minecraft:zombie") + " 100", "Applied").endsWith("health 16.0/20.0"));
            server.run("superCreature remove minhurt minecraft", "Removed ability Min Hurt from minecraft");
            server.run("superCreature add truehurt minecraft", "Added ability True Hurt");
            server.run("superCreature clear minecraft", "Cleared all abilities of minecraft");
            // After clear no ability of minecraft is left, including the truehurt added just
            // before.
            server.run("checkSuperCreature minecraft", "minecraft has no abilities");
        }
    }

    @Test
    void superCreatureGlobalFalseTurnsAbilitiesOff() throws IOException {
        try (StandinServer server = StandinServer.start(dir)) {
            server.run("superCreature add minhurt minecraft", "Added ability");
            // With the global switch off the minhurt ability stays added but has no effect, so the
            // 100 damage hit takes the zombie to 0.
            server.run("superCreatureGlobal false", "Super creature abilities:");
            assertTrue(server.run("damage " + server.summon("minecraft:zombie") + " 100", "Applied").endsWith("health 0.0/20.0"));
        }
    }

    @Test
    void checkSuperCreatureListsDisplayNames() throws IOException {
        try (StandinServer server = StandinServer.start(dir)) {
            server.run("superCreature add learnhurt spore", "Added ability");
            // The reply lists the display name Learn Hurt, not the typed key learnhurt.
            String line = server.run("checkSuperCreature spore", "Abilities of spore:");
            assertEquals("Abilities of spore: Learn Hurt", line);
        }
    }

    @Test
    void infteamdebugShowsAdaptationAndReloadsTheExchangeConfig() throws IOException {
        // The exchange JSON is rewritten while the server runs to check that the reload command
        // picks up the change.
        Path exchange = dir.resolve("config/ixbenor_super_exchange.json");
        try (StandinServer server = StandinServer.start(dir)) {
            server.run("superCreature add learnhurt minecraft", "Added ability");
            String cow = server.summon("minecraft:cow");
            // A new cow has no adaptation data until it is hit.
            server.run("infteamdebug adaptation " + cow, "Adaptation counts of cow:");
            server.await("No adaptation data");
            server.run("damage " + cow + " 1", "Applied");
            server.run("infteamdebug adaptation " + cow, "Adaptation counts of cow:");
            // One damage command already counts two adaptations against the default maximum of 5.
            server.await("damage_type:generic: 2/5");

            server.run("superCreature add superExchange spore", "Added ability");
            String text = Files.readString(exchange, StandardCharsets.UTF_8);
            // The replace only changes the file if the defaults were written with this exact
            // empty-map text; it gives spore a defaultEntity.
            Files.writeString(exchange, text.replace("\"modSpecificConfigs\": {}",
                    "\"modSpecificConfigs\": {\"spore\": {\"defaultEntity\": \"spore:spore_brute\"}}"), StandardCharsets.UTF_8);
            server.run("infteamdebug reload", "Super exchange config reloaded");
            String spore = server.summon("spore:infected_zombie");
            // iron_golem contains none of the default categories, so the replacement expected in
            // the entity list is the configured defaultEntity spore:spore_brute.
            server.run("damage " + server.summon("minecraft:iron_golem") + " 1000 by " + spore, "Applied");
            server.run("entities", "spore:spore_brute");
        }
    }

    @Test
    void traSystemAddRemoveCheckAndErrors() throws IOException {
        try (StandinServer server = StandinServer.start(dir)) {
            server.run("TraSystem add bogus spore 3", "Unknown TraSystem type: bogus");
            // A limit of 0 is rejected before anything is stored, so the check below still finds
            // no limit.
            server.run("TraSystem add spawn_limit spore 0", "The limit must be greater than 0");
            // Messages name the type in upper case whatever case was typed.
            server.run("TraSystem check spawn_limit spore", "spore does not have TraSystem type SPAWN_LIMIT");
            server.run("TraSystem add spawn_limit spore 3", "Spawn limit of spore set to 3");
            // A limit set while no spore entity exists starts at a count of 0.
            server.run("TraSystem check spawn_limit spore", "Spawn count of spore: 0/3");
            server.run("TraSystem remove spawn_limit spore", "Removed TraSystem type SPAWN_LIMIT from spore");
            server.run("TraSystem check spawn_limit spore", "spore does not have TraSystem type SPAWN_LIMIT");
        }
    }

    @Test
    void spawnLimitInfoCleanupAndCleanupAll() throws IOException {
        try (StandinServer server = StandinServer.start(dir)) {
            server.run("TraSystem spawnLimit info srp_rest", "srp_rest has no spawn limit");
            server.run("TraSystem spawnLimit add spawn_limit srp_rest 10", "Spawn limit of srp_rest set to 10");
            for (int i = 0; i < 4; i++) {
                server.summon("srp_rest:parasite_rupter");
            }
            // Lowering the limit under the current count of 4 removes nothing by itself; info
            // shows 4/2 until cleanup runs.
            server.run("TraSystem spawnLimit add spawn_limit srp_rest 2", "set to 2");
            server.run("TraSystem spawnLimit info srp_rest", "Spawn count of srp_rest: 4/2");
            // cleanup brings the count down to the limit, and cleanupAll then reports one mod, as
            // only srp_rest has a limit here.
            server.run("TraSystem spawnLimit cleanup srp_rest", "Removed excess entities of srp_rest");
            server.run("TraSystem spawnLimit info srp_rest", "Spawn count of srp_rest: 2/2");
            server.run("TraSystem spawnLimit cleanupAll", "Cleanup complete for 1 mods");
        }
    }

    @Test
    void tabCompletesModIdsAbilityTypesAndTraSystemTypes() throws IOException {
        try (StandinServer server = StandinServer.start(dir)) {
            // A trailing tab asks for completions; exactly spore and srp_rest are offered for the
            // prefix s, in that order.
            assertEquals("Completions: spore, srp_rest", server.run("addToTeam infected s\t", "Completions:"));
            assertTrue(server.run("superCreature add \t", "Completions:").contains("learnhurt"));
            assertTrue(server.run("TraSystem add \t", "Completions:").contains("spawn_limit"));
        }
    }

    @Test
    void teammatesDoNoDamageByHandOrByProjectile() throws IOException {
        try (StandinServer server = StandinServer.start(dir)) {
            server.run("buildTeam infected", "Created team");
            server.run("addToTeam infected spore", "Added");
            server.run("addToTeam infected the_flesh_that_hates", "Added");
            server.run("addToTeam infected minecraft", "Added");
            String spore = server.summon("spore:infected_zombie");
            String flesh = server.summon("the_flesh_that_hates:flesh_crawler");
            String arrow = server.summon("minecraft:arrow");
            // Two different mods on the same team cannot hurt each other.
            server.run("damage " + flesh + " 5 by " + spore, "Unable to damage");
            // Players are on no scoreboard team, so only the mod team check stops the player's arrow.
            server.run("damage " + spore + " 5 by " + arrow + " from " + server.summon("minecraft:player"), "Unable to damage");
            // srp_rest is not on the team, so its rupter can still hurt the spore entity.
            server.run("damage " + spore + " 5 by " + server.summon("srp_rest:parasite_rupter"), "Applied 5.0 damage");
        }
    }

    @Test
    void mobsDoNotTargetTeammates() throws IOException {
        try (StandinServer server = StandinServer.launch(dir, "ixbenor.MixinScenarios", "Done!")) {
            // The whole scenario line is compared, so any change to its wording or field order
            // fails the test.
            assertEquals("Scenario target: before=true canUse=false after=false", server.run("scenario target", "Scenario target"));
        }
    }

    @Test
    void joiningEntitiesJoinTheirModsScoreboardTeam() throws IOException {
        try (StandinServer server = StandinServer.start(dir)) {
            server.run("buildTeam infected", "Created team");
            server.run("addToTeam infected spore", "Added");
            String spore = server.summon("spore:infected_zombie");
            String zombie = server.summon("minecraft:zombie");
            // Only entities of mods on the team join the scoreboard team on spawn; the zombie
            // stays out as minecraft was never added.
            String members = server.run("team list ixbenor_infected", "Team [ixbenor_infected]");
            assertTrue(members.contains(spore));
            assertFalse(members.contains(zombie));
        }
    }

    @Test
    void minHurtCapsOneHitByConfiguredKills() throws IOException {
        try (StandinServer server = StandinServer.start(dir)) {
            server.run("superCreature add minhurt minecraft", "Added");
            assertTrue(server.run("damage " + server.summon("minecraft:zombie") + " 100", "Applied").endsWith("health 16.0/20.0"));
            // A cow has 10 health, at or below the threshold of 15, so minKillsLowHealth of 3
            // applies: the cap is 10 / 3, leaving 6.666667.
            assertTrue(server.run("damage " + server.summon("minecraft:cow") + " 100", "Applied").endsWith("health 6.666667/10.0"));
        }
    }

    @Test
    void trueHurtAddsTrueDamageToAttacks() throws IOException {
        try (StandinServer server = StandinServer.start(dir)) {
            server.run("superCreature add truehurt minecraft", "Added");
            server.run("superCreature add truehurt spore", "Added");
            server.summon("minecraft:zombie");
            String cow = server.summon("minecraft:cow");
            // After one tick the cow is expected at 6.0 of 10, so the zombie's attack in that tick
            // must land with the true damage added.
            server.run("tick 1", "Ran 1 tick");
            assertEquals(6.0F, server.health(cow), 0.001F);
            String sporeTarget = server.summon("minecraft:cow");
            // A 1 damage hit from a truehurt spore entity leaves the cow at 7.0, three below its
            // 10.
            server.run("damage " + sporeTarget + " 1 by " + server.summon("spore:infected_zombie"), "Applied");
            assertEquals(7.0F, server.health(sporeTarget), 0.001F);
        }
    }

    @Test
    void learnHurtCountsHitsUntilImmune() throws IOException {
        try (StandinServer server = StandinServer.start(dir)) {
            server.run("superCreature add learnhurt minecraft", "Added");
            String cow = server.summon("minecraft:cow");
            // The first hit of 1 removes 0.9, a cut matching the default reduction rate of 0.1.
            assertTrue(server.run("damage " + cow + " 1", "Applied").endsWith("health 9.1/10.0"));
            // Eleven ticks let the cow's hurt cooldown pass, so the next damage command is not
            // blocked for timing.
            server.run("tick 11", "Ran");
            // The second hit removes only 0.56, from 9.1 to 8.54, as adaptations build up.
            assertTrue(server.run("damage " + cow + " 1", "Applied").endsWith("health 8.54/10.0"));
            server.run("tick 11", "Ran");
            // The third hit is refused outright, and the count shows the default maximum of 5
            // reached.
            server.run("damage " + cow + " 1", "Unable to damage");
            server.run("infteamdebug adaptation " + cow, "Adaptation counts");
            server.await("damage_type:generic: 5/5");
            // Removing learnhurt from minecraft does not lift the immunity this cow already
            // learned, so its health stays at 8.54.
            server.run("superCreature remove learnhurt minecraft", "Removed");
            server.run("tick 11", "Ran");
            assertTrue(server.run("damage " + cow + " 1", "Unable to damage").endsWith("health 8.54/10.0"));
        }
    }

    @Test
    void noSetHealthRefusesReductionsForNonPlayers() throws IOException {
        try (StandinServer server = StandinServer.launch(dir, "ixbenor.MixinScenarios", "Done!")) {
            // The scenario line must match exactly, naming the values seen for a mob, a player and
            // a hurt entity.
            assertEquals("Scenario sethealth: mob=20.0 player=5.0 hurt=15.0", server.run("scenario sethealth", "Scenario sethealth"));
        }
    }

    @Test
    void noSummonRefusesEverySetHealth() throws IOException {
        try (StandinServer server = StandinServer.start(dir)) {
            server.run("superCreature add noSummon spore", "Added");
            // The damage is reported as applied, yet with noSummon the spore entity keeps 30.0 of
            // 30.0, as its health is never lowered.
            assertTrue(server.run("damage " + server.summon("spore:infected_zombie") + " 5", "Applied").endsWith("health 30.0/30.0"));
        }
    }

    @Test
    void noModBuffRefusesEffectsOfOtherNamespaces() throws IOException {
        try (StandinServer server = StandinServer.start(dir)) {
            server.run("superCreature add noModBuff spore", "Added");
            String spore = server.summon("spore:infected_zombie");
            // The spore effect is refused on the spore entity while the vanilla speed effect still
            // goes through.
            server.run("effect give " + spore + " spore:mycelium", "Unable to apply this effect");
            server.run("effect give " + spore + " minecraft:speed", "Applied effect minecraft:speed");
        }
    }

    @Test
    void superExchangeReplacesTheKilledByTheKillersMod() throws IOException {
        try (StandinServer server = StandinServer.start(dir)) {
            server.run("superCreature add superExchange spore", "Added");
            String spore = server.summon("spore:spore_brute");
            String zombie = server.summon("minecraft:zombie");
            // The 100 damage kill lets the killer's mod replace the zombie; zombie is a default
            // category, so the replacement is a spore entity whose path contains it.
            server.run("damage " + zombie + " 100 by " + spore, "Applied");
            // send does not wait for a reply; the awaits below read the entity list lines in turn.
            server.send("entities");
            server.await("spore:infected_zombie");
            // The count line must start with 2: the killer and its replacement, with the killed
            // zombie gone.
            assertTrue(server.await(" entities").startsWith("2 "));
        }
    }

    @Test
    void spawnLimitTakesThreeThatStayWhenHitAndRefusesTheFourth() throws IOException {
        try (StandinServer server = StandinServer.start(dir)) {
            server.run("TraSystem add spawn_limit spore 3", "set to 3");
            for (int i = 0; i < 3; i++) {
                // Each member is hit once to show that damaged members stay alive and counted.
                server.run("damage " + server.summon("spore:infected_zombie") + " 1", "Applied");
            }
            // A fourth spore entity, of another kind, is refused at the limit of 3.
            server.run("summon spore:infected_spider", "Unable to summon entity");
            server.run("TraSystem check spawn_limit spore", "Spawn count of spore: 3/3");
            server.send("entities");
            assertTrue(server.await(" entities").startsWith("3 "));
        }
    }

    @Test
    void periodicCleanupRemovesLowestHealthFirst() throws IOException {
        try (StandinServer server = StandinServer.start(dir)) {
            server.run("TraSystem spawnLimit add spawn_limit srp_rest 10", "set to 10");
            String[] rupters = new String[5];
            for (int i = 0; i < 5; i++) {
                rupters[i] = server.summon("srp_rest:parasite_rupter");
                // The first two rupters stay unhurt; the third to fifth take 2, 3 and 4 damage, so
                // they hold the lowest health.
                if (i > 1) {
                    server.run("damage " + rupters[i] + " " + i, "Applied");
                }
            }
            server.run("TraSystem spawnLimit add spawn_limit srp_rest 2", "set to 2");
            // After 199 ticks the periodic cleanup has not run and the count is still 5 over a
            // limit of 2.
            server.run("tick 199", "Ran");
            server.run("TraSystem check spawn_limit srp_rest", "Spawn count of srp_rest: 5/2");
            // The 200th tick runs the cleanup, which removes the three damaged rupters and keeps
            // the two at full health.
            server.run("tick 1", "Ran");
            server.run("TraSystem check spawn_limit srp_rest", "Spawn count of srp_rest: 2/2");
            server.send("entities");
            // await must find both unhurt rupters in the entity list, so both were kept; their
            // lines show 25.0/25.0.
            String rest = server.await(rupters[0]) + server.await(rupters[1]);
            assertTrue(rest.contains("25.0/25.0"));
        }
    }

    @Test
    void placementPastTheLimitIsCancelled() throws IOException {
        try (StandinServer server = StandinServer.launch(dir, "ixbenor.MixinScenarios", "Done!")) {
            assertEquals("Scenario place: belowLimit=false atLimit=true", server.run("scenario place", "Scenario place"));
        }
    }

    @Test
    void teamDataSurvivesStopSaveAllAndAutosave() throws IOException {
        // Team data is saved to this file inside the world folder.
        Path data = dir.resolve("world/ixbenor_data/ixbenor_data.dat");
        try (StandinServer server = StandinServer.start(dir)) {
            server.run("buildTeam infected", "Created team");
            server.run("addToTeam infected spore", "Added");
            server.run("superCreature add truehurt spore", "Added");
            server.run("save-all", "Saved the game");
            assertTrue(Files.exists(data));
            // Deleting the file after save-all shows that only the autosave can bring it back.
            Files.delete(data);
            // Nothing is written during the first 5999 ticks; the 6000th tick autosaves.
            server.run("tick 5999", "Ran");
            assertFalse(Files.exists(data));
            server.run("tick 1", "Ran");
            assertTrue(Files.exists(data));
        }
        // A second start on the same directory reads the saved team and ability back.
        try (StandinServer server = StandinServer.start(dir)) {
            server.run("listTeams", "Team infected: spore");
            server.run("checkSuperCreature spore", "Abilities of spore: True Hurt");
        }
    }

    @Test
    void configValuesComeFromTheTomlAndAnEditReloads() throws IOException {
        Path config = dir.resolve("config/ixbenor_super_creature.toml");
        Files.createDirectories(config.getParent());
        // Only minKillsLowHealth is given; the other keys take their defaults.
        Files.writeString(config, "[minHurt]\nminKillsLowHealth = 2\n");
        try (StandinServer server = StandinServer.start(dir)) {
            server.run("superCreature add minhurt minecraft", "Added");
            // A 10 health cow with 2 kills is capped at 10 / 2 = 5 per hit, leaving 5.0.
            assertTrue(server.run("damage " + server.summon("minecraft:cow") + " 100", "Applied").endsWith("health 5.0/10.0"));
            // Editing the file while the server runs triggers a reload, awaited through its log
            // line before the next hit.
            Files.writeString(config, Files.readString(config).replace("minKillsLowHealth = 2", "minKillsLowHealth = 4"));
            server.await("InfTeam 配置重新加载完成");
            // With 4 kills the cap is 10 / 4 = 2.5, leaving 7.5.
            assertTrue(server.run("damage " + server.summon("minecraft:cow") + " 100", "Applied").endsWith("health 7.5/10.0"));
        }
    }

    @Test
    void leavingEntitiesLoseTheirAdaptationColour() throws IOException {
        try (StandinServer server = StandinServer.launch(dir, "ixbenor.MixinScenarios", "Done!")) {
            assertEquals("Scenario colour: coloured=true afterLeave=true", server.run("scenario colour", "Scenario colour"));
        }
    }

    @Test
    void renderSetsTheCurrentRenderingEntityOnlyDuringTheCall() throws IOException {
        try (StandinServer server = StandinServer.launch(dir, "ixbenor.MixinScenarios", "Done!")) {
            // The scenario samples the current rendering entity both inside and after the render
            // call.
            assertEquals("Scenario render: during=true after=true", server.run("scenario render", "Scenario render"));
        }
    }
}
