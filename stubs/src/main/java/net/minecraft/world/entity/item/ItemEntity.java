package net.minecraft.world.entity.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's ItemEntity, written for this mod: a dropped stack. */
public class ItemEntity extends Entity {
    private ItemStack stack = ItemStack.f_41583_;
    /**
     * Nothing here counts this down or checks it, unlike Minecraft, which lowers it each tick and
     * allows pickup only at zero.
     */
    private int pickUpDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(itemType(), level);
        m_6034_(x, y, z);
        this.stack = stack;
    }

    @SuppressWarnings("unchecked")
    private static EntityType<? extends ItemEntity> itemType() {
        return (EntityType<? extends ItemEntity>) BuiltInRegistries.ENTITY_TYPE.get(new ResourceLocation("minecraft", "item"));
    }

    /** setDefaultPickUpDelay */
    public void m_32060_() {
        pickUpDelay = 10;
    }

    public ItemStack getItem() {
        return stack;
    }
}
