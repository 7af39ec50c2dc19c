/*
 * Checks from client ticks that a legacy container works through the host menu path. It creates a
 * world, places the legacy hungry chest and gives the player five coal on the server, right-clicks
 * the chest from the client, and shift-clicks the coal over in the legacy device screen. Server
 * tasks then confirm the coal sits in the chest's slot 0 and nowhere in the player's inventory,
 * first with the menu open and again after Escape closes it. Stage orders these steps and waits on
 * client state between them, a failed server future is rethrown every tick, and finish writes the
 * proof map to logs/mfcl/device-smoke.json.
 */
package github.com.gengyoubo.mfcl.client;

import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.HostWorldAccess;
import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.content.LegacyBlockEntity;
import github.com.gengyoubo.mfcl.content.LegacyDeviceMenu;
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
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.lwjgl.glfw.GLFW;

/** Opens the original hungry chest from a client click, shift-moves native coal into it and closes it with Escape. */
final class DeviceHostSmokeProbe {
    private final ModernContentBridge bridge;
    private final Map<String, Object> proof = new LinkedHashMap<>();
    private final long deadline = System.nanoTime() + TimeUnit.MINUTES.toNanos(4);
    /**
     * Every server task here returns the chest position, so one future type fits both the setup
     * task and moved.
     */
    private CompletableFuture<BlockPos> pending;
    /**
     * Set in stage 2 from the setup task's result and read by later stages and by moved.
     */
    private BlockPos chest;
    private int stage, frames;

    private DeviceHostSmokeProbe(ModernContentBridge bridge) { this.bridge = bridge; }

    static void install(ModernContentBridge bridge) {
        DeviceHostSmokeProbe probe = new DeviceHostSmokeProbe(bridge);
        MinecraftForge.EVENT_BUS.addListener((TickEvent.ClientTickEvent event) -> probe.tick(event));
    }

