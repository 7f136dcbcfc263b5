/*
 * Registers a mixin on Level that adds no members or injections.
 */
package ixbenor.mixins;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(Level.class)
public class LevelMixin {
    //目前没啥用
}
