package net.minecraft.client.multiplayer;

import net.minecraft.client.*;
import net.minecraft.client.player.*;
import net.minecraft.world.*;
import net.minecraft.world.entity.player.*;
import net.minecraft.world.item.*;
import net.minecraft.world.phys.*;

/** Stand-in for Minecraft 1.20.1's client interaction: runs the action client-side, then has the server repeat it. */
public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private final ClientPacketListener connection;
    public MultiPlayerGameMode(Minecraft minecraft, ClientPacketListener connection) {
        this.minecraft = minecraft;
        this.connection = connection;
    }
    public InteractionResult m_233721_(Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Unlike Minecraft, the stack the use returns is not put back into the hand.
        InteractionResult result = stack.m_41682_(minecraft.f_91073_, player, hand).m_19089_();
        connection.onServer(server -> server.f_8941_.m_6261_(server, server.m_284548_(), server.m_21120_(hand), hand));
        return result;
    }
    public void m_171799_(int containerId, int slot, int button, net.minecraft.world.inventory.ClickType type, Player player) {
        if (player.f_36096_.f_38840_ == containerId) player.f_36096_.m_150399_(slot, button, type, player);
        connection.onServer(server -> {
            if (server.f_36096_.f_38840_ != containerId) return;
            server.f_36096_.m_150399_(slot, button, type, server);
            server.f_36096_.m_38946_();
        });
    }
    public InteractionResult m_233732_(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        ItemStack stack = player.m_21120_(hand);
        net.minecraft.world.item.context.UseOnContext context = new net.minecraft.world.item.context.UseOnContext(player, hand, hit);
        InteractionResult result = stack.m_41619_() ? InteractionResult.PASS : stack.m_41720_().onItemUseFirst(stack, context);
        if (result == InteractionResult.PASS) {
            // Minecraft also fires Forge's right-click-block event and honours doesSneakBypassUse;
            // this stub does neither.
            boolean bypass = player.m_6144_() && (!player.m_21205_().m_41619_() || !player.m_21206_().m_41619_());
            InteractionResult used = bypass ? InteractionResult.PASS : minecraft.f_91073_.m_8055_(hit.m_82425_()).m_60664_(minecraft.f_91073_, player, hand, hit);
            result = used.m_19077_() || stack.m_41619_() ? used : stack.m_41661_(context);
        }
        connection.onServer(server -> server.f_8941_.m_7179_(server, server.m_284548_(), server.m_21120_(hand), hand, hit));
        return result;
    }
}
