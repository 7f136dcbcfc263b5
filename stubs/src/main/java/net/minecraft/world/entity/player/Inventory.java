package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's Inventory, written for this mod: 36 slots. */
public class Inventory {
    private final List<ItemStack> items = new ArrayList<>();

    public Inventory() {
        for (int i = 0; i < 36; i++) {
            items.add(ItemStack.f_41583_);
        }
    }

    /** getContainerSize */
    public int m_6643_() {
        return items.size();
    }

    /** getItem */
    public ItemStack m_8020_(int slot) {
        return items.get(slot);
    }

    /** Puts a stack into the first empty slot; false when full. */
    public boolean add(ItemStack stack) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).m_41619_()) {
                items.set(i, stack);
                return true;
            }
        }
        return false;
    }
}
