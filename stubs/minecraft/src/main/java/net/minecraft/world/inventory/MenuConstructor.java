package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.*;

/** Stand-in for Minecraft 1.20.1: creates a menu for a player. */
@FunctionalInterface public interface MenuConstructor { AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player); }
