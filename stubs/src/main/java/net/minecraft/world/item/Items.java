package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's Items, written for this mod: the items it names. */
public class Items {
    public static final Item AIR = BuiltInRegistries.ITEM.get(new ResourceLocation("minecraft", "air"));
    /** TOTEM_OF_UNDYING */
    public static final Item f_42747_ = BuiltInRegistries.ITEM.get(new ResourceLocation("minecraft", "totem_of_undying"));
}
