package github.com.gengyoubo.mfcl.content;

import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.bridge.LegacyDeviceContainers;

import java.util.List;
import java.util.concurrent.Callable;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Collects the item drops legacy code spawns while it acts for a player and drops them as host items. */
final class LegacyItemDrops {
    private LegacyItemDrops() {
    }

    /**
     * Drops are spawned only after the surrounding logic transaction commits, so a rolled-back
     * action cannot leave items behind; a failing action drops nothing.
     */
    static <T> T capture(ModernContentBridge content, Player player, Callable<T> action) throws Exception {
        List<LegacyClientData.Stack> dropped;
        T result;
        try (LegacyDeviceContainers.Drops drops = LegacyDeviceContainers.drops()) {
            result = action.call();
            dropped = List.copyOf(drops.stacks());
        }
        for (LegacyClientData.Stack stack : dropped) {
            ItemStack host = host(content, stack);
            if (!host.m_41619_()) content.afterCommit(player.m_9236_(), () -> player.m_36176_(host, false));
        }
        return result;
    }

    /**
     * Representations and tags go through gameplayStack; a tag it refuses is dropped rather than
     * the item. An unmapped drop is logged and comes back empty. Also converts the items legacy
     * code spawns outside a scope (LevelWorldBridge).
     */
    static ItemStack host(ModernContentBridge content, LegacyClientData.Stack stack) {
        ItemStack host;
        try {
            host = content.gameplayStack(stack);
        } catch (RuntimeException unmapped) {
            host = content.mapStack(stack);
        }
        if (host.m_41619_()) LogUtils.getLogger().warn("MFCL lost an unmapped legacy drop {}@{} x{}",
            stack.key(), stack.metadata(), stack.count());
        return host;
    }
}
