/*
 * Logs a message when this mod's configuration is first loaded and again on each reload; events
 * for other mods' configs are filtered out by comparing the mod ID with "ixbenor".
 */
package ixbenor.Event;

import ixbenor.InfTeamMod;

import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.config.ModConfigEvent;

/**
 * 配置事件处理器
 * 处理配置加载和重新加载事件
 */
public class ConfigEventHandler {

    @SubscribeEvent
    public static void onConfigLoad(ModConfigEvent.Loading event) {
        if (event.getConfig().getModId().equals("ixbenor")) {
            InfTeamMod.LOGGER.info("InfTeam 配置加载完成");
        }
    }

    @SubscribeEvent
    public static void onConfigReload(ModConfigEvent.Reloading event) {
        if (event.getConfig().getModId().equals("ixbenor")) {
            InfTeamMod.LOGGER.info("InfTeam 配置重新加载完成");
        }
    }
}