    // Stages: 0 world, 1 chest and coal, 2 click, 3 shift-click, 4-5 moved, 6-7 closed, 99 done.
    private void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || stage == 99) return;
        Minecraft mc = Minecraft.m_91087_();
        try {
            // Rethrows a server-side failure as soon as it happens instead of waiting for the
            // deadline.
            if (pending != null && pending.isCompletedExceptionally()) pending.join();
            if (System.nanoTime() > deadline) throw new IllegalStateException("Device smoke timed out at stage " + stage);
            if (stage == 0 && mc.f_91080_ instanceof TitleScreen && mc.m_91265_() == null) {
                GLFW.glfwHideWindow(mc.m_91268_().m_85439_());
                mc.f_91066_.f_92126_ = false;
                mc.f_91066_.m_231984_().m_231514_(2);
                // Set before the world call, so the title-screen branch runs only once.
                stage = 1;
                mc.m_231466_().m_233157_("mfcl-device-smoke-" + System.currentTimeMillis(), new LevelSettings("MFCL device", GameType.SURVIVAL,
                        false, Difficulty.PEACEFUL, true, new GameRules(), WorldDataConfiguration.f_244649_), new WorldOptions(42L, false, false),
                        access -> access.m_175515_(Registries.f_256729_).m_246971_(WorldPresets.f_226438_).m_203334_().m_247748_());
            } else if (stage == 1 && mc.f_91074_ != null && mc.f_91073_ != null && mc.f_91080_ == null) {
                // Setup runs on the server once the client has a player and level and no screen
                // open.
                pending = mc.m_91092_().m_18691_(() -> {
                    ServerPlayer player = player(mc);
                    // The main hand stays empty, so the click activates the block.
                    player.m_150109_().m_6211_();
                    // Five is the count every later check compares against.
                    player.m_150109_().m_6836_(1, new ItemStack(Items.f_42413_, 5));
                    BlockPos pos = player.m_20183_().m_122030_(2);
                    // Sets the block the bridge maps from the legacy hungry chest at metadata 0,
                    // at an offset from the player.
                    player.m_284548_().m_46597_(pos, bridge.modernBlock(new HostWorldAccess.Block("Thaumcraft:blockChestHungry", 0)));
                    return pos;
                });
                stage = 2;
            } else if (stage == 2 && pending.isDone() && mc.f_91073_.m_7702_(chest = pending.join()) instanceof LegacyBlockEntity) {
                // Reached once the client level has the LegacyBlockEntity at chest, so the click
                // hits a synced block; it targets the top face at the block's centre.
                mc.f_91072_.m_233732_(mc.f_91074_, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(chest), Direction.UP, chest, false));
                stage = 3;
            } else if (stage == 3 && mc.f_91080_ instanceof LegacyDeviceScreen && mc.f_91074_.f_36096_ instanceof LegacyDeviceMenu menu) {
                var open = menu.descriptor();
                // 27 chest slots, then 36 of the player.
                if (!open.mod().equals("Thaumcraft") || open.x() != chest.m_123341_() || menu.f_38839_.size() != 63)
                    throw new IllegalStateException("Opened " + open + " with " + menu.f_38839_.size() + " slots");
                proof.put("originalContainerOpened", open.toString());
                // Indexes 27-62 are the player's part; each slot holding coal gets a QUICK_MOVE
                // click through the client, passing the menu's f_38840_, so the move travels to
                // the server as a player's would.
                for (int i = 27; i < 63; i++)
                    if (menu.m_38853_(i).m_7993_().m_150930_(Items.f_42413_)) mc.f_91072_.m_171799_(menu.f_38840_, i, 0, ClickType.QUICK_MOVE, mc.f_91074_);
                stage = 4;
                // frames restarts so stage 4 waits more than five ticks before checking the
                // server.
                frames = 0;
            } else if (stage == 4 && ++frames > 5) {
                // First check, with the menu still open on the server.
                pending = server(mc, () -> moved(mc, false));
                stage = 5;
            } else if (stage == 5 && pending.isDone() && ((LegacyDeviceMenu) mc.f_91074_.f_36096_).m_38853_(0).m_7993_().m_41613_() == 5) {
                pending.join();
                proof.put("clientSlotSynchronized", true);
                // Escape goes through the screen's key handler as a keypress would, so the host's
                // own closing logic runs.
                mc.f_91080_.m_7933_(GLFW.GLFW_KEY_ESCAPE, 0, 0);
                stage = 6;
            } else if (stage == 6 && mc.f_91080_ == null && mc.f_91074_.f_36096_ == mc.f_91074_.f_36095_) {
                pending = server(mc, () -> moved(mc, true));
                stage = 7;
            } else if (stage == 7 && pending.isDone()) {
                pending.join();
                proof.put("status", "PASS");
                finish(mc, null);
            }
        } catch (Throwable failure) {
            finish(mc, failure);
        }
    }

    /**
     * The first player in the server's list; called only inside server tasks.
     */
    private ServerPlayer player(Minecraft mc) {
        return mc.m_91092_().m_6846_().m_11314_().get(0);
    }

    /** The five coal sit in the original chest's slot 0 and nowhere else; the server menu is open or closed as expected. */
    private BlockPos moved(Minecraft mc, boolean closed) throws Exception {
        ServerPlayer player = player(mc);
        // Reads slot 0 through the legacy inventory service on the chest's legacy object; the cast
        // fails if the block entity there is another type.
        LegacyClientData.Stack slot = bridge.services().inventories().get(((LegacyBlockEntity) player.m_284548_().m_7702_(chest)).legacy(), 0);
        boolean kept = false;
        // kept turns true if any player inventory slot still holds coal.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) kept |= player.m_150109_().m_8020_(i).m_150930_(Items.f_42413_);
        // closed must match whether the server player's open menu is back to the inventory menu,
        // so one method checks both phases.
        if (slot == null || !slot.key().equals("minecraft:coal") || slot.count() != 5 || kept
                || closed != (player.f_36096_ == player.f_36095_))
            throw new IllegalStateException("Chest slot 0 holds " + slot + ", player kept coal " + kept + ", menu " + player.f_36096_);
        // The key tells which phase passed.
        proof.put(closed ? "closedOnBothSides" : "shiftClickReachedOriginalChest", true);
        // Returns chest only to fit the future's type.
        return chest;
    }

    /**
     * Wraps checked exceptions from action in IllegalStateException, so the future completes
     * exceptionally and tick rethrows it.
     */
    private <T> CompletableFuture<T> server(Minecraft mc, Callable<T> action) {
        return mc.m_91092_().m_18691_(() -> {
            try { return action.call(); } catch (Exception failure) { throw new IllegalStateException(failure); }
        });
    }

    private void finish(Minecraft mc, Throwable failure) {
        // Set first so later ticks stay idle even if writing the report throws.
        stage = 99;
        if (failure != null) { proof.put("status", "FAIL"); proof.put("failure", failure.toString()); }
        try {
            // Writes logs/mfcl/device-smoke.json under the game directory, creating folders as
            // needed.
            Files.writeString(Files.createDirectories(mc.f_91069_.toPath().resolve("logs/mfcl")).resolve("device-smoke.json"),
                    new GsonBuilder().setPrettyPrinting().create().toJson(proof));
        } catch (Exception error) {
            throw new IllegalStateException(error);
        }
        // The trailing failure is logged as the throwable when present.
        LogUtils.getLogger().info("MFCL_DEVICE_SMOKE_RESULT: {}", proof, failure);
        if (mc.f_91073_ != null) { mc.f_91073_.m_7462_(); mc.m_91399_(); }
        mc.m_91395_();
    }
}
