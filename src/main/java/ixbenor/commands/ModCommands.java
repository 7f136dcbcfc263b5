/*
 * Registers the mod's server commands with a Brigadier dispatcher. The commands cover team
 * membership, per-mod and global hurt-same-ID flags, super creature abilities, TraSystem types
 * with per-mod spawn limits, and debug inspection of entity adaptation data. Each executes block
 * reads its parsed arguments and calls the TeamManager, TraSystemManager or SuperExchangeSkill
 * singletons. It then reports back through the command source, returning 0 when input is rejected
 * and 1 otherwise. Two shared suggestion providers feed mod IDs and TraSystem type names to tab
 * completion. Every root command except listTeams and checkSuperCreature first passes a level-2
 * permission check on the source.
 */
package ixbenor.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import ixbenor.config.SuperCreatureConfig;
import ixbenor.managers.TeamManager;
import ixbenor.managers.TraSystemManager;
import ixbenor.skills.SuperExchangeSkill;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/**
 * Holds only static members; nothing here keeps per-instance state, and all shared state lives in
 * the manager singletons it calls.
 */
public class ModCommands {
    // 命令建议提供器
    private static final SuggestionProvider<CommandSourceStack> MODID_SUGGESTIONS = (context, builder) -> {
        // The prefix match is case-insensitive because both sides are lowercased: typing "Spo"
        // leaves "spo" here, and "spore" passes the startsWith filter below. An empty remainder
        // matches every listed ID.
        String currentInput = builder.getRemaining().toLowerCase();
        
        // 静态建议 - 常见的MOD ID
        Stream<String> staticModIds = Stream.of(
            "minecraft",
            "ixbenor", 
            "spore",
            "the_flesh_that_hates",
            "srp_rest",
            "rootmod",
            "prionmod",
            "dotf",
            "epca",
            "darkness_curse",
            "土豆丝好好吃"
        );
        
        // 动态建议 - 目前为空
        Stream<String> dynamicModIds = Stream.of();
        
        // 异步处理建议，避免阻塞
        return CompletableFuture.supplyAsync(() -> {
            // Filtering and adding to the builder run inside supplyAsync, so the returned future
            // completes with the built suggestions once that task finishes rather than
            // immediately.
            Stream.concat(staticModIds, dynamicModIds)
                .filter(modid -> modid.toLowerCase().startsWith(currentInput))
                .forEach(builder::suggest);
            return builder.build();
        });
    };

    /**
     * Offers each TraSystemType constant name in lowercase when it starts with the lowercased
     * input. The handlers turn the text back with toUpperCase before valueOf, so a suggestion such
     * as spawn_limit resolves to the SPAWN_LIMIT constant.
     */
    private static final SuggestionProvider<CommandSourceStack> TRASYSTEM_TYPE_SUGGESTIONS = (context, builder) -> {
        String currentInput = builder.getRemaining().toLowerCase();
        for (TeamManager.TraSystemType type : TeamManager.TraSystemType.values()) {
            if (type.name().toLowerCase().startsWith(currentInput)) {
                builder.suggest(type.name().toLowerCase());
            }
        }
        return builder.buildFuture();
    };

