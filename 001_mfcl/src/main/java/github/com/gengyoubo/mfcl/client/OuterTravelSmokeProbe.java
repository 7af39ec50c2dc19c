/*
 * Runs a client-side acceptance test that creates a fresh world, sends the player through an
 * eldritch portal into the thaumcraft:outer_lands dimension and back, and records each check in a
 * JSON proof file. A client tick listener moves a stage counter forward. Each stage waits for the
 * client level's dimension and a frame count, then queues server-side work whose future later
 * ticks poll. The server steps build the overworld portal, run the legacy maze generation to
 * predict the outer portal, check arrival positions and persisted research, and write results into
 * the shared proof map. Any exception, or passing the six-minute deadline, ends the run through
 * finish.
 */
package github.com.gengyoubo.mfcl.client;

import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.HostWorldAccess;
import github.com.gengyoubo.mfcl.bridge.LegacyServices;
import github.com.gengyoubo.mfcl.bridge.LegacyTiles;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;
import github.com.gengyoubo.mfcl.content.OuterPlayerHostAcceptance;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.lwjgl.glfw.GLFW;

final class OuterTravelSmokeProbe {
    /**
     * Dimension key compared against both the client and server level keys to tell that the player
     * has reached the Outer Lands.
     */
    private static final ResourceKey<Level> OUTER = ResourceKey.m_135785_(
            Registries.f_256858_, ResourceLocation.parse("thaumcraft:outer_lands"));

    private final ModernContentBridge content;
    /**
     * Insertion-ordered, so the JSON keys come out in the order the stages recorded them, with
     * status and failure last.
     */
    private final Map<String, Object> proof = new LinkedHashMap<>();
    /**
     * Fixed when the probe is built in install, so the six minutes also cover the wait for the
     * title screen.
     */
    private final long deadline = System.nanoTime() + TimeUnit.MINUTES.toNanos(6);
    /**
     * Future of the last queued server step; tick joins it when it fails so the server-side
     * exception reaches the catch block.
     */
    private CompletableFuture<?> pending;
    /**
     * stage 99 means finished; frames counts settle ticks within a stage and is reset before the
     * next stage that uses it.
     */
    private int stage, frames;
    /**
     * Both are set by enterOverworldPortal on the server and read by the later arrival checks.
     */
    private BlockPos overworldPortal, outerPortal;

    private OuterTravelSmokeProbe(ModernContentBridge content) {
        this.content = content;
    }

    /**
     * The listener is never removed; once the run ends, tick returns early because finish sets
     * stage to 99.
     */
    static void install(ModernContentBridge content) {
        OuterTravelSmokeProbe probe = new OuterTravelSmokeProbe(content);
        MinecraftForge.EVENT_BUS.addListener((TickEvent.ClientTickEvent event) -> probe.tick(event));
    }

