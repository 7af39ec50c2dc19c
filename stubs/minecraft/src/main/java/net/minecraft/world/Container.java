package net.minecraft.world;

import net.minecraft.world.item.*;

/** Stand-in for Minecraft 1.20.1: a fixed-size item container. */
public interface Container {
    int m_6643_();
    ItemStack m_8020_(int slot);
    void m_6836_(int slot, ItemStack stack);
    void m_6596_();
    default void m_6211_() { for (int i = 0; i < m_6643_(); i++) { m_6836_(i, ItemStack.f_41583_); } }
}
