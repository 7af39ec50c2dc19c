/*
 * Checks that a legacy research prerequisite keeps its dependent locked until a completion packet
 * arrives. It is driven one call per client tick by BookHostSmokeProbe, and tick returns true only
 * after every phase has passed. Phase 0 seeds server-side knowledge that completes all research
 * except one chosen parent and its child. Later phases open the book, verify the child is locked,
 * complete the parent through the legacy research manager and packet, and verify the still-open
 * browser, then a reopened one. parent and child are set by seed and read by complete and verify,
 * so seed must finish first.
 */
package github.com.gengyoubo.mfcl.client;

import github.com.gengyoubo.mfcl.bridge.LegacyPackets;
import github.com.gengyoubo.mfcl.bridge.LegacyServices;
import github.com.gengyoubo.mfcl.bridge.LegacyTiles;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;
import github.com.gengyoubo.mfcl.content.ScanSyncChannel;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;

import org.lwjgl.glfw.GLFW;

/** Checks that an original research prerequisite keeps its dependent locked until a completion packet unlocks it. */
final class BookPrerequisiteHostAcceptance {
    private final ModernContentBridge content;
    private final Map<String, Object> proof;
    /**
     * Server-thread task from seed or complete; each call to tick checks it first.
     */
    private CompletableFuture<?> pending;
    /**
     * Chosen by seed; null until then.
     */
    private String parent;
    private String child;
    /**
     * Phases run 0 to 5; each waits for a screen change or finished task plus a few ticks.
     */
    private int phase;
    private int frames;

    BookPrerequisiteHostAcceptance(ModernContentBridge content, Map<String, Object> proof) {
        this.content = content;
        this.proof = proof;
    }

    boolean tick(Minecraft mc) throws Exception {
        // join rethrows the server failure as soon as it is known, even while a phase is waiting
        // on something else.
        if (pending != null && pending.isCompletedExceptionally()) pending.join();
        if (phase == 0) {
            // Checked exceptions are wrapped so the future completes exceptionally and join
            // reports them.
            pending = mc.m_91092_().m_18707_(() -> {
                try {
                    seed(mc);
                } catch (Exception failure) {
                    throw new IllegalStateException(failure);
                }
            });
            phase = 1;
            frames = 0;
        } else if (phase == 1 && pending.isDone() && ++frames > 20) {
            pending.join();
            mc.f_91072_.m_233721_(mc.f_91074_, InteractionHand.MAIN_HAND);
            phase = 2;
            frames = 0;
        } else if (phase == 2 && mc.f_91080_ != null && ++frames > 20) {
            // Must pass with the child still locked before complete is submitted.
            verify(mc, false);
            proof.put("unmetOriginalPrerequisiteRemainsLocked", child);
            pending = mc.m_91092_().m_18707_(() -> {
                try {
                    complete(mc);
                } catch (Exception failure) {
                    throw new IllegalStateException(failure);
                }
            });
            phase = 3;
            frames = 0;
        } else if (phase == 3 && pending.isDone() && ++frames > 20) {
            pending.join();
            verify(mc, true);
            proof.put("originalCompletionPacketUnlocksDependentWithoutReopening", parent + " -> " + child);
            mc.f_91080_.m_7933_(GLFW.GLFW_KEY_ESCAPE, 0, 0);
            phase = 4;
            frames = 0;
        } else if (phase == 4 && mc.f_91080_ == null && ++frames > 10) {
            mc.f_91072_.m_233721_(mc.f_91074_, InteractionHand.MAIN_HAND);
            phase = 5;
            frames = 0;
        } else if (phase == 5 && mc.f_91080_ != null && ++frames > 20) {
            verify(mc, true);
            proof.put("completedPrerequisiteSurvivesBookReopen", true);
            mc.f_91080_.m_7933_(GLFW.GLFW_KEY_ESCAPE, 0, 0);
            return true;
        }
        return false;
    }

    private ClassLoader loader() {
        return content.services().loader();
    }

    /**
     * Static lookup by key; seed treats a null result as an unknown parent and skips it.
     */
    private Object research(String key) throws Exception {
        return loader().loadClass("thaumcraft.api.research.ResearchCategories")
                .getMethod("getResearch", String.class).invoke(null, key);
    }

    /**
     * Identifies the player to legacy item use by UUID, name and position, with both rotations set
     * to zero.
     */
    private LegacyTiles.Placer source(ServerPlayer player) {
        return new LegacyTiles.Placer(player.m_20148_(), player.m_7755_().getString(), player.m_20185_(),
                player.m_20186_(), player.m_20189_(), 0.0F, 0.0F);
    }