    private void tick(TickEvent.ClientTickEvent event) {
        // Only END-phase ticks count, so each client tick advances frames at most once.
        if (event.phase != TickEvent.Phase.END || stage == 99) return;
        var mc = Minecraft.m_91087_();
        try {
            // join on a failed future throws, which sends the server-side error to finish as the
            // failure.
            if (pending != null && pending.isCompletedExceptionally()) pending.join();
            if (System.nanoTime() > deadline) throw new IllegalStateException("Outer Lands travel smoke timed out at stage " + stage);
            // Stage 0 starts only once the title screen is the current screen and m_91265_ returns
            // null. The window is hidden and the world uses seed 42, a name made unique by the
            // current time, survival mode and peaceful difficulty.
            if (stage == 0 && mc.f_91080_ instanceof TitleScreen && mc.m_91265_() == null) {
                GLFW.glfwHideWindow(mc.m_91268_().m_85439_());
                mc.f_91066_.f_92126_ = false;
                mc.f_91066_.m_231984_().m_231514_(2);
                mc.m_231466_().m_233157_("mfcl-outer-" + System.currentTimeMillis(),
                        new LevelSettings("MFCL Outer Lands acceptance", GameType.SURVIVAL,
                                false, Difficulty.PEACEFUL, true,
                                new GameRules(), WorldDataConfiguration.f_244649_),
                        new WorldOptions(42L, false, false),
                        access -> access.m_175515_(Registries.f_256729_)
                                .m_246971_(WorldPresets.f_226438_)
                                .m_203334_().m_247748_());
                stage = 1;
            } else if (stage == 1 && mc.f_91074_ != null && mc.f_91073_ != null && mc.f_91080_ == null) {
                // The portal is built on the server thread; stage 2 then waits for the client to
                // report the new dimension.
                pending = server(mc, () -> { enterOverworldPortal(mc); return true; });
                stage = 2;
            } else if (stage == 2 && pending.isDone() && mc.f_91073_ != null && mc.f_91073_.m_46472_() == OUTER && ++frames > 40) {
                // pending.join confirms the portal step finished cleanly before its outerPortal
                // result is used.
                pending.join(); frames = 0; verifyClientResearch(mc);
                pending = server(mc, () -> { arrivedOuter(mc); return true; });
                stage = 3;
            } else if (stage == 3 && pending.isDone() && mc.f_91073_ != null
                    && mc.f_91073_.m_46472_() == Level.f_46428_ && ++frames > 10) {
                // Same pattern for the return: 11 ticks in the overworld, then the server-side
                // checks.
                pending.join(); pending = server(mc, () -> { arrivedOverworld(mc); return true; }); stage = 4; frames = 0;
            } else if (stage == 4 && pending.isDone() && ++frames >= 10) {
                // Waits 10 more ticks after the server checks finish, so the client research check
                // sees the state after the return.
                pending.join(); verifyClientResearch(mc); proof.put("status", "PASS"); finish(mc, null);
            }
        } catch (Throwable failure) {
            finish(mc, failure);
        }
    }

    private ServerPlayer player(Minecraft mc) {
        // Takes the first listed player, which assumes the single-player world created in stage 0
        // has exactly one player.
        return mc.m_91092_().m_6846_().m_11314_().get(0);
    }

