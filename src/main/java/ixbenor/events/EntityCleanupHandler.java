/*
 * Each time a living entity leaves a level, passes it to AdaptationColorManager.onEntityRemoved.
 * There is no side check, so this runs on the client as well as the server; non-living entities
 * are ignored.
 */
package ixbenor.events;

import ixbenor.managers.AdaptationColorManager;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ixbenor", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class EntityCleanupHandler {
    
    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        if (event.getEntity() instanceof LivingEntity livingEntity) {
            AdaptationColorManager.getInstance().onEntityRemoved(livingEntity);
        }
    }
}
