package ixbenor.managers;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Global tick manager that handles periodic cleanup of excess entities
 * Runs every 10 seconds to check if any mod has more entities than their spawn limit
 */
@Mod.EventBusSubscriber(modid = "ixbenor", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class GlobalTickManager {
    
    // Cleanup interval (20 ticks = 1 second, so 200 ticks = 10 seconds)
    private static final int CLEANUP_INTERVAL = 200;
    
    // Tick counter
    private static int tickCounter = 0;
    
    /**
     * Handle server tick event
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only process at end of tick
        if (event.phase != TickEvent.Phase.END) {
            // Only END is counted, so each server tick adds exactly one. Counting both phases
            // would halve the interval.
            return;
        }
        
        // Increment tick counter
        tickCounter++;
        
        // Check if it's time for cleanup
        if (tickCounter >= CLEANUP_INTERVAL) {
            // The counter runs 1..200 and cleanup fires on the 200th END tick, about 10 s at 20
            // ticks per second. It is reset before cleanup, so a failing cleanup still waits a
            // full interval.
            tickCounter = 0; // Reset counter
            
            // Execute cleanup on all worlds
            executeScheduledCleanup();
        }
    }
    
    /**
     * Execute scheduled cleanup for all worlds
     */
    private static void executeScheduledCleanup() {
        // Get server instance
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        
        // With no server the cleanup is skipped, and the next attempt comes one interval later.
        if (server == null) {
            return;
        }
        
        TraSystemManager traManager = TraSystemManager.getInstance();
        TeamManager teamManager = TeamManager.getInstance();
        
        // Collect all worlds to check
        List<ServerLevel> levels = new ArrayList<>();
        // Iterate over all levels
        for (ServerLevel level : server.m_129785_()) {
            levels.add(level);
        }
        
        int totalWorldsChecked = 0;
        int totalModsChecked = 0;
        int totalEntitiesRemoved = 0;
        
        // Iterate through all worlds
        for (ServerLevel level : levels) {
            totalWorldsChecked++;
            
            // Check each mod that has a spawn limit
            for (String modid : traManager.getAllSpawnLimits().keySet()) {
                // A modid is cleaned only if it has a spawn-limit entry and is marked SPAWN_LIMIT.
                // This runs once per level.
                if (teamManager.hasTraSystemType(modid, TeamManager.TraSystemType.SPAWN_LIMIT)) {
                    // Get entity count before cleanup
                    int beforeCount = traManager.getRealTimeEntityCount(level, modid);
                    
                    // Perform cleanup
                    traManager.forceCleanupExcessEntities(level, modid);
                    
                    // Get entity count after cleanup
                    int afterCount = traManager.getRealTimeEntityCount(level, modid);
                    
                    int removed = beforeCount - afterCount;
                    // The count can rise between the two reads, so a negative difference is
                    // ignored.
                    if (removed > 0) {
                        totalEntitiesRemoved += removed;
                    }
                    
                    totalModsChecked++;
                }
            }
        }
    }
    
    /**
     * Manually trigger cleanup (for testing/admin commands)
     */
    public static void triggerImmediateCleanup() {
        // Runs on the caller's thread and leaves tickCounter alone, so the scheduled run keeps its
        // timing.
        executeScheduledCleanup();
    }
    
    /**
     * Get time until next cleanup (in seconds)
     */
    public static int getTimeUntilNextCleanup() {
        // Integer division truncates. At counter 150, 50 ticks remain, giving 2 s. At counter 0 it
        // gives 10.
        return (CLEANUP_INTERVAL - tickCounter) / 20; // Convert ticks to seconds
    }
    
    /**
     * Get cleanup interval (in seconds)
     */
    public static int getCleanupInterval() {
        return CLEANUP_INTERVAL / 20; // Convert ticks to seconds
    }
    
    /**
     * Get current tick counter
     */
    public static int getTickCounter() {
        return tickCounter;
    }
}
