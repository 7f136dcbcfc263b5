package net.minecraft.world.level.storage.loot.parameters;

/** Stand-in for Minecraft's LootContextParamSets, written for this mod. */
public class LootContextParamSets {
    /** ENTITY */
    public static final LootContextParamSet f_81415_ = new LootContextParamSet("entity");
}
