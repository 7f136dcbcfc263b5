/*
 * Listens on the mod bus for config load and reload events and logs one line for each. Events for
 * other mods' configs are ignored, and no setting is read or changed here.
 */
package ixbenor.events;

import ixbenor.InfTeamMod;

import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

/**
 * 配置变更事件处理器
 */
@Mod.EventBusSubscriber(modid = "ixbenor", bus = Mod.EventBusSubscriber.Bus.MOD)
public class ConfigEventHandler {
    
    /**
     * 配置加载完成事件
     */
    @SubscribeEvent
    public static void onConfigLoad(ModConfigEvent.Loading event) {
        // The mod ID check limits these log lines to ixbenor's own configs.
        if (event.getConfig().getModId().equals("ixbenor")) {
            // 配置加载完成时执行的逻辑
            InfTeamMod.LOGGER.info("InfTeam 配置加载完成");
        }
    }

    /**
     * 配置重新加载事件
     */
    @SubscribeEvent
    public static void onConfigReload(ModConfigEvent.Reloading event) {
        // Reload events fire when a loaded config changes, for example on disk. The same mod ID
        // filter keeps other mods' reloads out of this log.
        if (event.getConfig().getModId().equals("ixbenor")) {
            // 配置重新加载时执行的逻辑
            InfTeamMod.LOGGER.info("InfTeam 配置重新加载完成");
        }
    }
}
