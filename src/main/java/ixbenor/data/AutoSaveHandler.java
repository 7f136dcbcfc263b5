/*
 * Counts server ticks and, every 6000 end-phase ticks (five minutes at 20 ticks per second), asks
 * DataSaveHandler to write the team data. Any exception from the save is logged, not rethrown, so
 * the tick loop keeps running.
 */
package ixbenor.data;

import ixbenor.InfTeamMod;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 自动保存处理器 - 确保团队数据定期保存
 */
@Mod.EventBusSubscriber(modid = "ixbenor", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class AutoSaveHandler {
    
    // 自动保存间隔（游戏刻）
    // 20游戏刻 = 1秒
    // 6000游戏刻 = 5分钟
    private static final int AUTO_SAVE_INTERVAL = 6000;
    private static int tickCounter = 0;
    
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.END) {
            // Only the END phase is counted, so there is one increment per tick; counting both
            // phases would halve the interval.
            tickCounter++;
            
            // 每隔一段时间自动保存一次数据
            if (tickCounter >= AUTO_SAVE_INTERVAL) {
                // The counter is reset before saving, so a save that throws still waits a full
                // interval before the next try.
                tickCounter = 0;
                
                try {
                    // 自动保存
                    DataSaveHandler.forceSave(event.getServer());
                } catch (Exception e) {
                    InfTeamMod.LOGGER.warn("自动保存团队数据时发生错误", e);
                }
            }
        }
    }
}
