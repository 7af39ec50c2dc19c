package net.minecraft.world.inventory;

import java.util.*;
import net.minecraft.world.item.*;

/** Stand-in for Minecraft 1.20.1: a crafting grid owned by a menu, which it tells of every change. */
public class TransientCraftingContainer implements CraftingContainer {
    private final List<ItemStack> items = new ArrayList<>();
    private final AbstractContainerMenu menu;
    private final int width;
    private final int height;
    public TransientCraftingContainer(AbstractContainerMenu menu, int width, int height) {
        this.menu = menu;
        this.width = width;
        this.height = height;
        for (int i = 0; i < width * height; i++) { items.add(ItemStack.f_41583_); }
    }
    @Override public int m_6643_() { return items.size(); }
    @Override public ItemStack m_8020_(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_; }
    @Override public void m_6836_(int slot, ItemStack stack) {
        items.set(slot, stack == null ? ItemStack.f_41583_ : stack);
        menu.m_6199_(this);
    }
    /**
     * Notifies the menu, while in Minecraft this method of the grid has an empty body.
     */
    @Override public void m_6596_() { menu.m_6199_(this); }
    @Override public int m_39347_() { return width; }
    @Override public int m_39346_() { return height; }
}
