package net.minecraft.world.entity.ai.attributes;

/** Stand-in for Minecraft's Attribute, written for this mod: a named attribute. */
public class Attribute {
    private final String name;

    public Attribute(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
