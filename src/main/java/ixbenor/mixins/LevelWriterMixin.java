/*
 * Registers a mixin on the LevelWriter interface that adds no members.
 */
package ixbenor.mixins;

import net.minecraft.world.level.LevelWriter;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(LevelWriter.class)
public interface LevelWriterMixin {
    //目前没啥用
}
