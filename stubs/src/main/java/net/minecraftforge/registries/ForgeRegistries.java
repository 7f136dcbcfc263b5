package net.minecraftforge.registries;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

/** Stand-in for Forge's ForgeRegistries, written for this mod: the entity type and item registries. */
public class ForgeRegistries {
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = BuiltInRegistries.ENTITY_TYPE;
    public static final IForgeRegistry<Item> ITEMS = BuiltInRegistries.ITEM;
}
