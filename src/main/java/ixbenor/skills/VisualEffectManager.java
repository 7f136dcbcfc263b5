/*
 * Shows LearnHurt adaptation with dust particles and sets the glowing flag. On the server, and
 * only for entities of a mod with LEARN_HURT, handleHurtEffect turns a count into the level count
 * / max. It then spawns blue, green or purple dust around the entity, with extra particles at full
 * adaptation; the sound hook does nothing. updateGlowingEffect reads the persistent tag that
 * LearnHurtSkill writes and makes the entity glow once any source reaches the configured maximum.
 */
package ixbenor.skills;

import ixbenor.config.SuperCreatureConfig;
import ixbenor.managers.TeamManager;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Vector3f;

/**
 * 视觉效果管理器
 * 
 * 负责处理与超级生物技能相关的视觉效果，如粒子效果、发光效果等
 */
public class VisualEffectManager {
    
    private static final VisualEffectManager INSTANCE = new VisualEffectManager();
    
    // 部分适应 - 绿色
    private static final Vector3f GREEN_COLOR = new Vector3f(0.0f, 1.0f, 0.0f);
    // 完全适应 - 紫色
    private static final Vector3f PURPLE_COLOR = new Vector3f(0.5f, 0.0f, 0.5f);
    // 未适应 - 蓝色
    private static final Vector3f BLUE_COLOR = new Vector3f(0.0f, 0.0f, 1.0f);
    
    public static VisualEffectManager getInstance() {
        return INSTANCE;
    }
    
    /**
     * 处理LearnHurt技能的受击视觉效果
     * 
     * @param entity 受击实体
     * @param damageSource 伤害来源标识
     * @param damageAmount 伤害值
     * @param adaptationCount 适应次数
     * @param maxAdaptations 最大适应次数
     */
    public void handleHurtEffect(LivingEntity entity, String damageSource, 
                               float damageAmount, int adaptationCount, int maxAdaptations) {
        // Particles are sent through the server level below, so client-side calls have to stop
        // here.
        if (entity.m_9236_().f_46443_) {
            return; // 只在服务器端执行
        }
        
        TeamManager manager = TeamManager.getInstance();
        String modId = manager.getEntityModId(entity);
        
        // The skill check is made per mod, the same way LearnHurtSkill.shouldApply does, but
        // without the global enable switch.
        if (!manager.hasSuperCreatureType(modId, TeamManager.SuperCreatureType.LEARN_HURT)) {
            return;
        }
        
        // 计算适应程度（0.0-1.0）
        float adaptationLevel = (float)adaptationCount / maxAdaptations;
        
        // 在实体周围生成粒子效果
        spawnAdaptationParticles(entity, adaptationLevel);
        
        // 播放适应音效
        playAdaptationSound(entity, adaptationLevel);
    }
    
    /**
     * 在实体周围生成适应粒子效果
     */
    private void spawnAdaptationParticles(LivingEntity entity, float adaptationLevel) {
        // 不同适应程度使用不同颜色
        Vector3f particleColor;
        
        if (adaptationLevel >= 1.0f) {
            // 完全适应 - 紫色
            particleColor = PURPLE_COLOR;
        } else if (adaptationLevel > 0.0f) {
            // 部分适应 - 绿色
            particleColor = GREEN_COLOR;
        } else {
            // 未适应 - 蓝色
            particleColor = BLUE_COLOR;
        }
        
        // 创建粒子效果
        DustParticleOptions particleOptions = new DustParticleOptions(particleColor, 1.0f);
        
        // 在实体周围生成粒子
        int particleCount = 5 + (int)(adaptationLevel * 10);
        // The count grows with the level, and the int cast truncates: 5 at level 0, 11 at 0.6 (5 +
        // 6) and 15 at 1.0.
        for (int i = 0; i < particleCount; i++) {
            // Each offset multiplies a random value, minus 0.5 for the horizontal axes, by an
            // entity dimension, so particles scatter around and above the entity's position.
            double offsetX = (entity.m_217043_().m_188500_() - 0.5) * entity.m_20205_();
            double offsetY = entity.m_217043_().m_188500_() * entity.m_20206_();
            double offsetZ = (entity.m_217043_().m_188500_() - 0.5) * entity.m_20205_();
            
            double velocityX = (entity.m_217043_().m_188500_() - 0.5) * 0.1;
            double velocityY = entity.m_217043_().m_188500_() * 0.1;
            double velocityZ = (entity.m_217043_().m_188500_() - 0.5) * 0.1;
            
            ((ServerLevel) entity.m_9236_()).m_8767_(
                particleOptions,
                entity.m_20185_() + offsetX,
                entity.m_20186_() + offsetY,
                entity.m_20189_() + offsetZ,
                0,
                velocityX,
                velocityY,
                velocityZ,
                1.0
            );
        }
        
        // 添加额外的发光效果（如果完全适应）
        if (adaptationLevel >= 1.0f) {
            // 发光粒子
            for (int i = 0; i < 3; i++) {
                // At full adaptation these 3 particles of a second type come on top of the purple
                // dust, so a fully adapted hit sends 18 particles in all.
                double offsetX = (entity.m_217043_().m_188500_() - 0.5) * entity.m_20205_();
                double offsetY = entity.m_217043_().m_188500_() * entity.m_20206_();
                double offsetZ = (entity.m_217043_().m_188500_() - 0.5) * entity.m_20205_();
                
                ((ServerLevel) entity.m_9236_()).m_8767_(
                    ParticleTypes.f_123750_,
                    entity.m_20185_() + offsetX,
                    entity.m_20186_() + offsetY,
                    entity.m_20189_() + offsetZ,
                    0,
                    0.0,
                    0.1,
                    0.0,
                    1.0
                );
            }
        }
    }
    
    /**
     * 播放适应音效（目前不播放任何音效）
     */
    private void playAdaptationSound(LivingEntity entity, float adaptationLevel) {
    }
    
    /**
     * 更新实体的发光状态以反映适应程度
     * 
     * @param entity 目标实体
     */
    public void updateGlowingEffect(LivingEntity entity) {
        TeamManager manager = TeamManager.getInstance();
        String modId = manager.getEntityModId(entity);
        
        if (!manager.hasSuperCreatureType(modId, TeamManager.SuperCreatureType.LEARN_HURT)) {
            // 如果没有技能，移除发光效果
            if (entity.m_142038_()) {
                entity.m_146915_(false);
            }
            return;
        }
        
        // 检查是否完全适应
        CompoundTag adaptationCounts = entity.getPersistentData().m_128469_("LearnHurt_AdaptationCounts");
        int maxAdaptations = SuperCreatureConfig.getLearnHurtMaxAdaptations();
        boolean fullyAdapted = false;
        
        // One source at or over the maximum is enough to glow, so the loop stops at the first such
        // key.
        for (String key : adaptationCounts.m_128431_()) {
            int count = adaptationCounts.m_128451_(key);
            if (count >= maxAdaptations) {
                fullyAdapted = true;
                break;
            }
        }
        
        // 设置发光效果
        entity.m_146915_(fullyAdapted);
    }
}
