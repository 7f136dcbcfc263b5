package net.minecraft.world.level.storage.loot.parameters;

/** Stand-in for Minecraft's LootContextParam, written for this mod: a typed loot parameter name. */
public class LootContextParam<T> {
    private final String name;

    public LootContextParam(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
