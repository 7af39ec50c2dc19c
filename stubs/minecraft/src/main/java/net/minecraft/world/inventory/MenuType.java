package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.*;

/** Stand-in for Minecraft 1.20.1: a menu type that builds its menu on the client side. */
public class MenuType<T extends AbstractContainerMenu> {
    private final MenuSupplier<T> constructor;
    public MenuType(MenuSupplier<T> constructor) { this.constructor = constructor; }
    public T m_39985_(int id, Inventory inventory) { return constructor.m_39994_(id, inventory); }
    @FunctionalInterface public interface MenuSupplier<T extends AbstractContainerMenu> { T m_39994_(int id, Inventory inventory); }
}
