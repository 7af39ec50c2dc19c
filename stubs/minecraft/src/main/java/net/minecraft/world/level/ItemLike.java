package net.minecraft.world.level;

import net.minecraft.world.item.*;

/** Stand-in for Minecraft 1.20.1: something that has an item form. */
public interface ItemLike { Item m_5456_(); }
