/*
 * Runs a thaumometer scan of mirrored ore from start to finish, as a client-tick state machine. It
 * waits for the title screen, then creates a world and, on the server thread, gives the player the
 * original thaumometer and places the ore in front of them. The client uses the item while aimed
 * at the ore. The probe then waits until the server's legacy scan list has gained exactly one
 * entry and the legacy client list holds that same entry. The result, pass or fail, goes to a JSON
 * file and the log, and the probe then leaves the world.
 */
package github.com.gengyoubo.mfcl.client;

import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.HostWorldAccess;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.lwjgl.glfw.GLFW;

/** Scans mirrored cinnabar ore with the original thaumometer from the client: the server records it and syncs it back. */
final class ScannerHostSmokeProbe {
    private static final String ORE = "Thaumcraft:blockCustomOre";
    private final ModernContentBridge bridge;
    private final Map<String, Object> proof = new LinkedHashMap<>();
    /**
     * The deadline is fixed at construction, so the four minutes are counted from install and
     * include world creation.
     */
    private final long deadline = System.nanoTime() + TimeUnit.MINUTES.toNanos(4);
    /**
     * This holds the latest server-thread task. It resolves to the player's scanned object list.
     */
    private CompletableFuture<List<String>> pending;
    /**
     * This first holds the server list from before the scan. After stage 4 it holds only the one
     * entry the scan added.
     */
    private List<String> before;
    private BlockPos ore;
    private int stage, frames;

    private ScannerHostSmokeProbe(ModernContentBridge bridge) { this.bridge = bridge; }

    static void install(ModernContentBridge bridge) {
        ScannerHostSmokeProbe probe = new ScannerHostSmokeProbe(bridge);
        MinecraftForge.EVENT_BUS.addListener((TickEvent.ClientTickEvent event) -> probe.tick(event));
    }

    // Stages: 0 world, 1 ore and thaumometer, 2 start the scan, 3 scan ended, 4 server recorded it, 5 client synced, 99 done.
    private void tick(TickEvent.ClientTickEvent event) {
        // The probe acts only at tick end. Stage 99 means finish has run, so every later tick
        // returns here.
        if (event.phase != TickEvent.Phase.END || stage == 99) return;
        Minecraft mc = Minecraft.m_91087_();
        try {
            // join rethrows a failure from the server task, and the catch below turns it into a
            // FAIL result.
            if (pending != null && pending.isCompletedExceptionally()) pending.join();
            if (System.nanoTime() > deadline) throw new IllegalStateException("Scanner smoke timed out at stage " + stage);
            if (stage == 0 && mc.f_91080_ instanceof TitleScreen && mc.m_91265_() == null) {
                GLFW.glfwHideWindow(mc.m_91268_().m_85439_());
                mc.f_91066_.f_92126_ = false;
                mc.f_91066_.m_231984_().m_231514_(2);
                // The stage moves to 1 before the world is created, so a later tick cannot start a
                // second world.
                stage = 1;
                mc.m_231466_().m_233157_("mfcl-scanner-smoke-" + System.currentTimeMillis(), new LevelSettings("MFCL thaumometer", GameType.SURVIVAL,
                        false, Difficulty.PEACEFUL, true, new GameRules(), WorldDataConfiguration.f_244649_), new WorldOptions(42L, false, false),
                        access -> access.m_175515_(Registries.f_256729_).m_246971_(WorldPresets.f_226438_).m_203334_().m_247748_());
            } else if (stage == 1 && mc.f_91074_ != null && mc.f_91073_ != null && mc.f_91080_ == null) {
                // Runs on the server thread and returns a future. The client tick polls it and
                // does not block on it.
                pending = mc.m_91092_().m_18691_(() -> {
                    ServerPlayer player = mc.m_91092_().m_6846_().m_11314_().get(0);
                    player.m_150109_().m_6211_();
                    player.m_150109_().f_35977_ = 0;
                    player.m_150109_().m_6836_(0, bridge.stack("Thaumcraft:ItemThaumometer", 0, 1, ""));
                    // The ore goes one block up and two blocks along +z from the player.
                    ore = player.m_20183_().m_7918_(0, 1, 2);
                    player.m_284548_().m_46597_(ore, bridge.modernBlock(new HostWorldAccess.Block(ORE, 0)));
                    // Returns the scan list as it stood before the scan, which is later used as
                    // the baseline.
                    return scanned(player);
                });
                stage = 2;
            } else if (stage == 2 && pending.isDone() && ORE.equals(bridge.legacyBlock(mc.f_91073_.m_8055_(ore)).legacyKey())
                    && bridge.snapshot(mc.f_91074_.m_21205_()) != null) {
                // Polling goes on until the server task is done, the client sees the mirrored ore
                // and the held stack maps to a legacy stack.
                before = pending.join();
                // Both players stand 1.5 blocks north of the ore looking south at it, so both doScan calls agree.
                double x = ore.m_123341_() + 0.5, y = ore.m_123342_() - 1, z = ore.m_123343_() - 1.5;
                mc.f_91074_.m_6034_(x, y, z);
                mc.f_91074_.m_146922_(0.0F);
                mc.f_91074_.m_146926_(0.0F);
                // Sends the same position and angles to the server, so the server-side player aims
                // the same way.
                mc.m_91403_().m_104955_(new ServerboundMovePlayerPacket.PosRot(x, y, z, 0.0F, 0.0F, true));
                mc.f_91072_.m_233721_(mc.f_91074_, InteractionHand.MAIN_HAND);
                if (!mc.f_91074_.m_6117_()) throw new IllegalStateException("Thaumometer did not start a scan");
                stage = 3;
                frames = 0;
            } else if (stage == 3 && ++frames > 5 && !mc.f_91074_.m_6117_()) {
                // The original item ends the use itself once it reported the scan.
                pending = mc.m_91092_().m_18691_(() -> scanned(mc.m_91092_().m_6846_().m_11314_().get(0)));
                stage = 4;
            } else if (stage == 4 && pending.isDone()) {
                // The list is copied because the lists built by objects are unmodifiable, and
                // removeAll would throw on them.
                List<String> added = new ArrayList<>(pending.join());
                added.removeAll(before);
                if (added.size() != 1) throw new IllegalStateException("Server recorded new scans " + added);
                proof.put("serverAcceptedScan", added.get(0));
                // The single new entry is kept so that stage 5 can look for it on the client.
                before = added;
                stage = 5;
            } else if (stage == 5 && bridge.services().items().inLegacy(() -> objects(mc.f_91074_.m_7755_().getString())).contains(before.get(0))) {
                // Polled until the sync packets reach the legacy client.
                proof.put("clientKnowledgeSynced", true);
                proof.put("status", "PASS");
                finish(mc, null);
            }
        } catch (Throwable failure) {
            finish(mc, failure);
        }
    }

