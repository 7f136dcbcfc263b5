/*
 * Wraps a MobEffect to find the namespace of its name in the built-in registry, and reports
 * whether that namespace is "minecraft". The static helpers build a throwaway instance for one-off
 * checks.
 */
package ixbenor.Method;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;

/**
 * 药水效果工具类
 * 提供获取药水效果注册模组ID的方法
 */
public class KnowEffect {
    
    private final MobEffect effect;
    
    /**
     * 构造函数
     * @param effect 药水效果实例
     */
    public KnowEffect(MobEffect effect) {
        this.effect = effect;
    }
    
    /**
     * 获取药水效果注册的模组ID
     * @return 模组ID，如果无法获取则返回"unknown"
     */
    public String getModId() {
        ResourceLocation registryName = BuiltInRegistries.f_256974_.m_7981_(effect);
        // An effect with no registry name yields "unknown", which isVanillaEffect treats as
        // non-vanilla, so MixinLivingEntity.onAddEffect refuses it for NO_MODBUFF entities.
        if (registryName != null) {
            return registryName.m_135827_();
        }
        return "unknown";
    }
    
    /**
     * 检查此效果是否来自原版（minecraft命名空间）
     * @return 如果是原版效果返回true，否则返回false
     */
    public boolean isVanillaEffect() {
        return "minecraft".equals(getModId());
    }
    
    /**
     * 静态工具方法：获取药水效果的模组ID
     * @param effect 药水效果
     * @return 模组ID
     */
    public static String getModIdFromEffect(MobEffect effect) {
        return new KnowEffect(effect).getModId();
    }
    
    /**
     * 静态工具方法：检查药水效果是否来自原版
     * @param effect 药水效果
     * @return 如果是原版效果返回true
     */
    public static boolean isVanillaEffect(MobEffect effect) {
        return new KnowEffect(effect).isVanillaEffect();
    }
}
