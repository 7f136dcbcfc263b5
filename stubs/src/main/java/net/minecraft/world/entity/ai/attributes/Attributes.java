package net.minecraft.world.entity.ai.attributes;

/** Stand-in for Minecraft's Attributes, written for this mod: the attributes it reads. */
public class Attributes {
    /** MAX_HEALTH */
    public static final Attribute f_22276_ = new Attribute("generic.max_health");
}