    /** The objects the server's legacy knowledge lists as scanned by the player. */
    private List<String> scanned(ServerPlayer player) {
        // A player with no entry in the map gets an empty list.
        return bridge.withApiPlayer(player, actor -> objects(player.m_7755_().getString()));
    }

    private List<String> objects(String name) {
        try {
            Object proxy = bridge.services().loader().loadClass("thaumcraft.common.Thaumcraft").getField("proxy").get(null);
            List<?> list = (List<?>) ((Map<?, ?>) proxy.getClass().getMethod("getScannedObjects").invoke(proxy)).get(name);
            return list == null ? List.of() : list.stream().map(String::valueOf).toList();
        } catch (ReflectiveOperationException failure) {
            // Reflection errors are wrapped as unchecked, so they can escape the lambdas and
            // futures and reach the tick's catch.
            throw new IllegalStateException(failure);
        }
    }

    private void finish(Minecraft mc, Throwable failure) {
        // The stage is set first, so ticks stop driving the probe even if the write below throws.
        stage = 99;
        if (failure != null) { proof.put("status", "FAIL"); proof.put("failure", failure.toString()); }
        try {
            // The result goes to logs/mfcl/scanner-smoke.json under the game directory, with
            // parent folders created.
            Files.writeString(Files.createDirectories(mc.f_91069_.toPath().resolve("logs/mfcl")).resolve("scanner-smoke.json"),
                    new GsonBuilder().setPrettyPrinting().create().toJson(proof));
        } catch (Exception error) {
            throw new IllegalStateException(error);
        }
        LogUtils.getLogger().info("MFCL_SCANNER_SMOKE_RESULT: {}", proof, failure);
        // Leaves the world only when one is loaded.
        if (mc.f_91073_ != null) { mc.f_91073_.m_7462_(); mc.m_91399_(); }
        mc.m_91395_();
    }
}
