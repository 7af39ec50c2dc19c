package net.minecraft.server.level;

import net.minecraft.world.*;
import net.minecraft.world.item.*;
import net.minecraft.world.item.context.*;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.state.*;
import net.minecraft.world.phys.*;

/** Stand-in for Minecraft 1.20.1 (with Forge's first-use hook): a server player's game mode and item use. */
public class ServerPlayerGameMode {
    protected final ServerPlayer f_9245_;
    public ServerPlayerGameMode(ServerPlayer player) { this.f_9245_ = player; }
    /**
     * Minecraft's spectator and item cooldown checks are skipped, so such players can still use
     * items.
     */
    public InteractionResult m_6261_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (stack.m_41619_()) { return InteractionResult.PASS; }
        int count = stack.m_41613_();
        InteractionResultHolder<ItemStack> result = stack.m_41682_(level, player, hand);
        ItemStack after = result.m_19095_();
        if (after != stack || after.m_41613_() != count) { player.m_21008_(hand, after.m_41619_() ? ItemStack.f_41583_ : after); }
        return result.m_19089_();
    }
    /**
     * No Forge RightClickBlock event is posted before onItemUseFirst.
     */
    public InteractionResult m_7179_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        UseOnContext context = new UseOnContext(player, hand, hit);
        if (!stack.m_41619_()) {
            InteractionResult first = stack.m_41720_().onItemUseFirst(stack, context);
            if (first != InteractionResult.PASS) { return first; }
        }
        boolean bypass = player.m_6144_() && (!player.m_21205_().m_41619_() || !player.m_21206_().m_41619_());
        if (!bypass) {
            BlockState state = level.m_8055_(hit.m_82425_());
            InteractionResult used = state.m_60664_(level, player, hand, hit);
            if (used.m_19077_()) { return used; }
        }
        if (stack.m_41619_()) { return InteractionResult.PASS; }
        return stack.m_41661_(context);
    }
}
