/*
 * Checks from client ticks that legacy recipes work in host menus. Once the title screen is idle,
 * it creates a fresh world and then runs one server task. That task places a crafting table and,
 * through its menu, crafts a wrongly arranged and a correctly shaped wand and a shapeless inkwell.
 * It then smelts a legacy ore through the host recipe lookup. Stage moves 0, 1, 2 and 99, and
 * results gather in the insertion-ordered proof map, which finish writes to
 * logs/mfcl/crafting-smoke.json and logs with the outcome.
 */
package github.com.gengyoubo.mfcl.client;

import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.lwjgl.glfw.GLFW;

/** Crafts original shaped and shapeless recipes in a host crafting table and smelts an original recipe as the furnace finds it. */
final class CraftingHostSmokeProbe {
    private final ModernContentBridge bridge;
    private final Map<String, Object> proof = new LinkedHashMap<>();
    /**
     * Counted from install, four minutes for the whole run.
     */
    private final long deadline = System.nanoTime() + TimeUnit.MINUTES.toNanos(4);
    /**
     * Wildcard, since the server task's value is discarded.
     */
    private CompletableFuture<?> pending;
    private int stage;

    private CraftingHostSmokeProbe(ModernContentBridge bridge) { this.bridge = bridge; }

    static void install(ModernContentBridge bridge) {
        CraftingHostSmokeProbe probe = new CraftingHostSmokeProbe(bridge);
        MinecraftForge.EVENT_BUS.addListener((TickEvent.ClientTickEvent event) -> probe.tick(event));
    }

    // Stages: 0 world, 1 craft and smelt on the server, 99 done.
    private void tick(TickEvent.ClientTickEvent event) {
        // Only the END phase acts; stage 99 turns later ticks into no-ops.
        if (event.phase != TickEvent.Phase.END || stage == 99) return;
        Minecraft mc = Minecraft.m_91087_();
        try {
            if (System.nanoTime() > deadline) throw new IllegalStateException("Crafting smoke timed out at stage " + stage);
            if (stage == 0 && mc.f_91080_ instanceof TitleScreen && mc.m_91265_() == null) {
                GLFW.glfwHideWindow(mc.m_91268_().m_85439_());
                mc.f_91066_.f_92126_ = false;
                mc.f_91066_.m_231984_().m_231514_(2);
                // Set before the world call, so the title-screen branch runs only once.
                stage = 1;
                // Same world settings as the other probes: per-run name, seed 42, survival,
                // peaceful.
                mc.m_231466_().m_233157_("mfcl-crafting-smoke-" + System.currentTimeMillis(), new LevelSettings("MFCL recipes", GameType.SURVIVAL,
                        false, Difficulty.PEACEFUL, true, new GameRules(), WorldDataConfiguration.f_244649_), new WorldOptions(42L, false, false),
                        access -> access.m_175515_(Registries.f_256729_).m_246971_(WorldPresets.f_226438_).m_203334_().m_247748_());
            } else if (stage == 1 && mc.f_91074_ != null && mc.f_91073_ != null && mc.f_91080_ == null) {
                // craft runs before smelt in a single server task, so a crafting failure skips
                // smelting.
                pending = mc.m_91092_().m_18691_(() -> { craft(mc); smelt(mc); return true; });
                stage = 2;
            } else if (stage == 2 && pending.isDone()) {
                // isDone is also true on exceptional completion, so this join rethrows a server
                // failure into the catch.
                pending.join();
                proof.put("status", "PASS");
                finish(mc, null);
            }
        } catch (Throwable failure) {
            // Covers the timeout as well as any check that threw in the server task.
            finish(mc, failure);
        }
    }

    /** Fills the grid (menu slots 1-9), takes the result as a player does; the legacy key taken, or null without a result. */
    private String take(CraftingMenu menu, ServerPlayer player, ItemStack... grid) {
        // Menu slot 0 is the result, and slots 1-9 take grid entries 0-8 row by row; each stack is
        // copied so the caller's cap, rod and none can be reused across calls, and grid needs at
        // least nine entries.
        for (int slot = 0; slot < 9; slot++) menu.m_38853_(slot + 1).m_5852_(grid[slot].m_41777_());
        menu.m_38946_();
        // An empty result slot means no recipe matched, reported as null.
        if (menu.m_38853_(0).m_7993_().m_41619_()) return null;
        // A pickup click on the result as a player makes; every ingredient passed in has count 1,
        // so the loop after it expects the whole grid consumed.
        menu.m_150399_(0, 0, ClickType.PICKUP, player);
        for (int slot = 1; slot <= 9; slot++) if (!menu.m_38853_(slot).m_7993_().m_41619_()) throw new IllegalStateException("Slot " + slot + " kept");
        // Snapshots the stack now on the cursor and then empties it, so the next call starts with
        // nothing carried.
        LegacyClientData.Stack taken = bridge.snapshot(menu.m_142621_());
        menu.m_142503_(ItemStack.f_41583_);
        // Key followed by tag, e.g. key K with tag T gives "KT"; a result that maps to no legacy
        // item gives "", distinct from null for no match.
        return taken == null ? "" : taken.key() + taken.tag();
    }