    private void enterOverworldPortal(Minecraft mc) throws Exception {
        ServerLevel level = mc.m_91092_().m_129783_();
        ServerPlayer player = player(mc);
        // Column 200,200 is fixed; y is the heightmap value but never below 64. A block is set at
        // y - 1 so the portal stands on something.
        int x = 200, z = 200, y = Math.max(64, level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z));
        level.m_7731_(new BlockPos(x, y - 1, z), Blocks.f_50069_.m_49966_(), 3);
        overworldPortal = new BlockPos(x, y, z);
        // Run the original maze generation, then derive where its portal cell should be.
        LegacyServices services = content.services();
        ClassLoader loader = services.loader();
        // The maze is built at chunk coordinates 12,12 (200 >> 4), by calling run directly inside
        // the legacy context, so it finishes before portalCell reads it.
        services.items().inLegacy(() -> {
            ((Runnable) loader.loadClass("thaumcraft.common.lib.world.dim.MazeThread")
                    .getConstructor(int.class, int.class, int.class, int.class, long.class)
                    .newInstance(x >> 4, z >> 4, 15, 15, 99L)).run();
            return null;
        });
        outerPortal = portalCell(services, loader);
        proof.put("overworldPortal", overworldPortal.m_123344_());
        proof.put("expectedOuterPortal", outerPortal.m_123344_());
        level.m_7731_(overworldPortal, content.modernBlock(new HostWorldAccess.Block(
                "Thaumcraft:blockPortalEldritch", 0)), 3);
        // The player is placed at the portal block's centre, for example (200.5, y, 200.5), which
        // is meant to trigger the travel.
        player.m_287199_(0);
        player.m_8999_(level, x + 0.5, y, z + 0.5, 0, 0);
    }

    /**
     * Scans the legacy labyrinth map for the portal cell nearest to the overworld portal column.
     * This is the cell where the player should land.
     */
    private BlockPos portalCell(LegacyServices services, ClassLoader loader) throws Exception {
        return services.items().inLegacy(() -> {
            var labyrinth = (Map<?, ?>) loader.loadClass("thaumcraft.common.lib.world.dim.MazeHandler")
                    .getField("labyrinth").get(null);
            Class<?> cellType = loader.loadClass("thaumcraft.common.lib.world.dim.Cell");
            Class<?> locType = loader.loadClass("thaumcraft.common.lib.world.dim.CellLoc");
            BlockPos nearest = null;
            for (var entry : labyrinth.entrySet()) {
                // Each map value is a packed short that the legacy Cell constructor unpacks. Cells
                // whose feature byte is not 1 are skipped as non-portal cells.
                Object cell = cellType.getConstructor(short.class).newInstance((short) entry.getValue());
                if (cellType.getField("feature").getByte(cell) != 1) continue;
                // A cell location becomes the block centre of its chunk. For example, x = 12, z =
                // 12 gives (200, 53, 200).
                BlockPos pos = new BlockPos(locType.getField("x").getInt(entry.getKey()) * 16 + 8,
                        53, locType.getField("z").getInt(entry.getKey()) * 16 + 8);
                // A strict < keeps the first cell found when distances tie, so on a tie the map's
                // iteration order decides.
                if (nearest == null || pos.m_123331_(new BlockPos(200, 53, 200))
                        < nearest.m_123331_(new BlockPos(200, 53, 200))) nearest = pos;
            }
            if (nearest == null) throw new IllegalStateException("Maze has no portal cell");
            return nearest;
        });
    }

    private void arrivedOuter(Minecraft mc) throws Exception {
        ServerPlayer player = player(mc);
        ServerLevel level = player.m_284548_();
        if (level.m_46472_() != OUTER)
            throw new IllegalStateException("Server player is in " + level.m_46472_().m_135782_());
        proof.put("outerArrival", player.m_20182_().toString());
        // The player must be exactly one block off the portal centre on both x and z, within 0.01,
        // and no more than one block below it. For a portal at (200, 53, 200), x = 199.5 or 201.5
        // passes.
        if (Math.abs(Math.abs(player.m_20185_() - (outerPortal.m_123341_() + 0.5)) - 1.0) > 0.01
                || Math.abs(Math.abs(player.m_20189_() - (outerPortal.m_123343_() + 0.5)) - 1.0) > 0.01
                || player.m_20186_() < outerPortal.m_123342_() - 1.01 || player.m_20186_() > outerPortal.m_123342_() + 0.01)
            throw new IllegalStateException("Arrival is not beside the generated maze portal " + outerPortal + ": " + player.m_20182_());
        if (!content.legacyBlock(level.m_8055_(outerPortal)).legacyKey().equals("Thaumcraft:blockPortalEldritch"))
            throw new IllegalStateException("Original population built no portal at " + outerPortal);
        // Fails if the block under the arrival position is empty.
        if (level.m_8055_(player.m_20183_().m_7495_()).m_60795_())
            throw new IllegalStateException("Arrival has no maze floor under " + player.m_20183_());
        proof.put("outerPortalGenerated", true);
        verifyEntryResearch(player);
        player.m_287199_(0);
        // Puts the player back into the generated outer portal, which sends them toward the
        // overworld for stage 3.
        player.m_8999_(level, outerPortal.m_123341_() + 0.5, outerPortal.m_123342_(), outerPortal.m_123343_() + 0.5, 0, 0);
    }

    private void arrivedOverworld(Minecraft mc) throws Exception {
        ServerPlayer player = player(mc);
        if (player.m_284548_().m_46472_() != Level.f_46428_)
            throw new IllegalStateException("Server player did not return: " + player.m_284548_().m_46472_().m_135782_());
        proof.put("overworldArrival", player.m_20182_().toString());
        // The same one-block-diagonal test as the outer arrival, but without a height check.
        if (Math.abs(Math.abs(player.m_20185_() - (overworldPortal.m_123341_() + 0.5)) - 1.0) > 0.01
                || Math.abs(Math.abs(player.m_20189_() - (overworldPortal.m_123343_() + 0.5)) - 1.0) > 0.01)
            throw new IllegalStateException("Return is not beside the overworld portal " + overworldPortal + ": " + player.m_20182_());
        proof.put("returnedToOverworld", true);
        verifyEntryResearch(player);
        OuterPlayerHostAcceptance.verifyRollback(content, player, proof);
    }

    /**
     * Reads research through the legacy ResearchManager using the client player's name. ENTEROUTER
     * must be complete and RESEARCHER1 must not be. Called after each dimension change.
     */
    private void verifyClientResearch(Minecraft mc) throws Exception {
        content.services().items().inLegacy(() -> {
            Class<?> manager = content.services().loader().loadClass("thaumcraft.common.lib.research.ResearchManager");
            if (!(Boolean) manager.getMethod("isResearchComplete", String.class, String.class)
                    .invoke(null, mc.f_91074_.m_7755_().getString(), "ENTEROUTER"))
                throw new IllegalStateException("Entry research packet did not reach the client");
            if ((Boolean) manager.getMethod("isResearchComplete", String.class, String.class)
                    .invoke(null, mc.f_91074_.m_7755_().getString(), "RESEARCHER1"))
                throw new IllegalStateException("Failed tile callback leaked its research packet");
            return null;
        });
        proof.put("entryResearchClientSyncAndFailedPacketIsolation", true);
    }

    private void verifyEntryResearch(ServerPlayer player) throws Exception {
        LegacyServices services = content.services();
        ClassLoader loader = services.loader();
        // Binds the player's current server level so the legacy state is read against the
        // dimension the player is now in.
        Object world = services.worlds().bound(player.m_284548_());
        services.items().inLegacy(() -> {
            try (var state = services.playerState().enter(world)) {
                var actor = content.itemUse().legacyActor(world, new LegacyTiles.Placer(player.m_20148_(),
                        player.m_7755_().getString(), player.m_20185_(), player.m_20186_(), player.m_20189_(), 0, 0), null);
                // The bytes saved under mfcl_legacy_entity are loaded into the rebuilt legacy
                // actor before the research query, so the check reads what was persisted, not
                // leftover in-memory state.
                byte[] saved = player.getPersistentData().m_128463_("mfcl_legacy_entity");
                if (saved.length == 0) throw new IllegalStateException("Portal research was not persisted");
                services.playerData().write(actor, saved);
                if (!(Boolean) loader.loadClass("thaumcraft.common.lib.research.ResearchManager")
                        .getMethod("isResearchComplete", String.class, String.class)
                        .invoke(null, player.m_7755_().getString(), "ENTEROUTER"))
                    throw new IllegalStateException("Entry research was lost across dimensions");
            }
            return null;
        });
        proof.put("entryResearchPersistedAcrossDimensions", true);
    }

    /**
     * Checked exceptions from the action are wrapped so the returned future completes
     * exceptionally, and tick can then rethrow them with join.
     */
    private <T> CompletableFuture<T> server(Minecraft mc, Callable<T> action) {
        return mc.m_91092_().m_18691_(() -> {
            try { return action.call(); } catch (Exception failure) { throw new IllegalStateException(failure); }
        });
    }

    private void finish(Minecraft mc, Throwable failure) {
        // Set first so later ticks stop even if writing the proof throws.
        stage = 99;
        if (failure != null) {
            proof.put("status", "FAIL");
            proof.put("failure", failure.toString());
            LogUtils.getLogger().error("MFCL_OUTER_SMOKE_FAIL", failure);
        }
        try {
            // The proof is written under logs/mfcl in the client's f_91069_ directory. The
            // directories are created if missing, and any existing file is replaced.
            Path path = mc.f_91069_.toPath().resolve("logs/mfcl/outer-travel-smoke.json");
            Files.createDirectories(path.getParent());
            Files.writeString(path, new GsonBuilder().setPrettyPrinting().create().toJson(proof));
        } catch (Exception error) {
            throw new IllegalStateException(error);
        }
        LogUtils.getLogger().info("MFCL_OUTER_SMOKE_RESULT: {}", proof);
        if (mc.f_91073_ != null) {
            mc.f_91073_.m_7462_();
            mc.m_91399_();
        }
        mc.m_91395_();
    }
}
