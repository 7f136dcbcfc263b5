package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's LootTable, written for this mod: one stack of each listed item. */
public class LootTable {
    private final List<ResourceLocation> items;

    public LootTable(List<ResourceLocation> items) {
        this.items = items;
    }

    /** getRandomItems */
    public List<ItemStack> m_287195_(LootParams params) {
        // The params are ignored and nothing is random, unlike Minecraft, which rolls the table's
        // pools.
        List<ItemStack> drops = new ArrayList<>();
        for (ResourceLocation id : items) {
            Item item = BuiltInRegistries.ITEM.get(id);
            if (item != null) {
                drops.add(new ItemStack(item));
            }
        }
        return drops;
    }
}
