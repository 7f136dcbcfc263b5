/*
 * Registers a mixin on Entity that adds no members or injections.
 */
package ixbenor.mixins;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(Entity.class)
public abstract class EntityMixin {
    //目前没啥用
}
