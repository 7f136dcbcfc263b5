package standin.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Stand-in for Minecraft's dedicated server, written for this mod: loads the mods, creates the
 * server with its world folder, posts the start events, then runs console lines from standard
 * input (a line ending in TAB prints completions) until stop or the end of input.
 */
public class DedicatedServer {
    private static final Logger LOGGER = LogManager.getLogger("Server");
    private final MinecraftServer server;
    private final CommandSourceStack console;
    private final PrintStream out;
    private boolean running = true;

    public DedicatedServer(Path gameDir, PrintStream out) throws Exception {
        this.out = out;
        this.server = new MinecraftServer(gameDir.resolve("world"));
        Files.createDirectories(server.m_129843_(LevelResource.f_78182_));
        this.console = server.createCommandSourceStack(out::println);
    }

    public static void main(String[] args) throws Exception {
        Path gameDir = Paths.get(args.length > 0 ? args[0] : ".").toAbsolutePath().normalize();
        DedicatedServer dedicated = start(gameDir, System.out);
        dedicated.runConsole(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    /** Loads the mods and starts a server in gameDir, up to the point where console lines are taken. */
    public static DedicatedServer start(Path gameDir, PrintStream out) throws Exception {
        LOGGER.info("Starting stand-in server in {}", gameDir);
        FMLPaths.setGameDir(gameDir);
        ModLoader.loadMods(Thread.currentThread().getContextClassLoader());
        DedicatedServer dedicated = new DedicatedServer(gameDir, out);
        ServerLifecycleHooks.setCurrentServer(dedicated.server);
        dedicated.registerHostCommands(dedicated.server.getCommandDispatcher());
        // ServerStartingEvent goes out before RegisterCommandsEvent, the reverse of Forge, where
        // commands are registered while the data packs load, before the server starts.
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(dedicated.server));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dedicated.server.getCommandDispatcher()));
        LOGGER.info("Done! For help, type \"help\"");
        return dedicated;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void runConsole(BufferedReader in) throws Exception {
        String line;
        while (running && (line = in.readLine()) != null) {
            runLine(line);
        }
        if (running) {
            stop();
        }
    }

    /** Runs one console line, or prints completions when it ends with a TAB. */
    public void runLine(String line) {
        if (line.endsWith("\t")) {
            String partial = line.substring(0, line.length() - 1);
            List<String> completions = server.getCommandDispatcher()
                    .getCompletionSuggestions(server.getCommandDispatcher().parse(partial, console)).join()
                    .getList().stream().map(Suggestion::getText).collect(Collectors.toList());
            out.println("Completions: " + String.join(", ", completions));
            return;
        }
        String command = line.strip();
        if (command.startsWith("/")) {
            command = command.substring(1);
        }
        if (command.isEmpty()) {
            return;
        }
        try {
            server.getCommandDispatcher().execute(command, console);
        } catch (CommandSyntaxException e) {
            out.println(e.getMessage());
        } catch (RuntimeException e) {
            out.println("An unexpected error occurred trying to execute that command: " + e);
            LOGGER.debug("Command '{}' failed", command, e);
        }
    }

    /**
     * Unlike Minecraft's stop, the server saves no level itself; clearing running ends runConsole
     * after the current line.
     */
    public void stop() {
        running = false;
        LOGGER.info("Stopping the server");
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        ConfigTracker.stop();
        ServerLifecycleHooks.setCurrentServer(null);
    }

    private void registerHostCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Coordinates are plain numbers parsed by number(), so relative forms such as ~, which
        // vanilla summon accepts, fail here.
        dispatcher.register(Commands.m_82127_("summon")
            .then(Commands.m_82129_("type", new TokenArgument())
                .executes(context -> summon(context, null))
                .then(Commands.m_82129_("x", new TokenArgument())
                    .then(Commands.m_82129_("y", new TokenArgument())
                        .then(Commands.m_82129_("z", new TokenArgument())
                            .executes(context -> summon(context, new double[] {
                                number(context, "x"), number(context, "y"), number(context, "z")})))))));

        // Unlike vanilla damage, no damage type is taken, so by follows the amount directly.
        dispatcher.register(Commands.m_82127_("damage")
            .then(Commands.m_82129_("target", EntityArgument.m_91449_())
                .then(Commands.m_82129_("amount", new TokenArgument())
                    .executes(context -> damage(context, null, null))
                    .then(Commands.m_82127_("by")
                        .then(Commands.m_82129_("direct", EntityArgument.m_91449_())
                            .executes(context -> damage(context, EntityArgument.m_91452_(context, "direct"), null))
                            .then(Commands.m_82127_("from")
                                .then(Commands.m_82129_("causing", EntityArgument.m_91449_())
                                    .executes(context -> damage(context, EntityArgument.m_91452_(context, "direct"),
                                            EntityArgument.m_91452_(context, "causing"))))))))));

