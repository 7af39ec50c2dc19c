package net.minecraftforge.network;

import java.util.*;
import java.util.function.*;
import net.minecraft.client.*;
import net.minecraft.client.gui.screens.*;
import net.minecraft.network.*;
import net.minecraft.network.chat.*;
import net.minecraft.network.protocol.*;
import net.minecraft.network.protocol.game.*;
import net.minecraft.server.level.*;
import net.minecraft.server.network.*;
import net.minecraft.world.*;
import net.minecraft.world.inventory.*;
import net.minecraftforge.common.extensions.*;

/** Stand-in for Forge's network hooks: opening a menu with extra data for the client's copy. */
public final class NetworkHooks {
    private NetworkHooks() {}
    /**
     * The extra data has no size limit here, unlike Forge, which rejects a buffer past its limit.
     */
    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraData) {
        OptionalInt id = player.m_5893_(provider);
        if (id.isEmpty()) return;
        AbstractContainerMenu menu = player.f_36096_;
        FriendlyByteBuf data = new FriendlyByteBuf();
        extraData.accept(data);
        ServerGamePacketListenerImpl connection = player.f_8924_.m_6846_().connection(player);
        if (connection != null) { connection.m_9829_(new OpenContainer(menu.m_6772_(), id.getAsInt(), provider.m_5446_(), data.array())); }
    }
    public record OpenContainer(MenuType<?> type, int windowId, Component title, byte[] data) implements Packet<ClientGamePacketListener> {
        @Override public void m_5797_(ClientGamePacketListener handler) {
            Minecraft minecraft = Minecraft.m_91087_();
            AbstractContainerMenu menu = IForgeMenuType.create(type, windowId, minecraft.f_91074_.m_150109_(), new FriendlyByteBuf(data));
            minecraft.f_91074_.f_36096_ = menu;
            MenuScreens.m_96201_(type, minecraft, menu, title);
        }
    }
}
