package net.minecraftforge.common.extensions;

import java.util.*;
import java.util.concurrent.*;
import net.minecraft.network.*;
import net.minecraft.world.entity.player.*;
import net.minecraft.world.inventory.*;
import net.minecraftforge.network.*;

/** Stand-in for Forge's menu types whose client menu is built from extra data. */
public interface IForgeMenuType {
    Map<MenuType<?>, IContainerFactory<?>> FACTORIES = new ConcurrentHashMap<>();
    static <T extends AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) {
        MenuType<T> type = new MenuType<>(factory);
        FACTORIES.put(type, factory);
        return type;
    }
    static AbstractContainerMenu create(MenuType<?> type, int windowId, Inventory inventory, FriendlyByteBuf data) {
        IContainerFactory<?> factory = FACTORIES.get(type);
        return factory != null ? factory.create(windowId, inventory, data) : type.m_39985_(windowId, inventory);
    }
}
