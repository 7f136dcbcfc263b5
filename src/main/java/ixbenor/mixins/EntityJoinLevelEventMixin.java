package ixbenor.mixins;

import ixbenor.managers.TeamManager;
import ixbenor.managers.TraSystemManager;

import net.minecraft.Util;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks the event's constructor, so the limit check runs once for every event built, before any
 * listener receives it. Counting is left to TraSystemManager's join and leave listeners.
 */
@Mixin(EntityJoinLevelEvent.class)
public class EntityJoinLevelEventMixin {

    /**
     * 在实体加入世界时检查生成限制
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void onEntityJoinLevel(Entity entity, Level level, CallbackInfo ci) {
        // Players and non-living entities are not limited.
        if (level.m_5776_() || !(entity instanceof LivingEntity livingEntity) || entity instanceof Player) {
            return;
        }
        
        TraSystemManager traManager = TraSystemManager.getInstance();
        TeamManager teamManager = TeamManager.getInstance();
        
        // 获取实体的模组ID和世界名
        String modId = teamManager.getEntityModId(livingEntity);
        String levelName = level.m_46472_().m_135782_().toString();

        // 检查该模组是否已达到生成限制
         if (teamManager.hasTraSystemType(modId, TeamManager.TraSystemType.SPAWN_LIMIT)) {
            if (!traManager.strictCanSpawnEntity(livingEntity, levelName)) {
                // 阻止实体生成
                EntityJoinLevelEvent event = (EntityJoinLevelEvent) (Object) this;
                event.setCanceled(true);
                Util.m_143785_("Mixin拦截: 阻止了模组 " + modId + " 的实体生成，已达到限制");
            }
        }
    }
}
