package net.minecraft.client.gui.screens.inventory;

import net.minecraft.world.inventory.*;

/** Stand-in for Minecraft 1.20.1's screen-with-menu view. */
public interface MenuAccess<T extends AbstractContainerMenu> {}