        dispatcher.register(Commands.m_82127_("kill")
            .then(Commands.m_82129_("target", EntityArgument.m_91449_())
                .executes(context -> {
                    Entity target = EntityArgument.m_91452_(context, "target");
                    if (target instanceof LivingEntity living) {
                        living.m_6469_(living.m_9236_().m_269111_().genericKill(), Float.MAX_VALUE);
                    } else {
                        target.m_142687_(Entity.RemovalReason.KILLED);
                    }
                    out.println("Killed " + describe(target) + (target.isRemoved() ? "" : " (it is still there)"));
                    return 1;
                })));

        // Vanilla also caps seconds at 1000000 and the amplifier at 255; here only the lower
        // bounds are checked.
        dispatcher.register(Commands.m_82127_("effect")
            .then(Commands.m_82127_("give")
                .then(Commands.m_82129_("target", EntityArgument.m_91449_())
                    .then(Commands.m_82129_("effect", new TokenArgument())
                        .executes(context -> effect(context, 30, 0))
                        .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(1))
                            .executes(context -> effect(context, IntegerArgumentType.getInteger(context, "seconds"), 0))
                            .then(Commands.m_82129_("amplifier", IntegerArgumentType.integer(0))
                                .executes(context -> effect(context, IntegerArgumentType.getInteger(context, "seconds"),
                                        IntegerArgumentType.getInteger(context, "amplifier")))))))));

        dispatcher.register(Commands.m_82127_("give")
            .then(Commands.m_82129_("target", EntityArgument.m_91449_())
                .then(Commands.m_82129_("item", new TokenArgument())
                    .executes(context -> give(context, 1))
                    .then(Commands.m_82129_("count", IntegerArgumentType.integer(1))
                        .executes(context -> give(context, IntegerArgumentType.getInteger(context, "count")))))));

        // Only three modes are offered and the target is required, whereas vanilla also has
        // adventure and defaults the target to the command's source.
        LiteralArgumentBuilder<CommandSourceStack> gamemode = Commands.m_82127_("gamemode");
        for (String mode : new String[] {"survival", "creative", "spectator"}) {
            gamemode.then(Commands.m_82127_(mode)
                .then(Commands.m_82129_("target", EntityArgument.m_91449_())
                    .executes(context -> {
                        if (!(EntityArgument.m_91452_(context, "target") instanceof Player player)) {
                            throw new CommandSyntaxException("Only players may be affected by this command");
                        }
                        player.setGameMode(mode);
                        out.println("Set " + player.m_7755_().getString() + "'s game mode to " + mode);
                        return 1;
                    })));
        }
        dispatcher.register(gamemode);

        dispatcher.register(Commands.m_82127_("data")
            .then(Commands.m_82127_("get")
                .then(Commands.m_82127_("entity")
                    .then(Commands.m_82129_("target", EntityArgument.m_91449_())
                        .executes(context -> {
                            Entity target = EntityArgument.m_91452_(context, "target");
                            // Prints only the Forge persistent data tag, not the full entity data
                            // that vanilla shows.
                            out.println(describe(target) + " has the following entity data: " + target.getPersistentData());
                            return 1;
                        })))));

        dispatcher.register(Commands.m_82127_("team")
            .then(Commands.m_82127_("list")
                .executes(context -> {
                    List<String> names = new ArrayList<>();
                    server.m_129896_().getPlayerTeams().forEach(team -> names.add("[" + team.getName() + "]"));
                    out.println(names.isEmpty() ? "There are no teams" : "There are " + names.size() + " team(s): " + String.join(", ", names));
                    return names.size();
                })
                .then(Commands.m_82129_("team", new TokenArgument())
                    .executes(context -> {
                        String name = context.getArgument("team", String.class);
                        PlayerTeam team = server.m_129896_().m_83489_(name);
                        if (team == null) {
                            throw new CommandSyntaxException("Unknown team '" + name + "'");
                        }
                        out.println("Team [" + name + "] has " + team.m_6809_().size() + " member(s): " + String.join(", ", team.m_6809_()));
                        return team.m_6809_().size();
                    }))));

        dispatcher.register(Commands.m_82127_("save-all")
            .executes(context -> {
                // Only posts LevelEvent.Save for each level; unlike vanilla save-all, the server
                // writes nothing to disk itself.
                for (ServerLevel level : server.m_129785_()) {
                    MinecraftForge.EVENT_BUS.post(new LevelEvent.Save(level));
                }
                out.println("Saved the game");
                return 1;
            }));

        dispatcher.register(Commands.m_82127_("stop")
            .executes(context -> {
                out.println("Stopping the server");
                stop();
                return 1;
            }));

        dispatcher.register(Commands.m_82127_("tick")
            .then(Commands.m_82129_("count", IntegerArgumentType.integer(1))
                .executes(context -> {
                    int count = IntegerArgumentType.getInteger(context, "count");
                    for (int i = 0; i < count; i++) {
                        server.tickServer();
                    }
                    out.println("Ran " + count + " tick(s)");
                    return count;
                })));

        // Stand-in only: the entities in each level, with their health.
        dispatcher.register(Commands.m_82127_("entities")
            .executes(context -> {
                int count = 0;
                for (ServerLevel level : server.m_129785_()) {
                    for (Entity entity : level.getAllEntities()) {
                        out.println(describe(entity));
                        count++;
                    }
                }
                out.println(count + " entities");
                return count;
            }));
    }

    private int summon(CommandContext<CommandSourceStack> context, double[] position) throws CommandSyntaxException {
        String id = context.getArgument("type", String.class);
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.m_135820_(id));
        if (type == null) {
            throw new CommandSyntaxException("Unknown entity type: " + id);
        }
        ServerLevel level = context.getSource().m_81372_();
        Entity entity = type.m_20615_(level);
        if (position == null) {
            entity.m_6034_(context.getSource().getPosition().x, context.getSource().getPosition().y, context.getSource().getPosition().z);
        } else {
            entity.m_6034_(position[0], position[1], position[2]);
        }
        if (entity instanceof Mob mob) {
            MobSpawnEvent.FinalizeSpawn spawn = new MobSpawnEvent.FinalizeSpawn(mob, level);
            if (MinecraftForge.EVENT_BUS.post(spawn) || spawn.isSpawnCancelled()) {
                throw new CommandSyntaxException("Unable to summon entity");
            }
        }
        if (!level.m_7967_(entity)) {
            throw new CommandSyntaxException("Unable to summon entity");
        }
        out.println("Summoned new " + type.getId() + " " + entity.m_20149_());
        return 1;
    }

    private int damage(CommandContext<CommandSourceStack> context, Entity direct, Entity causing) throws CommandSyntaxException {
        Entity target = EntityArgument.m_91452_(context, "target");
        float amount = (float) number(context, "amount");
        if (direct instanceof Projectile projectile && causing != null) {
            projectile.setOwner(causing);
        }
        DamageSource source = direct == null
                ? target.m_9236_().m_269111_().m_269264_()
                : target.m_9236_().m_269111_().byEntity(direct, causing);
        if (!(target instanceof LivingEntity living) || !living.m_6469_(source, amount)) {
            throw new CommandSyntaxException("Unable to damage " + describe(target));
        }
        out.println("Applied " + amount + " damage to " + describe(target));
        return 1;
    }

    private int effect(CommandContext<CommandSourceStack> context, int seconds, int amplifier) throws CommandSyntaxException {
        Entity target = EntityArgument.m_91452_(context, "target");
        String id = context.getArgument("effect", String.class);
        MobEffect effect = BuiltInRegistries.f_256974_.get(ResourceLocation.m_135820_(id));
        if (effect == null) {
            throw new CommandSyntaxException("Unknown effect: " + id);
        }
        if (!(target instanceof LivingEntity living) || !living.m_7292_(new MobEffectInstance(effect, seconds * 20, amplifier))) {
            throw new CommandSyntaxException("Unable to apply this effect (target is either immune to effects, or has something stronger)");
        }
        out.println("Applied effect " + id + " to " + describe(target));
        return 1;
    }

    private int give(CommandContext<CommandSourceStack> context, int count) throws CommandSyntaxException {
        Entity target = EntityArgument.m_91452_(context, "target");
        String id = context.getArgument("item", String.class);
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.m_135820_(id));
        if (item == null) {
            throw new CommandSyntaxException("Unknown item: " + id);
        }
        // Unlike vanilla give, which drops what does not fit, a full inventory fails the command
        // here; an empty main hand takes the stack before the inventory is tried.
        if (!(target instanceof Player player)) {
            throw new CommandSyntaxException("Only players may be affected by this command");
        }
        ItemStack stack = new ItemStack(item, count);
        if (player.m_21205_().m_41619_()) {
            player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        } else if (!player.m_150109_().add(stack)) {
            throw new CommandSyntaxException("Inventory full");
        }
        out.println("Gave " + count + " [" + id + "] to " + player.m_7755_().getString());
        return 1;
    }

    private static double number(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String text = context.getArgument(name, String.class);
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Expected a number but found '" + text + "'");
        }
    }

    private static String describe(Entity entity) {
        String text = entity.m_6095_().getId() + " " + entity.m_20149_();
        if (entity instanceof LivingEntity living) {
            text += " health " + living.m_21223_() + "/" + living.m_21233_();
        }
        return text;
    }
}
