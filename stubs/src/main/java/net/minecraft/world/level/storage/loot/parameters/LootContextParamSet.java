package net.minecraft.world.level.storage.loot.parameters;

/** Stand-in for Minecraft's LootContextParamSet, written for this mod: a named set of loot parameters. */
public class LootContextParamSet {
    private final String name;

    public LootContextParamSet(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
