package net.minecraft.world.level.storage.loot;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

/** Stand-in for Minecraft's LootDataManager, written for this mod: an entity type's loot table from the data file. */
public class LootDataManager {
    /** getLootTable: the loot items of the entity type whose table this is; empty for any other id. */
    public LootTable m_278676_(ResourceLocation id) {
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            if (type.getDefaultLootTable().equals(id)) {
                return new LootTable(type.getLoot());
            }
        }
        return new LootTable(List.of());
    }
}
