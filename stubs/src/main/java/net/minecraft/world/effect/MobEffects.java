package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's MobEffects, written for this mod: the effects it gives. */
public class MobEffects {
    /** REGENERATION */
    public static final MobEffect f_19605_ = get("regeneration");
    /** ABSORPTION */
    public static final MobEffect f_19617_ = get("absorption");
    /** FIRE_RESISTANCE */
    public static final MobEffect f_19607_ = get("fire_resistance");

    private static MobEffect get(String path) {
        return BuiltInRegistries.f_256974_.get(new ResourceLocation("minecraft", path));
    }
}
