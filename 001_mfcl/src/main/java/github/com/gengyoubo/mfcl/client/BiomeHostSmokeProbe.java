/*
 * Checks that the legacy biomes reach both the server and the client. A client tick listener
 * creates a throwaway creative world and asks the server thread to find a column whose sampled
 * biome is the forest. Once the client level reports that biome there, it asks the server to apply
 * taint through the legacy setter inside a logic transaction, then waits until the client reports
 * the taint. Server steps run as futures whose failures are rethrown on the next tick. The column
 * found in stage 2 is kept for spreadTaint. Any failure or the deadline ends in finish, which
 * writes the proof map as JSON under logs/mfcl.
 */
package github.com.gengyoubo.mfcl.client;

import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.LegacyWorlds;
import github.com.gengyoubo.mfcl.compat.thaumcraft.ThaumcraftBiomeSource;
import github.com.gengyoubo.mfcl.content.HostBiomeQueries;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.lwjgl.glfw.GLFW;

/** Finds a generated magical forest, then spreads taint on it through the legacy setter; both sides must follow. */
final class BiomeHostSmokeProbe {
    /**
     * FOREST is the biome id the search and the client poll expect. TAINT is the id the legacy
     * setter must produce on both sides.
     */
    private static final String FOREST = "thaumcraft:magical_forest", TAINT = "thaumcraft:tainted_land";
    private final ModernContentBridge bridge;
    private final Map<String, Object> proof = new LinkedHashMap<>();
    private final long deadline = System.nanoTime() + TimeUnit.MINUTES.toNanos(4);
    /**
     * Both server steps return the column, so stages 2 and 3 read the client biome at the future's
     * result.
     */
    private CompletableFuture<BlockPos> pending;
    /**
     * Assigned inside the stage 2 condition before the taint future is submitted, so spreadTaint
     * reads it after it is set.
     */
    private BlockPos column;
    private int stage;

    private BiomeHostSmokeProbe(ModernContentBridge bridge) { this.bridge = bridge; }

    static void install(ModernContentBridge bridge) {
        BiomeHostSmokeProbe probe = new BiomeHostSmokeProbe(bridge);
        MinecraftForge.EVENT_BUS.addListener((TickEvent.ClientTickEvent event) -> probe.tick(event));
    }

