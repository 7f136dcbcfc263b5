package net.minecraft.world.item;

/** Stand-in for Minecraft's ShieldItem, written for this mod: an item that blocks while in use. */
public class ShieldItem extends Item {
    public ShieldItem(int maxDamage) {
        super(maxDamage);
    }
}
