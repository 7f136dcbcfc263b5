package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's SoundEvents, written for this mod: the sounds it plays. */
public class SoundEvents {
    /** player hurt */
    public static final SoundEvent f_12323_ = sound("entity.player.hurt");
    /** generic hurt */
    public static final SoundEvent f_11915_ = sound("entity.generic.hurt");
    /** shield block */
    public static final SoundEvent f_12346_ = sound("item.shield.block");
    /** totem use */
    public static final SoundEvent f_12513_ = sound("item.totem.use");

    private static SoundEvent sound(String path) {
        return new SoundEvent(new ResourceLocation("minecraft", path));
    }
}
