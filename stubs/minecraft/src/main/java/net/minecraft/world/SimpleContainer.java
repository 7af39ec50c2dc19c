package net.minecraft.world;

import java.util.*;
import net.minecraft.world.item.*;

/** Stand-in for Minecraft 1.20.1: a container backed by an array. */
public class SimpleContainer implements Container {
    private final ItemStack[] items;
    private int changes;
    public SimpleContainer(int size) { items = new ItemStack[size]; Arrays.fill(items, ItemStack.f_41583_); }
    @Override public int m_6643_() { return items.length; }
    @Override public ItemStack m_8020_(int slot) { return slot >= 0 && slot < items.length ? items[slot] : ItemStack.f_41583_; }
    /**
     * No size cap here, while the real class trims stacks to the container limit.
     */
    @Override public void m_6836_(int slot, ItemStack stack) { items[slot] = stack == null ? ItemStack.f_41583_ : stack; m_6596_(); }
    @Override public void m_6596_() { changes++; }
}
