package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.loot.LootDataManager;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * Stand-in for Minecraft's MinecraftServer, written for this mod: one overworld, the scoreboard,
 * loot data, the command dispatcher, the world folder and ticking on demand.
 */
public class MinecraftServer {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(new ResourceLocation("minecraft", "overworld"));

    private final Path worldDir;
    private final Scoreboard scoreboard = new Scoreboard();
    private final LootDataManager lootData = new LootDataManager();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final List<ServerLevel> levels = new ArrayList<>();

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        // Only one level, with a fixed spawn at 0, 64, 0, unlike a real server, which loads its
        // other dimensions too.
        levels.add(new ServerLevel(this, OVERWORLD, new BlockPos(0, 64, 0)));
    }

    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() {
        return levels;
    }

    public ServerLevel overworld() {
        return levels.get(0);
    }

    /** getWorldPath */
    public Path m_129843_(LevelResource resource) {
        return worldDir.resolve(resource.getId()).normalize();
    }

    /** getScoreboard */
    public Scoreboard m_129896_() {
        return scoreboard;
    }

    /** getLootData */
    public LootDataManager m_278653_() {
        return lootData;
    }

    public CommandDispatcher<CommandSourceStack> getCommandDispatcher() {
        return dispatcher;
    }

    /** A source with permission level 4 in the overworld at its spawn, printing to the given sink. */
    public CommandSourceStack createCommandSourceStack(Consumer<String> output) {
        BlockPos spawn = overworld().m_220360_();
        return new CommandSourceStack(this, overworld(), new Vec3(spawn.getX(), spawn.getY(), spawn.getZ()), 4, output);
    }

    /** One server tick: ServerTickEvent START, every entity, ServerTickEvent END. */
    public void tickServer() {
        // Takes no time budget, unlike Minecraft's tickServer(BooleanSupplier), and ticks only
        // entities between the two Forge events.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : levels) {
            level.tickEntities();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }
}