    // Stages: 0 world, 1 find the forest, 2 client sees it, 3 client sees the taint, 99 done.
    private void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || stage == 99) return;
        Minecraft mc = Minecraft.m_91087_();
        try {
            // A failed server step is rethrown before the deadline test, so the record shows its
            // cause rather than a timeout.
            if (pending != null && pending.isCompletedExceptionally()) pending.join();
            if (System.nanoTime() > deadline) throw new IllegalStateException("Biome smoke timed out at stage " + stage);
            if (stage == 0 && mc.f_91080_ instanceof TitleScreen && mc.m_91265_() == null) {
                GLFW.glfwHideWindow(mc.m_91268_().m_85439_());
                mc.f_91066_.f_92126_ = false;
                mc.f_91066_.m_231984_().m_231514_(2);
                stage = 1;
                mc.m_231466_().m_233157_("mfcl-biome-smoke-" + System.currentTimeMillis(), new LevelSettings("MFCL biomes", GameType.CREATIVE,
                        false, Difficulty.PEACEFUL, true, new GameRules(), WorldDataConfiguration.f_244649_), new WorldOptions(42L, false, false),
                        access -> access.m_175515_(Registries.f_256729_).m_246971_(WorldPresets.f_226438_).m_203334_().m_247748_());
            } else if (stage == 1 && mc.f_91074_ != null && mc.f_91073_ != null && mc.f_91080_ == null) {
                // Stage 2 polls the client for the forest, repeating the join each tick until the
                // chunk's biome arrives.
                pending = server(mc, () -> findForest(mc));
                stage = 2;
            } else if (stage == 2 && pending.isDone() && FOREST.equals(ClientBiomeQueries.key(column = pending.join()))) {
                // Polled: the client learns the biome with the chunk.
                proof.put("clientSeesGeneratedForest", true);
                // Taint is applied only after the client has shown the forest, so the later change
                // from forest to taint is what stage 3 observes.
                pending = server(mc, () -> spreadTaint(mc));
                stage = 3;
            } else if (stage == 3 && pending.isDone() && TAINT.equals(ClientBiomeQueries.key(pending.join()))) {
                proof.put("clientSeesTaintSpread", true);
                proof.put("status", "PASS");
                finish(mc, null);
            }
        } catch (Throwable failure) {
            finish(mc, failure);
        }
    }

    /** The overworld must run the Thaumcraft source; it is sampled, without generating, for a forest column. */
    private BlockPos findForest(Minecraft mc) {
        ServerLevel level = mc.m_91092_().m_129783_();
        BiomeSource source = level.m_7726_().m_8481_().m_62218_();
        if (!(source instanceof ThaumcraftBiomeSource)) throw new IllegalStateException("Overworld biome source is " + source);
        var sampler = level.m_7726_().m_214994_().m_224579_();
        ServerPlayer player = mc.m_91092_().m_6846_().m_11314_().get(0);
        // Shifting right by 2 gives the quarter-resolution coordinates the source samples. For
        // example, x = 37 samples at 9, and x = -5 samples at -2.
        int x0 = player.m_20183_().m_123341_(), z0 = player.m_20183_().m_123343_(), qy = level.m_5736_() >> 2;
        // Rings of 16-block steps around the player, nearest first.
        for (int ring = 0; ring <= 2048; ring += 16) {
            for (int dx = -ring; dx <= ring; dx += 16) {
                for (int dz = -ring; dz <= ring; dz += 16) {
                    int x = x0 + dx, z = z0 + dz;
                    // Cells inside the ring are skipped, so each offset is sampled only once. Ring
                    // 0 tests just the centre, and ring 16 tests the 8 outer cells of a 3 by 3
                    // grid. The sample is taken from the source alone, without generating chunks.
                    if (Math.abs(dx) != ring && Math.abs(dz) != ring
                            || !source.m_203407_(x >> 2, qy, z >> 2, sampler).m_203543_().orElseThrow().m_135782_().toString().equals(FOREST)) continue;
                    // The source's sample must match what the generated level reports at the same
                    // column; a mismatch fails the run instead of moving on.
                    if (!HostBiomeQueries.key(level, x, z).equals(FOREST)) throw new IllegalStateException("Generation lost the forest at " + x + "," + z);
                    proof.put("generatedForest", x + "," + z);
                    player.m_8999_(level, x + 0.5, level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z), z + 0.5, 0, 0);
                    // The returned Y is the same level value that qy was derived from.
                    return new BlockPos(x, level.m_5736_(), z);
                }
            }
        }
        throw new IllegalStateException("No magical forest within 2048 blocks");
    }

    /** Thaumcraft's own biome setter, as taint spreading calls it, reaches the host only when the logic transaction commits. */
    private BlockPos spreadTaint(Minecraft mc) throws Exception {
        ServerLevel level = mc.m_91092_().m_129783_();
        Object world = bridge.services().worlds().bound(level), taint = bridge.services().biomes().resolve(TAINT);
        int x = column.m_123341_(), z = column.m_123343_();
        // Takes the first public method named setBiomeAt from the class loaded through the legacy
        // loader, without telling overloads apart.
        var setBiomeAt = java.util.Arrays.stream(bridge.services().loader().loadClass("thaumcraft.common.lib.utils.Utils").getMethods())
                .filter(method -> method.getName().equals("setBiomeAt")).findFirst().orElseThrow();
        bridge.logicTransaction(level, column, () -> {
            bridge.services().items().inLegacy(() -> setBiomeAt.invoke(null, world, x, z, taint));
            // Inside the transaction the host must still report the forest, which proves the
            // legacy write is held until commit.
            if (!HostBiomeQueries.key(level, x, z).equals(FOREST)) throw new IllegalStateException("Taint applied before commit");
            return null;
        }, true);
        // After commit the host must report taint, and the legacy world must return the very taint
        // object resolved above.
        if (!HostBiomeQueries.key(level, x, z).equals(TAINT) || bridge.services().items().inLegacy(() -> LegacyWorlds.biome(world, x, z)) != taint)
            throw new IllegalStateException("Committed taint is not the host and legacy biome");
        proof.put("legacyTaintCommitted", true);
        return column;
    }

    private <T> CompletableFuture<T> server(Minecraft mc, Callable<T> action) {
        return mc.m_91092_().m_18691_(() -> {
            try { return action.call(); } catch (Exception failure) { throw new IllegalStateException(failure); }
        });
    }

    private void finish(Minecraft mc, Throwable failure) {
        // Set first, so later ticks do nothing even if writing the file fails.
        stage = 99;
        if (failure != null) { proof.put("status", "FAIL"); proof.put("failure", failure.toString()); }
        try {
            Files.writeString(Files.createDirectories(mc.f_91069_.toPath().resolve("logs/mfcl")).resolve("biome-smoke.json"),
                    new GsonBuilder().setPrettyPrinting().create().toJson(proof));
        } catch (Exception error) {
            // A write failure escapes the tick listener while the stage stays at 99.
            throw new IllegalStateException(error);
        }
        // The failure is the last argument after the one placeholder, so it is logged as a
        // throwable. It is null on PASS.
        LogUtils.getLogger().info("MFCL_BIOME_SMOKE_RESULT: {}", proof, failure);
        // Guarded because finish can run before any client level exists.
        if (mc.f_91073_ != null) { mc.f_91073_.m_7462_(); mc.m_91399_(); }
        mc.m_91395_();
    }
}
