package net.minecraftforge.network;

import net.minecraft.network.*;
import net.minecraft.world.entity.player.*;
import net.minecraft.world.inventory.*;

/** Stand-in for Forge's client menu factory that reads the server's extra data. */
@FunctionalInterface public interface IContainerFactory<T extends AbstractContainerMenu> extends MenuType.MenuSupplier<T> {
    T create(int windowId, Inventory inventory, FriendlyByteBuf data);
    @Override default T m_39994_(int windowId, Inventory inventory) { return create(windowId, inventory, null); }
}
