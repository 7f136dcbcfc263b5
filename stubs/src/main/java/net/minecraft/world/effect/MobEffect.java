package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;

/** Stand-in for Minecraft's MobEffect, written for this mod: a registered effect. */
public class MobEffect {
    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.f_256974_.m_7981_(this));
    }
}
