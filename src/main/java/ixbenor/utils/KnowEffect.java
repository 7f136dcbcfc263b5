/*
 * Reports the mod namespace a mob effect is registered under by looking it up in the built-in
 * registry; the static helpers wrap a short-lived instance, and "vanilla" means the namespace is
 * minecraft.
 */
package ixbenor.utils;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;

/**
 * 效果信息工具类 - 提供效果相关的元数据
 * 专门处理MobEffect相关信息
 */
public class KnowEffect {
    
    private final MobEffect effect;
    
    public KnowEffect(MobEffect effect) {
        this.effect = effect;
    }
    
    /**
     * 获取效果来源模组ID
     * 返回注册表名的命名空间，未注册时返回"unknown"
     */
    public String getModId() {
        ResourceLocation registryName = BuiltInRegistries.f_256974_.m_7981_(effect);
        return registryName != null ? registryName.m_135827_() : "unknown";
    }
    
    /**
     * 判断是否为原版效果
     */
    public boolean isVanillaEffect() {
        // An unregistered effect yields "unknown" here, so it counts as non-vanilla.
        return "minecraft".equals(getModId());
    }
    
    /**
     * 静态工具方法 - 获取效果来源模组ID
     */
    public static String getModIdFromEffect(MobEffect effect) {
        // Each call builds a fresh wrapper, and nothing is cached between calls.
        return new KnowEffect(effect).getModId();
    }
    
    /**
     * 静态工具方法 - 判断是否为原版效果
     */
    public static boolean isVanillaEffect(MobEffect effect) {
        return new KnowEffect(effect).isVanillaEffect();
    }
}