    /**
     * Single entry point for registration; it runs the four group registrars in a fixed order:
     * teams, super creatures, TraSystem, then debug.
     */
    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        registerTeamCommands(dispatcher);
        registerSuperCreatureCommands(dispatcher);
        registerTraSystemCommands(dispatcher);
        registerDebugCommands(dispatcher);
    }

    private static void registerTeamCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        // buildTeam takes one string argument and succeeds only when createTeam returns true. Any
        // false result is reported as the team already existing, so that message is the only
        // failure text this command can show.
        dispatcher.register(Commands.m_82127_("buildTeam")
            .requires(source -> source.m_6761_(2))
            .then(Commands.m_82129_("teamName", StringArgumentType.string())
                .executes(context -> {
                    String teamName = StringArgumentType.getString(context, "teamName");
                    if (TeamManager.getInstance().createTeam(teamName)) {
                        context.getSource().m_288197_(() -> 
                            Component.m_237110_("message.ixbenor.team_created", teamName), false);
                        return 1;
                    } else {
                        context.getSource().m_81352_(
                            Component.m_237110_("message.ixbenor.team_exists", teamName));
                        return 0;
                    }
                })));

        dispatcher.register(Commands.m_82127_("addToTeam")
            .requires(source -> source.m_6761_(2))
            .then(Commands.m_82129_("teamName", StringArgumentType.string())
                .then(Commands.m_82129_("modid", StringArgumentType.string())
                    .suggests(MODID_SUGGESTIONS)
                    .executes(context -> {
                        String teamName = StringArgumentType.getString(context, "teamName");
                        String modid = StringArgumentType.getString(context, "modid");
                        // Unlike removeFromTeam, a false result from addToTeam is not diagnosed
                        // further and always produces the generic operation_failed message.
                        if (TeamManager.getInstance().addToTeam(teamName, modid)) {
                            context.getSource().m_288197_(() -> 
                                Component.m_237110_("message.ixbenor.mod_added", modid, teamName), false);
                            return 1;
                        } else {
                            context.getSource().m_81352_(
                                Component.m_237115_("message.ixbenor.operation_failed"));
                            return 0;
                        }
                    }))));

        dispatcher.register(Commands.m_82127_("removeFromTeam")
            .requires(source -> source.m_6761_(2))
            .then(Commands.m_82129_("teamName", StringArgumentType.string())
                .then(Commands.m_82129_("modid", StringArgumentType.string())
                    .suggests(MODID_SUGGESTIONS)
                    .executes(context -> {
                        String teamName = StringArgumentType.getString(context, "teamName");
                        String modid = StringArgumentType.getString(context, "modid");
                        TeamManager manager = TeamManager.getInstance();
                        
                        // The cause is worked out only after removal has failed. Team existence is
                        // checked before membership, so when the team is missing the reply is
                        // team_not_found even though the mod is absent too. If both checks pass,
                        // the generic message is sent instead.
                        if (manager.removeFromTeam(teamName, modid)) {
                            context.getSource().m_288197_(() -> 
                                Component.m_237110_("message.ixbenor.mod_removed", modid, teamName), false);
                            return 1;
                        } else {
                            // 更具体的错误信息
                            if (!manager.teamExists(teamName)) {
                                context.getSource().m_81352_(
                                    Component.m_237110_("message.ixbenor.team_not_found", teamName));
                            } else if (!manager.isModInTeam(teamName, modid)) {
                                context.getSource().m_81352_(
                                    Component.m_237110_("message.ixbenor.mod_not_in_team", modid, teamName));
                            } else {
                                context.getSource().m_81352_(
                                    Component.m_237115_("message.ixbenor.operation_failed"));
                            }
                            return 0;
                        }
                    }))));

        dispatcher.register(Commands.m_82127_("removeTeam")
            .requires(source -> source.m_6761_(2))
            .then(Commands.m_82129_("teamName", StringArgumentType.string())
                .executes(context -> {
                    String teamName = StringArgumentType.getString(context, "teamName");
                    // removeTeam only separates a missing team from any other failure; no
                    // membership check applies because the command takes no mod ID.
                    if (TeamManager.getInstance().removeTeam(teamName)) {
                        context.getSource().m_288197_(() -> 
                            Component.m_237110_("message.ixbenor.team_removed", teamName), false);
                        return 1;
                    } else {
                        // 检查团队是否存在
                        if (!TeamManager.getInstance().teamExists(teamName)) {
                            context.getSource().m_81352_(
                                Component.m_237110_("message.ixbenor.team_not_found", teamName));
                        } else {
                            context.getSource().m_81352_(
                                Component.m_237115_("message.ixbenor.operation_failed"));
                        }
                        return 0;
                    }
                })));

        // hurtSameID has two shapes: a lone boolean sets the global flag through a static
        // TeamManager method, while a mod ID followed by a boolean sets the flag for that mod
        // through the singleton instance.
        dispatcher.register(Commands.m_82127_("hurtSameID")
            .requires(source -> source.m_6761_(2))
            // 全局HurtSameID设置（不指定MOD ID）
            .then(Commands.m_82129_("value", BoolArgumentType.bool())
                .executes(context -> {
                    boolean value = BoolArgumentType.getBool(context, "value");
                    
                    TeamManager.setGlobalHurtSameID(value);
                    
                    // The boolean is turned into a fixed on/off label before being passed as the
                    // translation argument, whereas the per-mod branch below passes the raw
                    // boolean value.
                    String status = value ? "开启" : "关闭";
                    context.getSource().m_288197_(() -> 
                        Component.m_237110_("message.ixbenor.global_hurtsameid", status), true);
                    return 1;
                }))
            // 特定MOD HurtSameID设置命令
            .then(Commands.m_82129_("modid", StringArgumentType.string())
                .suggests(MODID_SUGGESTIONS)
                .then(Commands.m_82129_("value", BoolArgumentType.bool())
                    .executes(context -> {
                        String modid = StringArgumentType.getString(context, "modid");
                        boolean value = BoolArgumentType.getBool(context, "value");
                        
                        // No check is made that the mod ID belongs to any team or appears in the
                        // suggestion list; any string typed is stored as given.
                        TeamManager.getInstance().setHurtSameIDForMod(modid, value);
                        
                        context.getSource().m_288197_(() -> 
                            Component.m_237110_("message.ixbenor.hurtsameid_set", modid, value), true);
                        return 1;
                    }))));

        dispatcher.register(Commands.m_82127_("listTeams")
            .executes(context -> {
                // listTeams has no permission requirement. It prints one header with the team
                // count, then one line per team, or a single no_teams line when the map is empty.
                TeamManager teamManager = TeamManager.getInstance();
                Map<String, Set<String>> allTeams = teamManager.getAllTeams();
                
                if (allTeams.isEmpty()) {
                    context.getSource().m_288197_(() -> 
                        Component.m_237115_("message.ixbenor.no_teams"), false);
                } else {
                    context.getSource().m_288197_(() -> 
                        Component.m_237110_("message.ixbenor.team_count", allTeams.size()), false);
                    
                    // Each team's mod set is joined with ", ", so a team holding spore and rootmod
                    // prints "spore, rootmod", and a team with no mods prints an empty list
                    // string.
                    allTeams.forEach((teamName, modSet) -> {
                        String modList = String.join(", ", modSet);
                        context.getSource().m_288197_(() -> 
                            Component.m_237110_("message.ixbenor.team_list", teamName, modList), false);
                    });
                }
                return 1;
            }));
    }

    private static void registerSuperCreatureCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        // superCreature groups add, remove and clear subcommands. add and remove take a type name
        // and then a mod ID, while clear takes only a mod ID.
        dispatcher.register(Commands.m_82127_("superCreature")
            .requires(source -> source.m_6761_(2))
            .then(Commands.m_82127_("add")
                .then(Commands.m_82129_("type", StringArgumentType.string())
                    .suggests((context, builder) -> {
                        // Suggestions list every type's name except NONE, because NONE serves as
                        // the invalid marker checked in the executes block.
                        for (TeamManager.SuperCreatureType type : TeamManager.SuperCreatureType.getAllTypes()) {
                            if (type != TeamManager.SuperCreatureType.NONE) {
                                builder.suggest(type.getName());
                            }
                        }
                        return builder.buildFuture();
                    })
                    .then(Commands.m_82129_("modid", StringArgumentType.string())
                        .suggests(MODID_SUGGESTIONS)
                        .executes(context -> {
                            String typeStr = StringArgumentType.getString(context, "type");
                            String modid = StringArgumentType.getString(context, "modid");
                            
                            TeamManager.SuperCreatureType type = TeamManager.SuperCreatureType.fromString(typeStr);
                            // fromString returning NONE is treated as a rejection, so an unknown
                            // name is refused. Typing the NONE type's own name explicitly is
                            // refused the same way, and nothing reaches TeamManager in either
                            // case.
                            if (type == TeamManager.SuperCreatureType.NONE) {
                                context.getSource().m_81352_(
                                    Component.m_237110_("message.ixbenor.invalid_type", typeStr));
                                return 0;
                            }
                            
                            // The reply uses the type's display name component rather than the raw
                            // text typed, so the message shows the resolved type.
                            TeamManager.getInstance().addSuperCreatureType(modid, type);
                            
                            context.getSource().m_288197_(() -> 
                                Component.m_237110_("message.ixbenor.ability_added", type.getDisplayName(), modid), true);
                            return 1;
                        }))))
            .then(Commands.m_82127_("remove")
                .then(Commands.m_82129_("type", StringArgumentType.string())
                    .suggests((context, builder) -> {
                        for (TeamManager.SuperCreatureType type : TeamManager.SuperCreatureType.getAllTypes()) {
                            if (type != TeamManager.SuperCreatureType.NONE) {
                                builder.suggest(type.getName());
                            }
                        }
                        return builder.buildFuture();
                    })
                    .then(Commands.m_82129_("modid", StringArgumentType.string())
                        .suggests(MODID_SUGGESTIONS)
                        .executes(context -> {
                            String typeStr = StringArgumentType.getString(context, "type");
                            String modid = StringArgumentType.getString(context, "modid");
                            
                            TeamManager.SuperCreatureType type = TeamManager.SuperCreatureType.fromString(typeStr);
                            if (type == TeamManager.SuperCreatureType.NONE) {
                                context.getSource().m_81352_(
                                    Component.m_237110_("message.ixbenor.invalid_type", typeStr));
                                return 0;
                            }
                            
                            // Removal reports success whenever the type name parses; whether the
                            // mod actually had that type is not checked here.
                            TeamManager.getInstance().removeSuperCreatureType(modid, type);
                            
                            context.getSource().m_288197_(() -> 
                                Component.m_237110_("message.ixbenor.ability_removed", type.getDisplayName(), modid), true);
                            return 1;
                        }))))
            .then(Commands.m_82127_("clear")
                .then(Commands.m_82129_("modid", StringArgumentType.string())
                    .suggests(MODID_SUGGESTIONS)
                    .executes(context -> {
                        String modid = StringArgumentType.getString(context, "modid");
                        // clear needs only the mod ID and always reports success, whether or not
                        // the mod had any types stored.
                        TeamManager.getInstance().clearSuperCreatureTypes(modid);
                        
                        context.getSource().m_288197_(() -> 
                            Component.m_237110_("message.ixbenor.abilities_cleared", modid), true);
                        return 1;
                    }))));

        dispatcher.register(Commands.m_82127_("superCreatureGlobal")
            .requires(source -> source.m_6761_(2))
            .then(Commands.m_82129_("enabled", BoolArgumentType.bool())
                .executes(context -> {
                    boolean enabled = BoolArgumentType.getBool(context, "enabled");
                    // Flips a static, process-wide switch on TeamManager rather than per-mod
                    // state; the status label follows the same on/off pattern as the global
                    // hurtSameID command.
                    TeamManager.setSuperCreatureEnabled(enabled);
                    
                    String status = enabled ? "开启" : "关闭";
                    context.getSource().m_288197_(() -> 
                        Component.m_237110_("message.ixbenor.supercreature_global", status), true);
                    return 1;
                })));

        dispatcher.register(Commands.m_82127_("checkSuperCreature")
            .then(Commands.m_82129_("modid", StringArgumentType.string())
                .suggests(MODID_SUGGESTIONS)
                .executes(context -> {
                    String modid = StringArgumentType.getString(context, "modid");
                    TeamManager manager = TeamManager.getInstance();
                    
                    // checkSuperCreature has no permission requirement, so any source can read a
                    // mod's abilities. An empty set yields the no_abilities message instead of an
                    // empty list.
                    Set<TeamManager.SuperCreatureType> types = manager.getSuperCreatureTypes(modid);
                    if (types.isEmpty()) {
                        context.getSource().m_288197_(() -> 
                            Component.m_237110_("message.ixbenor.no_abilities", modid), false);
                    } else {
                        // Display names are resolved to plain strings and separated by ", ". The
                        // length check prevents a leading separator, so two types print as "A, B"
                        // and one type prints with no comma at all.
                        StringBuilder abilities = new StringBuilder();
                        for (TeamManager.SuperCreatureType type : types) {
                            if (abilities.length() > 0) abilities.append(", ");
                            abilities.append(type.getDisplayName().getString());
                        }
                        
                        context.getSource().m_288197_(() -> 
                            Component.m_237110_("message.ixbenor.abilities_list", modid, abilities.toString()), false);
                    }
                    return 1;
                })));

        // 调试命令
        dispatcher.register(Commands.m_82127_("infteamdebug")
            .requires(source -> source.m_6761_(2)) // 需要管理员权限
            .then(Commands.m_82127_("adaptation")
                .then(Commands.m_82129_("entity", EntityArgument.m_91449_())
                    .executes(context -> {
                        // The adaptation subcommand hands the entity resolved from its selector
                        // argument to checkAdaptation, whose return value becomes the command's
                        // result.
                        Entity entity = EntityArgument.m_91452_(context, "entity");
                        return checkAdaptation(context.getSource(), entity);
                    }))
            )
            .then(Commands.m_82127_("reload")
                .executes(context -> {
                    // Asks SuperExchangeSkill to reload its configuration, then confirms with a
                    // fixed message; no result from the reload is inspected.
                    SuperExchangeSkill.getInstance().reloadConfig();
                    context.getSource().m_288197_(() -> 
                        Component.m_237115_("message.ixbenor.debug_reloaded"), true);
                    return 1;
                })
            )
        );

        // 全局超级生物设置命令
        dispatcher.register(Commands.m_82127_("superCreatureGlobal")
            .requires(source -> source.m_6761_(2))
            .then(Commands.m_82129_("enabled", BoolArgumentType.bool())
                .executes(context -> {
                    boolean enabled = BoolArgumentType.getBool(context, "enabled");
                    TeamManager.setSuperCreatureEnabled(enabled);
                    
                    String status = enabled ? "开启" : "关闭";
                    context.getSource().m_288197_(() -> 
                        Component.m_237110_("message.ixbenor.supercreature_global", status), true);
                    return 1;
                })));
    }
    private static void registerTraSystemCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        // TraSystem holds the add, remove, check and spawnLimit subtrees, all behind the same
        // level-2 requirement declared once at this root.
        dispatcher.register(Commands.m_82127_("TraSystem")
            .requires(source -> source.m_6761_(2))
            .then(Commands.m_82127_("add")
                .then(Commands.m_82129_("type", StringArgumentType.string())
                    .suggests(TRASYSTEM_TYPE_SUGGESTIONS)
                    .then(Commands.m_82129_("modid", StringArgumentType.string())
                        .suggests(MODID_SUGGESTIONS)
                        .then(Commands.m_82129_("limit", IntegerArgumentType.integer(0))
                            .executes(context -> {
                                // With the optional trailing limit, parsed as an integer of at
                                // least 0, the value goes straight to handleAddTraSystemType.
                                String typeStr = StringArgumentType.getString(context, "type");
                                String modid = StringArgumentType.getString(context, "modid");
                                int limit = IntegerArgumentType.getInteger(context, "limit");
                                
                                return handleAddTraSystemType(context.getSource(), typeStr, modid, limit);
                            }))
                        .executes(context -> {
                            String typeStr = StringArgumentType.getString(context, "type");
                            String modid = StringArgumentType.getString(context, "modid");
                            
                            // Without a limit, 0 is passed. That is accepted for types other than
                            // SPAWN_LIMIT, but "TraSystem add spawn_limit spore" is refused by the
                            // limit check in handleAddTraSystemType.
                            return handleAddTraSystemType(context.getSource(), typeStr, modid, 0);
                        }))))
            
            .then(Commands.m_82127_("remove")
                .then(Commands.m_82129_("type", StringArgumentType.string())
                    .suggests(TRASYSTEM_TYPE_SUGGESTIONS)
                    .then(Commands.m_82129_("modid", StringArgumentType.string())
                        .suggests(MODID_SUGGESTIONS)
                        .executes(context -> {
                            String typeStr = StringArgumentType.getString(context, "type");
                            String modid = StringArgumentType.getString(context, "modid");
                            
                            TeamManager teamManager = TeamManager.getInstance();
                            TeamManager.TraSystemType type;
                            try {
                                // The typed name is uppercased before valueOf. A name matching no
                                // constant throws IllegalArgumentException, which is caught and
                                // turned into the invalid_transystem_type failure with return 0.
                                type = TeamManager.TraSystemType.valueOf(typeStr.toUpperCase());
                            } catch (IllegalArgumentException e) {
                                context.getSource().m_81352_(Component.m_237110_("message.ixbenor.invalid_transystem_type", typeStr));
                                return 0;
                            }
                            // The type is taken off the mod in TeamManager first. For SPAWN_LIMIT,
                            // the stored limit in TraSystemManager is then dropped too, so a later
                            // add must supply a fresh limit.
                            teamManager.removeTraSystemType(modid, type);
                            
                            if (type == TeamManager.TraSystemType.SPAWN_LIMIT) {
                                TraSystemManager.getInstance().removeSpawnLimit(modid);
                            }
                            
                            context.getSource().m_288197_(() -> 
                                Component.m_237110_("message.ixbenor.transystem_removed", type.name(), modid), true);
                            return 1;
                        }))))
            
            .then(Commands.m_82127_("check")
                .then(Commands.m_82129_("type", StringArgumentType.string())
                    .suggests(TRASYSTEM_TYPE_SUGGESTIONS)
                    .then(Commands.m_82129_("modid", StringArgumentType.string())
                        .suggests(MODID_SUGGESTIONS)
                        .executes(context -> {
                            String typeStr = StringArgumentType.getString(context, "type");
                            String modid = StringArgumentType.getString(context, "modid");
                            
                            TeamManager teamManager = TeamManager.getInstance();
                            TraSystemManager traSystemManager = TraSystemManager.getInstance();
                            TeamManager.TraSystemType type;
                            try {
                                type = TeamManager.TraSystemType.valueOf(typeStr.toUpperCase());
                            } catch (IllegalArgumentException e) {
                                context.getSource().m_81352_(Component.m_237110_("message.ixbenor.invalid_transystem_type", typeStr));
                                return 0;
                            }
                            // check always returns 1, even when the mod lacks the type, because a
                            // missing type is reported as information and not as a failure.
                            boolean hasType = teamManager.hasTraSystemType(modid, type);
                            
                            if (hasType) {
                                if (type == TeamManager.TraSystemType.SPAWN_LIMIT) {
                                    int limit = traSystemManager.getSpawnLimit(modid);
                                    // Debug info is looked up per level, keyed by a name string
                                    // built from the source's server level, so the count shown
                                    // belongs to the level the command runs in.
                                    String levelName = context.getSource().m_81372_().m_46472_().m_135782_().toString();
                                    Map<String, String> debugInfo = traSystemManager.getDebugInfo(levelName);
                                    // When the debug map has no entry for the mod, the count falls
                                    // back to zero over the configured limit: a limit of 10 shows
                                    // "0/10".
                                    String currentCount = debugInfo.getOrDefault(modid, "0/" + limit);
                                    
                                    context.getSource().m_288197_(() -> 
                                        Component.m_237110_("message.ixbenor.spawn_limit_info", modid, currentCount), false);
                                } else {
                                    context.getSource().m_288197_(() -> 
                                        Component.m_237110_("message.ixbenor.transystem_has_type", modid, type.name()), false);
                                }
                            } else {
                                context.getSource().m_288197_(() -> 
                                    Component.m_237110_("message.ixbenor.transystem_no_type", modid, type.name()), false);
                            }
                            return 1;
                        }))))
.then(Commands.m_82127_("spawnLimit")
    .then(Commands.m_82127_("cleanup")
        .then(Commands.m_82129_("modid", StringArgumentType.string())
            .suggests(MODID_SUGGESTIONS)
            .executes(context -> {
                // cleanup runs only for mods flagged with SPAWN_LIMIT in TeamManager; any other
                // mod is refused before TraSystemManager is touched.
                String modid = StringArgumentType.getString(context, "modid");
                ServerLevel level = context.getSource().m_81372_();
                TraSystemManager traManager = TraSystemManager.getInstance();
                TeamManager teamManager = TeamManager.getInstance();
                
                if (!teamManager.hasTraSystemType(modid, TeamManager.TraSystemType.SPAWN_LIMIT)) {
                    context.getSource().m_81352_(
                        Component.m_237110_("message.ixbenor.no_spawn_limit_for_mod", modid));
                    return 0;
                }
                
                // Cleanup acts only on the source's current server level; entities of the mod in
                // other levels are not passed in.
                traManager.forceCleanupExcessEntities(level, modid);
                
                context.getSource().m_288197_(() -> 
                    Component.m_237110_("message.ixbenor.cleanup_completed", modid), true);
                return 1;
            })))
    .then(Commands.m_82127_("cleanupAll")
        .executes(context -> {
            // cleanupAll delegates to calculateTotalCleaned on the source's level and reports the
            // number it returns; the command itself always succeeds.
            ServerLevel level = context.getSource().m_81372_();
            TraSystemManager traManager = TraSystemManager.getInstance();
            TeamManager teamManager = TeamManager.getInstance();
            
            // 调用辅助方法计算清理数量
            int totalCleaned = calculateTotalCleaned(level, traManager, teamManager);
            
            context.getSource().m_288197_(() -> 
                Component.m_237110_("message.ixbenor.cleanup_all_completed", totalCleaned), true);
            return 1;
        }))
    .then(Commands.m_82127_("info")
        .then(Commands.m_82129_("modid", StringArgumentType.string())
            .suggests(MODID_SUGGESTIONS)
            .executes(context -> {
                // info repeats the spawn-limit branch of check but refuses mods without the
                // SPAWN_LIMIT flag, returning 0 instead of a has-no-type message.
                String modid = StringArgumentType.getString(context, "modid");
                TraSystemManager traSystemManager = TraSystemManager.getInstance();
                TeamManager teamManager = TeamManager.getInstance();
                
                if (!teamManager.hasTraSystemType(modid, TeamManager.TraSystemType.SPAWN_LIMIT)) {
                    context.getSource().m_81352_(
                        Component.m_237110_("message.ixbenor.no_spawn_limit_for_mod", modid));
                    return 0;
                }
                
                int limit = traSystemManager.getSpawnLimit(modid);
                String levelName = context.getSource().m_81372_().m_46472_().m_135782_().toString();
                Map<String, String> debugInfo = traSystemManager.getDebugInfo(levelName);
                String currentCount = debugInfo.getOrDefault(modid, "0/" + limit);
                
                context.getSource().m_288197_(() -> 
                    Component.m_237110_("message.ixbenor.spawn_limit_info", modid, currentCount), false);
                return 1;
            })))
    .then(Commands.m_82127_("add")
        .then(Commands.m_82129_("type", StringArgumentType.string())
            .suggests(TRASYSTEM_TYPE_SUGGESTIONS)
            .then(Commands.m_82129_("modid", StringArgumentType.string())
                .suggests(MODID_SUGGESTIONS)
                .then(Commands.m_82129_("limit", IntegerArgumentType.integer(1))
                    .executes(context -> {
                        // Here the limit is required and must be at least 1 at parse time, yet any
                        // type name is accepted and routed through the same handler as TraSystem
                        // add.
                        String typeStr = StringArgumentType.getString(context, "type");
                        String modid = StringArgumentType.getString(context, "modid");
                        int limit = IntegerArgumentType.getInteger(context, "limit");
                        
                        return handleAddTraSystemType(context.getSource(), typeStr, modid, limit);
                    }))))))
        );
                    }

