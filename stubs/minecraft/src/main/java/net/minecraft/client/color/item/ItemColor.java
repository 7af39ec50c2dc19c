package net.minecraft.client.color.item;

import net.minecraft.world.item.*;

/** Stand-in for Minecraft 1.20.1's item tint function. */
@FunctionalInterface public interface ItemColor { int m_92671_(ItemStack stack, int tintIndex); }