    /**
     * Walks every category and research item, adding every key to the completed list. The child is
     * the first non-auto, non-virtual item that has a parent which is known, non-auto, non-virtual
     * and has zero warp. Parent and child are then removed, and the list becomes the player's
     * completed research in the legacy knowledge map.
     */
    private void seed(Minecraft mc) throws Exception {
        LegacyServices services = content.services();
        ServerPlayer player = mc.m_91092_().m_6846_().m_11314_().get(0);
        Object world = services.worlds().bound(player.m_284548_());
        services.items().inLegacy(() -> {
            try (AutoCloseable state = services.playerState().enter(world)) {
                Map<?, ?> categories = (Map<?, ?>) loader().loadClass("thaumcraft.api.research.ResearchCategories")
                        .getField("researchCategories").get(null);
                ArrayList<String> completed = new ArrayList<>();
                for (Object category : categories.values()) {
                    for (Object item : ((Map<?, ?>) category.getClass().getField("research").get(category)).values()) {
                        String key = (String) item.getClass().getField("key").get(item);
                        // Added before the skip test, so keys are still collected after a child
                        // has been chosen.
                        completed.add(key);
                        String[] parents = (String[]) item.getClass().getField("parents").get(item);
                        if (child != null || parents == null
                                || (Boolean) item.getClass().getMethod("isAutoUnlock").invoke(item)
                                || (Boolean) item.getClass().getMethod("isVirtual").invoke(item)) continue;
                        for (String candidate : parents) {
                            Object prerequisite = research(candidate);
                            if (prerequisite != null
                                    && !(Boolean) prerequisite.getClass().getMethod("isAutoUnlock").invoke(prerequisite)
                                    && !(Boolean) prerequisite.getClass().getMethod("isVirtual").invoke(prerequisite)
                                    && (Integer) loader().loadClass("thaumcraft.api.ThaumcraftApi")
                                    .getMethod("getWarp", Object.class).invoke(null, candidate) == 0) {
                                parent = candidate;
                                child = key;
                                break;
                            }
                        }
                    }
                }
                if (child == null) throw new IllegalStateException("No original prerequisite fixture");
                // remove(Object) drops only the first occurrence of a key.
                completed.remove(parent);
                completed.remove(child);
                Object proxy = loader().loadClass("thaumcraft.common.Thaumcraft").getField("proxy").get(null);
                Object knowledge = loader().loadClass("thaumcraft.common.CommonProxy").getField("playerKnowledge")
                        .get(proxy);
                ((Map) knowledge.getClass().getField("researchCompleted").get(knowledge))
                        .put(player.m_7755_().getString(), completed);
                Object actor = content.itemUse().legacyActor(world, source(player), null);
                // Stores the legacy actor's data in the player's persistent tag so complete can
                // restore it on a later server task.
                player.getPersistentData().m_128382_("mfcl_legacy_entity", services.playerData().read(actor));
                return null;
            }
        });
        // Sync messages are sent after inLegacy returns, so they carry the knowledge seeded above.
        content.itemUse().sync(world, source(player)).forEach(message -> ScanSyncChannel.sendToPlayer(player, message));
    }

    /**
     * Restores the legacy actor from the persistent tag, completes the parent through the research
     * manager and sends PacketResearchComplete to the actor. Packets for the player's UUID are
     * captured in the scope; exactly one is required, and it is forwarded over ScanSyncChannel.
     */
    private void complete(Minecraft mc) throws Exception {
        LegacyServices services = content.services();
        ServerPlayer player = mc.m_91092_().m_6846_().m_11314_().get(0);
        Object world = services.worlds().bound(player.m_284548_());
        services.items().inLegacy(() -> {
            try (AutoCloseable state = services.playerState().enter(world); LegacyPackets.Scope packets = LegacyPackets.capture(player.m_20148_())) {
                Object actor = content.itemUse().legacyActor(world, source(player), null);
                // Writing the stored data first lets the manager act on the state saved by seed.
                services.playerData().write(actor, player.getPersistentData().m_128463_("mfcl_legacy_entity"));
                Object proxy = loader().loadClass("thaumcraft.common.Thaumcraft").getField("proxy").get(null);
                Object manager = proxy.getClass().getMethod("getResearchManager").invoke(proxy);
                manager.getClass().getMethod("completeResearch",
                        loader().loadClass("net.minecraft.entity.player.EntityPlayer"), String.class)
                        .invoke(manager, actor, parent);
                Object packet = loader().loadClass("thaumcraft.common.lib.network.playerdata.PacketResearchComplete")
                        .getConstructor(String.class).newInstance(parent);
                Object wrapper = loader().loadClass("thaumcraft.common.lib.network.PacketHandler")
                        .getField("INSTANCE").get(null);
                wrapper.getClass().getMethod("sendTo",
                        loader().loadClass("cpw.mods.fml.common.network.simpleimpl.IMessage"),
                        loader().loadClass("net.minecraft.entity.player.EntityPlayerMP"))
                        .invoke(wrapper, packet, actor);
                // Saved again after completion so the reopened book in phase 5 is served the
                // updated state.
                player.getPersistentData().m_128382_("mfcl_legacy_entity", services.playerData().read(actor));
                if (packets.messages().size() != 1)
                    throw new IllegalStateException("Unexpected completion packets for " + parent + ": "
                            + packets.messages());
                packets.messages().forEach(message -> ScanSyncChannel.sendToPlayer(player, message));
                return null;
            }
        });
    }

    /**
     * Runs inside inLegacy against the open screen. The completed list must exist, must contain
     * the parent exactly when unlocked is true and must never contain the child. The private
     * canUnlockResearch check on the child must also equal unlocked.
     */
    private void verify(Minecraft mc, boolean unlocked) throws Exception {
        content.services().items().inLegacy(() -> {
            Object browser = ClientContainerBridge.active().legacyScreen(mc.f_91080_);
            if (!browser.getClass().getName().equals("thaumcraft.client.gui.GuiResearchBrowser"))
                throw new IllegalStateException("Book did not remain open");
            Map<?, ?> completed = (Map<?, ?>) browser.getClass().getField("completedResearch").get(null);
            List<?> entries = (List<?>) completed.get(mc.f_91074_.m_7755_().getString());
            // The child stays absent from the completed list in both cases; only its unlock gate
            // is expected to change.
            if (entries == null || entries.contains(parent) != unlocked || entries.contains(child))
                throw new IllegalStateException("Book prerequisite completion is stale: "
                        + parent + " -> " + child);
            Method canUnlock = browser.getClass().getDeclaredMethod("canUnlockResearch",
                    loader().loadClass("thaumcraft.api.research.ResearchItem"));
            canUnlock.setAccessible(true);
            if ((Boolean) canUnlock.invoke(browser, research(child)) != unlocked)
                throw new IllegalStateException("Original prerequisite gate did not update");
            return null;
        });
    }
}