/**
 * Walks the mod IDs that have a stored spawn limit and cleans up only those also flagged
 * SPAWN_LIMIT in TeamManager. The returned count is the number of mod IDs processed, not entities
 * removed: with limits for spore and rootmod but only spore flagged, it cleans spore and returns
 * 1.
 */
private static int calculateTotalCleaned(ServerLevel level, 
                                       TraSystemManager traManager, 
                                       TeamManager teamManager) {
    int totalCleaned = 0;
    
    for (String modid : traManager.getAllSpawnLimits().keySet()) {
        if (teamManager.hasTraSystemType(modid, TeamManager.TraSystemType.SPAWN_LIMIT)) {
            traManager.forceCleanupExcessEntities(level, modid);
            totalCleaned++;
        }
    }
    
    return totalCleaned;
}

    /**
     * Shared by both add paths: parses the type, validates the limit for SPAWN_LIMIT, stores it,
     * then flags the type on the mod.
     */
    private static int handleAddTraSystemType(CommandSourceStack source, String typeStr, String modid, int limit) {
        TeamManager teamManager = TeamManager.getInstance();
        TraSystemManager traSystemManager = TraSystemManager.getInstance();
        
        TeamManager.TraSystemType type;
        try {
            type = TeamManager.TraSystemType.valueOf(typeStr.toUpperCase());
        } catch (IllegalArgumentException e) {
            source.m_81352_(Component.m_237110_("message.ixbenor.invalid_transystem_type", typeStr));
            return 0;
        }
        
        // Only SPAWN_LIMIT uses the limit. A value of 0 or below returns 0 before anything is
        // stored, so a refused add leaves both managers unchanged.
        if (type == TeamManager.TraSystemType.SPAWN_LIMIT) {
            if (limit <= 0) {
                source.m_81352_(Component.m_237115_("message.ixbenor.invalid_limit"));
                return 0;
            }
            traSystemManager.setSpawnLimit(modid, limit);
            source.m_288197_(() -> 
                Component.m_237110_("message.ixbenor.spawn_limit_set", modid, limit), true);
        } else {
            source.m_288197_(() -> 
                Component.m_237110_("message.ixbenor.transystem_added", type.name(), modid), true);
        }
        // The type is flagged in TeamManager after the limit is stored and the success message is
        // sent. Both branches reach this call, so every accepted add ends with the mod carrying
        // the type.
        teamManager.addTraSystemType(modid, type);
        
        return 1;
    }

    /**
     * Registers the infteamdebug tree with the adaptation and reload subcommands under the level-2
     * requirement.
     */
    private static void registerDebugCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("infteamdebug")
            .requires(source -> source.m_6761_(2)) // 需要管理员权限
            .then(Commands.m_82127_("adaptation")
                .then(Commands.m_82129_("entity", EntityArgument.m_91449_())
                    .executes(context -> {
                        Entity entity = EntityArgument.m_91452_(context, "entity");
                        return checkAdaptation(context.getSource(), entity);
                    }))
            )
            .then(Commands.m_82127_("reload")
                .executes(context -> {
                    SuperExchangeSkill.getInstance().reloadConfig();
                    context.getSource().m_288197_(() -> 
                        Component.m_237115_("message.ixbenor.debug_reloaded"), true);
                    return 1;
                })
            )
        );
    }

    /**
     * Reads the compound stored under LearnHurt_AdaptationCounts in the entity's persistent data.
     * It prints a title with the entity's name, then either a no-data line when that compound has
     * no keys or one line per key.
     */
    private static int checkAdaptation(CommandSourceStack source, Entity entity) {
        CompoundTag adaptationCounts = entity.getPersistentData()
                .m_128469_("LearnHurt_AdaptationCounts");
        
        source.m_288197_(() -> 
            Component.m_237110_("message.ixbenor.adaptation_title", entity.m_7755_().getString()), false);
        
        if (adaptationCounts.m_128431_().isEmpty()) {
            source.m_288197_(() -> 
                Component.m_237115_("message.ixbenor.no_adaptation_data"), false);
        } else {
            for (String key : adaptationCounts.m_128431_()) {
                // Each line pairs the stored integer with the configured maximum read from
                // SuperCreatureConfig on every iteration: a count of 3 with a maximum of 5 prints
                // as "key: 3/5".
                int count = adaptationCounts.m_128451_(key);
                source.m_288197_(() -> 
                    Component.m_237113_(key + ": " + count + "/" + SuperCreatureConfig.getLearnHurtMaxAdaptations()), false);
            }
        }
        
        return 1;
    }
}