    private void craft(Minecraft mc) {
        ServerPlayer player = mc.m_91092_().m_6846_().m_11314_().get(0);
        ServerLevel level = player.m_284548_();
        // The table is set at an offset from the player and its menu is opened for that player;
        // anything but a CraftingMenu fails the run.
        BlockPos table = player.m_20183_().m_122030_(2);
        level.m_46597_(table, Blocks.f_50091_.m_49966_());
        player.m_5893_(level.m_8055_(table).m_60750_(level, table));
        if (!(player.f_36096_ instanceof CraftingMenu menu)) throw new IllegalStateException("No crafting menu");
        // cap is the legacy wand cap, rod a host item, and none the empty stack.
        ItemStack cap = bridge.stack("Thaumcraft:WandCap", 0, 1, ""), rod = new ItemStack(Items.f_42398_), none = ItemStack.f_41583_;
        // Caps at 0 and 1 with the rod at 4 must match nothing, while caps at 2 and 6 with the rod
        // at 4 form the diagonal that must craft the wand.
        String wrong = take(menu, player, cap, cap, none, none, rod, none, none, none, none);
        String wand = take(menu, player, none, none, cap, none, rod, none, cap, none, none);
        // Shapeless: any slots will do.
        String inkwell = take(menu, player, none, new ItemStack(Items.f_42590_), none, new ItemStack(Items.f_42413_), none, none, none, none,
                new ItemStack(Items.f_42402_));
        // The wand's key plus tag must start with the legacy wand key and contain "iron"; the
        // inkwell must equal its key exactly, so its tag part must add nothing.
        if (wrong != null || wand == null || !wand.startsWith("Thaumcraft:WandCasting") || !wand.contains("iron")
                || !"Thaumcraft:ItemInkwell".equals(inkwell))
            throw new IllegalStateException("Crafted " + wrong + ", " + wand + ", " + inkwell);
        // Empties the grid slots before the menu is closed.
        for (int slot = 1; slot <= 9; slot++) menu.m_38853_(slot).m_5852_(ItemStack.f_41583_);
        player.m_6915_();
        proof.put("shapedOriginalWand", wand);
        proof.put("shapelessOriginalInkwell", inkwell);
    }

    private void smelt(Minecraft mc) {
        // Three slots shaped like a furnace with the input at 0; the recipe lookup must find a
        // match for the legacy ore or the run fails.
        ServerLevel level = mc.m_91092_().m_129783_();
        SimpleContainer furnace = new SimpleContainer(3);
        furnace.m_6836_(0, bridge.stack("Thaumcraft:blockCustomOre", 0, 1, ""));
        var recipe = level.m_7465_().m_44015_(RecipeType.f_44108_, furnace, level).orElseThrow(() -> new IllegalStateException("Cinnabar does not smelt"));
        LegacyClientData.Stack result = bridge.snapshot(recipe.m_5874_(furnace, level.m_9598_()));
        // Expects the legacy ItemResource at metadata 3; a null snapshot means the output mapped
        // to no legacy item.
        if (result == null || !result.key().equals("Thaumcraft:ItemResource") || result.metadata() != 3)
            throw new IllegalStateException("Cinnabar smelted into " + result);
        // Records the id of the recipe the lookup chose.
        proof.put("originalSmelting", recipe.m_6423_().toString());
    }

    private void finish(Minecraft mc, Throwable failure) {
        // Set first so later ticks stay idle even if writing the report throws.
        stage = 99;
        if (failure != null) { proof.put("status", "FAIL"); proof.put("failure", failure.toString()); }
        try {
            // Writes logs/mfcl/crafting-smoke.json under the game directory, creating folders as
            // needed.
            Files.writeString(Files.createDirectories(mc.f_91069_.toPath().resolve("logs/mfcl")).resolve("crafting-smoke.json"),
                    new GsonBuilder().setPrettyPrinting().create().toJson(proof));
        } catch (Exception error) {
            throw new IllegalStateException(error);
        }
        // The trailing failure is logged as the throwable when present.
        LogUtils.getLogger().info("MFCL_CRAFTING_SMOKE_RESULT: {}", proof, failure);
        if (mc.f_91073_ != null) { mc.f_91073_.m_7462_(); mc.m_91399_(); }
        mc.m_91395_();
    }
}
