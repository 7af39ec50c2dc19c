/*
 * Checks that a legacy callback run through LegacyTilePlayers.run, and ended by an exception,
 * leaves no trace. Afterwards the block at the probed position, the deferred afterCommit effect,
 * the player's mfcl_legacy_entity bytes and the RESEARCHER1 completion must all be as they were
 * before the callback. Inside the callback the host player is resolved as a legacy player, the
 * research is completed and a packet is sent, a block is placed, an effect is queued, and then a
 * marker exception is thrown. Only that exact marker is accepted as the expected outcome; then the
 * research state is re-read inside a player-state scope.
 */
package github.com.gengyoubo.mfcl.content;

import github.com.gengyoubo.mfcl.bridge.LegacyServices;
import github.com.gengyoubo.mfcl.bridge.LegacyWorlds;

import java.util.Arrays;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class OuterPlayerHostAcceptance {
    private OuterPlayerHostAcceptance() {
    }

    /**
     * Requires that RESEARCHER1 is not yet complete for this player and that the legacy player
     * query finds a player within 2 of the host player's own coordinates; on success it adds one
     * key to proof.
     */
    public static void verifyRollback(ModernContentBridge content,
            ServerPlayer player, Map<String, Object> proof) throws Exception {
        LegacyServices services = content.services();
        ClassLoader loader = services.loader();
        ServerLevel level = player.m_284548_();
        Object world = services.worlds().bound(level);
        BlockPos pos = player.m_20183_().m_6630_(4);
        BlockState beforeBlock = level.m_8055_(pos);
        // Snapshot compared with Arrays.equals after the rollback, so any change in the stored
        // bytes fails the check.
        byte[] before = player.getPersistentData()
                .m_128463_("mfcl_legacy_entity");
        // Single-element array so the lambda can count effect runs; it must still be 0 afterwards.
        int[] effects = {0};
        Class<?> managerType = loader.loadClass(
                "thaumcraft.common.lib.research.ResearchManager");
        try {
            LegacyTilePlayers.run(content, level, pos, () -> {
                Object actor = LegacyWorlds.closestPlayer(world,
                        player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        2d);
                if (actor == null) {
                    throw new IllegalStateException(
                            "Player query did not resolve the host player");
                }
                // Guards the fixture: if the research were already complete, the rollback check
                // could not tell a retained completion from an old one.
                if ((Boolean) managerType.getMethod(
                                "isResearchComplete", String.class, String.class)
                        .invoke(null, player.m_7755_().getString(), "RESEARCHER1")) {
                    throw new IllegalStateException(
                            "Rollback fixture is already completed");
                }
                Object proxy = loader.loadClass(
                                "thaumcraft.common.Thaumcraft")
                        .getField("proxy")
                        .get(null);
                Object manager = proxy.getClass()
                        .getMethod("getResearchManager").invoke(proxy);
                managerType.getMethod("completeResearch",
                                loader.loadClass("net.minecraft.entity.player.EntityPlayer"),
                                String.class)
                        .invoke(manager, actor, "RESEARCHER1");
                Object packet = loader.loadClass(
                                "thaumcraft.common.lib.network.playerdata.PacketResearchComplete")
                        .getConstructor(String.class).newInstance("RESEARCHER1");
                Object wrapper = loader.loadClass(
                                "thaumcraft.common.lib.network.PacketHandler")
                        .getField("INSTANCE").get(null);
                wrapper.getClass().getMethod("sendTo",
                                loader.loadClass("cpw.mods.fml.common.network."
                                        + "simpleimpl.IMessage"),
                                loader.loadClass("net.minecraft.entity.player.EntityPlayerMP"))
                        .invoke(wrapper, packet, actor);
                // A world change that must be undone when the callback fails.
                level.m_7731_(pos, Blocks.f_50069_.m_49966_(), 3);
                // Registered to run only after a successful commit; since the callback throws, the
                // counter must never move.
                content.afterCommit(level, () -> effects[0]++);
                throw new IllegalStateException(
                        "intentional tile player rollback");
            });
            // Reached only if run returned normally; AssertionError is not an
            // IllegalStateException, so the catch below does not hide it.
            throw new AssertionError("The tile failure was swallowed");
        } catch (IllegalStateException expected) {
            // Any other IllegalStateException, such as an unresolved player, is rethrown
            // unchanged.
            if (!expected.getMessage().equals(
                    "intentional tile player rollback")) {
                throw expected;
            }
        }
        if (!beforeBlock.equals(level.m_8055_(pos)) || effects[0] != 0
                || !Arrays.equals(before, player.getPersistentData()
                .m_128463_("mfcl_legacy_entity"))) {
            throw new IllegalStateException(
                    "Failed tile callback committed world/player/deferred effects");
        }
        // Research state is read inside the playerState scope of the bound world, so the check
        // sees the legacy player data rather than a stale view.
        services.items().inLegacy(() -> {
            try (AutoCloseable state = services.playerState().enter(world)) {
                if ((Boolean) managerType.getMethod(
                                "isResearchComplete", String.class, String.class)
                        .invoke(null, player.m_7755_().getString(), "RESEARCHER1")) {
                    throw new IllegalStateException(
                            "Failed tile callback retained research in memory");
                }
                return null;
            }
        });
        proof.put("failedTilePlayerKnowledgeWorldAndEffectsRollback", true);
    }
}
