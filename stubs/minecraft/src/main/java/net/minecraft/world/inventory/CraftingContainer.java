package net.minecraft.world.inventory;

import net.minecraft.world.*;

/** Stand-in for Minecraft 1.20.1: a crafting grid. */
public interface CraftingContainer extends Container {
    int m_39347_();
    int m_39346_();
}
