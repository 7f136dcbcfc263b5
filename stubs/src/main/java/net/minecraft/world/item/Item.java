package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

/** Stand-in for Minecraft's Item, written for this mod: a registered item with an optional durability. */
public class Item {
    private final int maxDamage;

    public Item(int maxDamage) {
        this.maxDamage = maxDamage;
    }

    public int getMaxDamage() {
        return maxDamage;
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.m_7981_(this));
    }
}
