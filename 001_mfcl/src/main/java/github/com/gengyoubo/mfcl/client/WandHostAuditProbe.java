/*
 * Runs an unattended check of wand behaviour in the hosted legacy content from a client tick
 * listener that steps through numbered stages: it creates a fresh single-player world, then
 * alternates between tasks on the integrated server and key presses and screen clicks on the
 * client thread. The server stages craft an ordinary wand, an arcane recipe and an advanced wand,
 * charge a held wand from a node block, and stage a wand with a focus. The client stages open the
 * focus selector with F and press its buttons, and a server check of the held wand follows each
 * press. The stages must run in this order, because each check reads the state the step before it
 * left. Every result goes into one shared report map, which is written as JSON and logged before
 * the game stops: status PASS after the last stage, or FAIL with the first thrown failure.
 */
package github.com.gengyoubo.mfcl.client;

import com.google.gson.GsonBuilder;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.HostWorldAccess;
import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.bridge.LegacyServices;
import github.com.gengyoubo.mfcl.bridge.LegacyTiles;
import github.com.gengyoubo.mfcl.content.LegacyBlockEntity;
import github.com.gengyoubo.mfcl.content.LegacyDeviceMenu;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.lwjgl.glfw.GLFW;

/**
 * One instance exists per install. stage, frames and pending are used only on the client thread,
 * focusItemKey only inside server tasks, and report from both sides.
 */
final class WandHostAuditProbe {
    private final ModernContentBridge content;
    /** Server tasks and the client thread both write it, and a timeout may write it mid-task. */
    private final Map<String, Object> report = Collections.synchronizedMap(new LinkedHashMap<>());
    /**
     * 0 waits for the title screen, 1 waits for the world, 2 to 6 alternate client and server
     * steps, and 99 means finished, after which tick returns at once.
     */
    private int stage;
    /**
     * Counts ticks within a stage so that each step has time to settle before the next one starts.
     */
    private int frames;
    /**
     * Set by prepareFocus and compared by verifyFocus, both on the server thread.
     */
    private String focusItemKey;
    /**
     * Future of the latest server task. It is joined before the next step, so a task failure
     * surfaces in tick's catch block.
     */
    private CompletableFuture<?> pending;
    /**
     * Fixed when the probe is built, so the four minutes also cover creating the world.
     */
    private final long deadline = System.nanoTime() + TimeUnit.MINUTES.toNanos(4);

    private WandHostAuditProbe(ModernContentBridge content) {
        this.content = content;
    }

    /**
     * Registers a lambda that holds the only reference to the probe. Each call starts an
     * independent probe on the same game.
     */
    static void install(ModernContentBridge content) {
        WandHostAuditProbe probe = new WandHostAuditProbe(content);
        MinecraftForge.EVENT_BUS.addListener((TickEvent.ClientTickEvent event) -> probe.tick(event));
    }

    /**
     * Acts only in the END phase and advances at most one stage per tick.
     */
    private void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || stage == 99) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        try {
            // Checked before the stage logic, so a wait that never completes ends as FAIL with the
            // current stage number in the message.
            if (System.nanoTime() > deadline) {
                throw new IllegalStateException("Wand host audit timed out at " + stage);
            }
            // Starts only while the title screen is shown and m_91265_ reports null.
            if (stage == 0 && mc.f_91080_ instanceof TitleScreen && mc.m_91265_() == null) {
                GLFW.glfwHideWindow(mc.m_91268_().m_85439_());
                mc.f_91066_.f_92126_ = false;
                mc.f_91066_.m_231984_().m_231514_(2);
                // Set before the world is created so that a later tick cannot start a second
                // world.
                stage = 1;
                // The world name carries the current millis, so each run gets a new save; it uses
                // seed 42, survival and peaceful.
                mc.m_231466_().m_233157_("mfcl-wand-audit-" + System.currentTimeMillis(), new LevelSettings("Wand audit", GameType.SURVIVAL, false, Difficulty.PEACEFUL, true, new GameRules(), WorldDataConfiguration.f_244649_), new WorldOptions(42L, false, false), access -> access.m_175515_(Registries.f_256729_).m_246971_(WorldPresets.f_226438_).m_203334_().m_247748_());
            } else if (stage == 1 && mc.f_91074_ != null && mc.f_91073_ != null && mc.f_91080_ == null) {
                // One server task runs audit, verifyNode and prepareFocus in that order.
                // prepareFocus comes last because the others clear the inventory, and it leaves
                // the wand and focus that stage 2 needs.
                pending = server(mc, () -> { audit(mc); verifyNode(mc); prepareFocus(mc); return true; });
                stage = 2;
                frames = 0;
            } else if (stage == 2 && pending.isDone() && ++frames > 12 && mc.f_91080_ == null) {
                // Rethrows any failure of the server task, wrapped by join, into the catch block
                // below.
                pending.join();
                selectFocus(mc, false);
                stage = 3;
                frames = 0;
            } else if (stage == 3 && ++frames > 8) {
                pending = server(mc, () -> { verifyFocus(mc, true); return true; });
                stage = 4;
                frames = 0;
            } else if (stage == 4 && pending.isDone() && ++frames > 8 && mc.f_91080_ == null) {
                pending.join();
                selectFocus(mc, true);
                stage = 5;
                frames = 0;
            } else if (stage == 5 && ++frames > 8) {
                // frames is not reset, because stage 6 waits only on the future.
                pending = server(mc, () -> { verifyFocus(mc, false); return true; });
                stage = 6;
            } else if (stage == 6 && pending.isDone()) {
                pending.join();
                // PASS is recorded only after the final join returns without throwing.
                report.put("status", "PASS");
                finish(mc);
            }
        } catch (Throwable failure) {
            report.put("status", "FAIL");
            report.put("failure", failure.toString());
            try {
                finish(mc);
            } catch (Exception write) {
                throw new IllegalStateException(write);
            }
        }
    }

    /**
     * Submits the work to the integrated server's task queue. Checked exceptions are wrapped so
     * that the future completes exceptionally instead of hiding them.
     */
    private <T> CompletableFuture<T> server(Minecraft mc, Callable<T> work) {
        return mc.m_91092_().m_18691_(() -> {
            try {
                return work.call();
            } catch (Exception failure) {
                throw new IllegalStateException(failure);
            }
        });
    }

    private void check(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * Runs on the client thread. It expects the F press to open the selector screen right away,
     * then presses either the remove button or the first button.
     */
    private void selectFocus(Minecraft mc, boolean removeAction) {
        InputConstants.Key pick = InputConstants.m_84827_(GLFW.GLFW_KEY_F, 0);
        // F is fed both as a click on every key mapping bound to it and as a posted Forge key
        // event.
        KeyMapping.m_90835_(pick);
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(GLFW.GLFW_KEY_F, 0, GLFW.GLFW_PRESS, 0));
        // Checked right after the posts, so the screen has to open synchronously, and the check
        // matches it only by the simple class name Selector.
        check(mc.f_91080_ != null && mc.f_91080_.getClass().getSimpleName().equals("Selector"), "F did not open the focus selector");
        // m_90859_ on that mapping must report no queued click; otherwise F has also triggered the
        // other binding.
        check(!mc.f_91066_.f_92093_.m_90859_(), "F also queued an offhand swap while holding a wand");
        List<Button> buttons = mc.f_91080_.m_6702_().stream().filter(Button.class::isInstance).map(Button.class::cast).toList();
        // The remove button is found by its translated label, and orElseThrow fails if it is
        // missing; otherwise the first button is used, and get(0) fails if the screen has none.
        Button choice = removeAction
            ? buttons.stream().filter(button -> button.m_6035_().getString().equals(Component.m_237115_("mfcl.wand.focus.remove").getString())).findFirst().orElseThrow()
            : buttons.get(0);
        // Pressing has no visible result here; the next server stage checks it on the held wand.
        choice.m_5691_();
        report.put("nativeFocusSelectorAndOffhandConflict", true);
    }

    /**
     * Sets up the state the focus stages rely on: the wand held in hotbar slot 0 and a single
     * focus item in slot 1.
     */
    private void prepareFocus(Minecraft mc) throws Exception {
        // Every server method here takes the first listed player, which is the only one in this
        // world.
        ServerPlayer player = mc.m_91092_().m_6846_().m_11314_().get(0);
        player.m_6915_();
        player.m_150109_().m_6211_();
        LegacyServices services = content.services();
        ClassLoader loader = services.loader();
        // Returns the first catalog entry whose legacy item is an ItemFocusBasic, and throws if
        // there is none.
        LegacyClientData.Stack focus = services.items().inLegacy(() -> {
            for (LegacyClientData.Stack stack : services.items().catalog()) {
                Object old = services.items().materialize(stack);
                Object item = loader.loadClass("net.minecraft.item.ItemStack").getMethod("func_77973_b").invoke(old);
                if (loader.loadClass("thaumcraft.api.wands.ItemFocusBasic").isInstance(item)) {
                    return stack;
                }
            }
            throw new IllegalStateException("No focus fixture");
        });
        focusItemKey = focus.key();
        // Selects slot 0 before setting the main hand, so the wand lands in hotbar slot 0 and the
        // focus in slot 1 stays separate.
        player.m_150109_().f_35977_ = 0;
        player.m_21008_(InteractionHand.MAIN_HAND, content.stack("Thaumcraft:WandCasting", 0, 1, "{rod:\"wood\",cap:\"iron\"}"));
        player.m_150109_().m_6836_(1, content.stack(focus.key(), focus.metadata(), 1, focus.tag()));
        // Broadcasts so that the client holds the wand before stage 2 presses F.
        player.f_36095_.m_38946_();
    }

    /**
     * Reads the server's copy of the held wand through the legacy getFocusItem and checks that the
     * focus is either in the wand or back in the inventory, never both.
     */
    private void verifyFocus(Minecraft mc, boolean equipped) throws Exception {
        ServerPlayer player = mc.m_91092_().m_6846_().m_11314_().get(0);
        LegacyServices services = content.services();
        Object old = services.items().materialize(content.gameplayStack(player.m_21205_()));
        Class<?> stack = services.loader().loadClass("net.minecraft.item.ItemStack");
        Object wand = stack.getMethod("func_77973_b").invoke(old);
        Object focus = wand.getClass().getMethod("getFocusItem", stack).invoke(wand, old);
        check((focus != null) == equipped, "Focus request did not reach the authoritative held wand");
        if (equipped) {
            check(services.items().snapshot(focus).key().equals(focusItemKey), "Wrong focus equipped");
        }
        // Expects a count of 0 while the focus is inside the wand and exactly 1 after removal; a
        // duplicated focus would count 2 and fail.
        check(player.m_150109_().m_18947_(content.items().get(focusItemKey)) == (equipped ? 0 : 1), "Focus was duplicated or lost");
        report.put(equipped ? "nativeFocusEquippedViaPacket" : "nativeFocusReturnedExactlyOnce", true);
    }

    /**
     * Places a legacy node holding 20 aer in front of the player, aims at it, uses the wand, then
     * checks that charging keeps the total vis and that release clears the target.
     */
    private void verifyNode(Minecraft mc) throws Exception {
        LegacyServices services = content.services(); ClassLoader loader = services.loader();
        ServerLevel world = mc.m_91092_().m_129783_(); ServerPlayer player = mc.m_91092_().m_6846_().m_11314_().get(0);
        // Closes any menu and clears the inventory that audit used.
        player.m_6915_(); player.m_150109_().m_6211_();
        BlockPos pos = player.m_20183_().m_122020_(3);
        world.m_46597_(pos, content.modernBlock(new HostWorldAccess.Block("Thaumcraft:blockAiry", 0)));
        Object tile = ((LegacyBlockEntity) world.m_7702_(pos)).legacy();
        Class<?> aspect = loader.loadClass("thaumcraft.api.aspects.Aspect"); Object aer = aspect.getMethod("getAspect", String.class).invoke(null, "aer");
        Object aspects = loader.loadClass("thaumcraft.api.aspects.AspectList").getConstructor().newInstance();
        aspects.getClass().getMethod("add", aspect, int.class).invoke(aspects, aer, 20);
        tile.getClass().getMethod("setAspects", aspects.getClass()).invoke(tile, aspects);
        // Stands the player on the block's centre line, 2 blocks before its near face, facing +z
        // and looking 24 degrees down. At the usual eye height of about 1.62, the ray drops about
        // 0.89 over those 2 blocks and meets the face about 0.73 above its base.
        player.m_6021_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() - 2); player.m_146922_(0); player.m_146926_(24);
        player.m_150109_().f_35977_ = 0; player.m_21008_(InteractionHand.MAIN_HAND, content.stack("Thaumcraft:WandCasting", 0, 1, "{rod:\"wood\",cap:\"iron\"}"));
        // Uses the item through the server game mode, so the wand runs its own ray trace.
        player.f_8941_.m_6261_(player, world, player.m_21205_(), InteractionHand.MAIN_HAND);
        // Selecting the node is seen only as this marker in the wand's tag.
        check(content.gameplayStack(player.m_21205_()).tag().contains("IIUX"), "Native wand ray trace did not select the node");
        ItemStack stack = player.m_21205_();
        // Feeds 50 use ticks, with the remaining-use count going from 100 down to 51.
        for (int used = 100; used > 50; used--) {
            stack.m_41720_().m_5929_(world, player, stack, used);
        }
        // The stack object in hand must be the same one that was ticked, not a replacement.
        check(player.m_21205_() == stack, "Charging replaced the live held-use stack");
        Class<?> minecraftStack = loader.loadClass("net.minecraft.item.ItemStack"); Object old = services.items().materialize(content.gameplayStack(stack));
        Object wand = minecraftStack.getMethod("func_77973_b").invoke(old);
        int raw = (Integer) wand.getClass().getMethod("getVis", minecraftStack, aspect).invoke(wand, old, aer);
        int node = (Integer) aspects.getClass().getMethod("getAmount", aspect).invoke(aspects, aer);
        // Each node point drained must become 100 raw wand vis, starting from 20 points. For
        // example, 15 left in the node and 500 in the wand gives 15 × 100 + 500 = 2000. raw > 0
        // requires some vis to have moved.
        check(raw > 0 && node * 100 + raw == 2000, "Native node charging did not conserve vis: node=" + node + ", wand=" + raw);
        report.put("nativeNodeChargeConserved", Map.of("nodeAirRemaining", node, "heldRawAirVis", raw));
        // Releasing the use must clear the node marker from the same stack.
        player.m_21253_();
        check(!content.gameplayStack(stack).tag().contains("IIUX"), "Releasing the wand retained its old node target");
        report.put("nativeWandReleaseAndStackIdentity", true);
    }

    /**
     * Writes the report under the game directory, logs it, then leaves the world and stops the
     * client.
     */
    private void finish(Minecraft mc) throws Exception {
        Path path = mc.f_91069_.toPath().resolve("logs/mfcl/wand-host-audit.json");
        Files.createDirectories(path.getParent());
        // Gson iterates the synchronized map, so the map is locked for the whole serialization and
        // server writes cannot interleave.
        synchronized (report) {
            Files.writeString(path, new GsonBuilder().setPrettyPrinting().create().toJson(report));
        }
        LogUtils.getLogger().info("MFCL_WAND_HOST_AUDIT: {}", report);
        // Set before leaving the world, so any later tick returns at the top.
        stage = 99;
        // The level can be null when the failure happened before the world loaded, and then only
        // the stop runs.
        if (mc.f_91073_ != null) {
            mc.f_91073_.m_7462_();
            mc.m_91399_();
        }
        mc.m_91395_();
    }

    /**
     * Runs three crafting checks in order: a vanilla table wand, a small arcane recipe with exact
     * vis accounting and NBT kept through save and load, and then verifyAdvanced.
     */
    private void audit(Minecraft mc) throws Exception {
        LegacyServices services = content.services(); ClassLoader loader = services.loader(); ServerLevel world = mc.m_91092_().m_129783_();
        ServerPlayer player = mc.m_91092_().m_6846_().m_11314_().get(0);
        Class<?> stack = loader.loadClass("net.minecraft.item.ItemStack"); Class<?> aspect = loader.loadClass("thaumcraft.api.aspects.Aspect");
        // Failures here are recorded as a FAIL string, and the arcane checks still run.
        try {
            BlockPos table = player.m_20183_().m_122030_(2); world.m_46597_(table, Blocks.f_50091_.m_49966_());
            player.m_5893_(world.m_8055_(table).m_60750_(world, table)); CraftingMenu menu = (CraftingMenu) player.f_36096_;
            Object iron = ((Map<?, ?>) loader.loadClass("thaumcraft.api.wands.WandCap").getField("caps").get(null)).get("iron");
            Object wood = ((Map<?, ?>) loader.loadClass("thaumcraft.api.wands.WandRod").getField("rods").get(null)).get("wood");
            ItemStack cap = content.gameplayStack(services.items().snapshot(iron.getClass().getMethod("getItem").invoke(iron)));
            ItemStack rod = content.gameplayStack(services.items().snapshot(wood.getClass().getMethod("getItem").invoke(wood)));
            // Places the cap at grid slots 1 and 9 and the rod at centre slot 5, a diagonal of the
            // 3×3 grid, each from its own copy.
            menu.m_38853_(1).m_5852_(cap.m_41777_()); menu.m_38853_(5).m_5852_(rod.m_41777_()); menu.m_38853_(9).m_5852_(cap.m_41777_()); menu.m_38946_();
            report.put("ordinaryWandPreview", menu.m_38853_(0).m_7993_().toString());
            // Clicking result slot 0 moves the output into the carried stack and should consume
            // all nine grid slots.
            menu.m_150399_(0, 0, ClickType.PICKUP, player); boolean clean = true;
            for (int slot = 1; slot <= 9; slot++) clean &= menu.m_38853_(slot).m_7993_().m_41619_();
            report.put("nativeBasicWandCraft", !menu.m_142621_().m_41619_() && content.gameplayStack(menu.m_142621_()).key().equals("Thaumcraft:WandCasting") && clean ? "PASS" : "FAIL");
            if (!menu.m_142621_().m_41619_()) report.put("ordinaryWandResult", content.gameplayStack(menu.m_142621_()));
        } catch (Exception failure) { report.put("nativeBasicWandCraft", "FAIL: " + failure); }

        player.m_6915_();
        // Picks the first ShapedArcaneRecipe with an output and at least one aspect cost, each
        // cost at most 15: costs of aer 5 and ordo 10 qualify, but a single cost of 20 does not.
        // If none is found, audit ends with a failure.
        Object recipe = services.items().inLegacy(() -> {
            for (Object candidate : (List<?>) loader.loadClass("thaumcraft.api.ThaumcraftApi").getMethod("getCraftingRecipes").invoke(null)) {
                if (!candidate.getClass().getSimpleName().equals("ShapedArcaneRecipe")) continue;
                Object output = candidate.getClass().getMethod("getRecipeOutput").invoke(candidate);
                Object aspects = candidate.getClass().getMethod("getAspects").invoke(candidate);
                Object[] costs = (Object[]) aspects.getClass().getMethod("getAspects").invoke(aspects);
                boolean small = costs.length > 0; for (Object cost : costs) if ((Integer) aspects.getClass().getMethod("getAmount", aspect).invoke(aspects, cost) > 15) small = false;
                if (output != null && small) return candidate;
            }
            throw new IllegalStateException("No small original arcane recipe found");
        });
        String output = services.items().snapshot(recipe.getClass().getMethod("getRecipeOutput").invoke(recipe)).key();
        String research = (String) recipe.getClass().getMethod("getResearch").invoke(recipe); report.put("recipeOutput", output); report.put("recipeResearch", research);
        // Inside the legacy player scope, adds the recipe's research to the Thaumcraft completed
        // list under the player's name, then stores the legacy actor's data in the player's
        // persistent data under mfcl_legacy_entity.
        Object bound = services.worlds().bound(world); services.items().inLegacy(() -> { try (AutoCloseable ignored = services.playerState().enter(bound)) { Object actor = content.itemUse().legacyActor(bound, new LegacyTiles.Placer(player.m_20148_(), player.m_7755_().getString(), player.m_20185_(), player.m_20186_(), player.m_20189_(), 0, 0), null); Object proxy = loader.loadClass("thaumcraft.common.Thaumcraft").getField("proxy").get(null); Object knowledge = loader.loadClass("thaumcraft.common.CommonProxy").getField("playerKnowledge").get(proxy); Map<String, ArrayList<String>> completed = (Map<String, ArrayList<String>>) knowledge.getClass().getField("researchCompleted").get(knowledge); ArrayList<String> complete = completed.computeIfAbsent(player.m_7755_().getString(), key -> new ArrayList<>()); if (!complete.contains(research)) complete.add(research); player.getPersistentData().m_128382_("mfcl_legacy_entity", services.playerData().read(actor)); return null; } });
        // Uses the same offset of 2 as the crafting table, so the arcane table replaces it.
        BlockPos pos = player.m_20183_().m_122030_(2); world.m_46597_(pos, content.modernBlock(new HostWorldAccess.Block("Thaumcraft:blockTable", 15))); LegacyBlockEntity tile = (LegacyBlockEntity) world.m_7702_(pos); Object arcane = tile.legacy();
        // wandSnapshot stays the uncharged wand, while wandStack is the legacy stack that receives
        // vis next.
        LegacyClientData.Stack wandSnapshot = new LegacyClientData.Stack("Thaumcraft:WandCasting", 0, 1, "", "{rod:\"wood\",cap:\"iron\"}"); Object wandStack = services.items().materialize(wandSnapshot); Object wandItem = stack.getMethod("func_77973_b").invoke(wandStack);
        // Stores 2500 of each of the six aspects, well above the per-aspect cost limit of 15 used
        // in the recipe search.
        for (String name : List.of("aer", "ignis", "aqua", "terra", "ordo", "perditio")) wandItem.getClass().getMethod("storeVis", stack, aspect, int.class).invoke(wandItem, wandStack, aspect.getMethod("getAspect", String.class).invoke(null, name), 2500);
        Object[] input = (Object[]) recipe.getClass().getMethod("getInput").invoke(recipe); int width = recipe.getClass().getField("width").getInt(recipe);
        // Turns recipe index i of a grid width wide into a slot of the 3-wide grid. With width 2,
        // i = 3 is row 1, column 1, which is slot 4. A list input uses its first entry, null
        // entries are skipped, and metadata 32767 becomes 0.
        for (int i = 0; i < input.length; i++) { Object choice = input[i]; if (choice instanceof List<?>) choice = ((List<?>) choice).isEmpty() ? null : ((List<?>) choice).get(0); if (choice == null) continue; LegacyClientData.Stack part = services.items().snapshot(choice); int metadata = part.metadata() == 32767 ? 0 : part.metadata(); services.inventories().set(arcane, i / width * 3 + i % width, new LegacyClientData.Stack(part.key(), metadata, 1, "", part.tag())); }
        BlockHitResult arcaneHit = new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false); player.m_150109_().m_6211_();
        // Opens the table through the block's own use handler and requires a legacy menu.
        if (!world.m_8055_(pos).m_60664_(world, player, InteractionHand.MAIN_HAND, arcaneHit).m_19077_() || !(player.f_36096_ instanceof LegacyDeviceMenu arcaneMenu)) throw new IllegalStateException("Native workbench menu did not open");
        // Output must be empty with no wand and with an empty wand. The second click in slot 1
        // picks the empty wand back up before the charged one goes in.
        report.put("withoutWandOutputEmpty", arcaneMenu.m_38853_(0).m_7993_().m_41619_()); arcaneMenu.m_142503_(content.gameplayStack(wandSnapshot)); arcaneMenu.m_150399_(1, 0, ClickType.PICKUP, player); report.put("emptyWandOutputEmpty", arcaneMenu.m_38853_(0).m_7993_().m_41619_()); arcaneMenu.m_150399_(1, 0, ClickType.PICKUP, player);
        arcaneMenu.m_142503_(content.gameplayStack(services.items().snapshot(wandStack))); arcaneMenu.m_150399_(1, 0, ClickType.PICKUP, player); report.put("chargedWandOutput", arcaneMenu.m_38853_(0).m_7993_().toString());
        // Diagnostic branch: it records whether placing the wand straight into tile slot 10 inside
        // the player scope gives an output, then always throws.
        if (arcaneMenu.m_38853_(0).m_7993_().m_41619_()) {
            report.put("nativeArcaneCraft", "FAIL: charged wand produced no output");
            services.items().inLegacy(() -> { try (AutoCloseable ignored = services.playerState().enter(bound)) { services.inventories().set(arcane, 10, services.items().snapshot(wandStack)); arcaneMenu.m_38946_(); return null; } });
            report.put("outputWithExplicitServerKnowledge", arcaneMenu.m_38853_(0).m_7993_().toString());
            if (!arcaneMenu.m_38853_(0).m_7993_().m_41619_()) { LegacyClientData.Stack before = services.inventories().get(arcane, 10); arcaneMenu.m_150399_(0, 0, ClickType.PICKUP, player); LegacyClientData.Stack after = services.inventories().get(arcane, 10); report.put("controlledOutputPickup", arcaneMenu.m_142621_().toString()); report.put("controlledPickupVisChanged", !before.tag().equals(after.tag())); }
            throw new IllegalStateException("Native arcane menu required an explicit research scope");
        }
        // Computed before the pickup, because the cost lookup matches the grid while the
        // ingredients are still there.
        Map<String, Integer> expected = expectedCraftingVis(arcane, arcaneMenu.originalPlayer(), world);
        LegacyClientData.Stack before = services.inventories().get(arcane, 10); arcaneMenu.m_150399_(0, 0, ClickType.PICKUP, player); LegacyClientData.Stack after = services.inventories().get(arcane, 10); ArrayList<LegacyClientData.Stack> remaining = new ArrayList<>(); for (int i = 0; i < 9; i++) remaining.add(services.inventories().get(arcane, i));
        report.put("takenOutput", arcaneMenu.m_142621_().toString()); report.put("beforeWand", before); report.put("afterWand", after); report.put("remainingIngredients", remaining);
        // Passes only if the carried output has the recipe's key, the wand tag changed, every
        // ingredient slot is null, and the wand's vis equals the simulated charge.
        boolean arcaneClean = !arcaneMenu.m_142621_().m_41619_() && content.gameplayStack(arcaneMenu.m_142621_()).key().equals(output) && !before.tag().equals(after.tag()) && remaining.stream().allMatch(Objects::isNull) && vis(after).equals(expected);
        report.put("nativeArcaneCraft", arcaneClean ? "PASS" : "FAIL"); check(arcaneClean, "Native arcane output, ingredient consumption or exact vis charge failed"); report.put("nativeArcaneVisChargedExactlyOnce", true);
        // Saves the tile, loads the bytes into a freshly created tile at the same position, and
        // compares the slot 10 wand tag.
        byte[] persistent = services.tiles().save(arcane); Object loadedTile = services.tiles().create("Thaumcraft:blockTable", 15, services.worlds().bound(world), pos.m_123341_(), pos.m_123342_(), pos.m_123343_()); services.tiles().load(loadedTile, persistent);
        report.put("savedWandNbtPreserved", after.tag().equals(services.inventories().get(loadedTile, 10).tag())); player.m_6915_();

        // Reached only when the arcane check passed, because check throws otherwise.
        verifyAdvanced(mc);
    }

    /**
     * Reads the six raw aspect values of a wand snapshot in a fixed order; equality with another
     * result compares these values.
     */
    private Map<String, Integer> vis(LegacyClientData.Stack snapshot) throws Exception {
        LegacyServices services = content.services(); ClassLoader loader = services.loader(); Class<?> stack = loader.loadClass("net.minecraft.item.ItemStack"); Class<?> aspect = loader.loadClass("thaumcraft.api.aspects.Aspect");
        Object wandStack = services.items().materialize(snapshot); Object wand = stack.getMethod("func_77973_b").invoke(wandStack); LinkedHashMap<String, Integer> values = new LinkedHashMap<>();
        for (String tag : List.of("aer", "ignis", "aqua", "terra", "ordo", "perditio")) values.put(tag, (Integer) wand.getClass().getMethod("getVis", stack, aspect).invoke(wand, wandStack, aspect.getMethod("getAspect", String.class).invoke(null, tag)));
        return values;
    }

    /**
     * Simulates the craft's charge on a wand materialized from the snapshot in tile slot 10,
     * inside the player scope. It uses the legacy cost lookup and consumeAllVisCrafting with true,
     * then returns the resulting vis.
     */
    private Map<String, Integer> expectedCraftingVis(Object arcane, Object originalPlayer, ServerLevel world) throws Exception {
        LegacyServices services = content.services(); ClassLoader loader = services.loader();
        return services.items().inLegacy(() -> { try (AutoCloseable ignored = services.playerState().enter(services.worlds().bound(world))) {
            Class<?> stack = loader.loadClass("net.minecraft.item.ItemStack"); Object wandStack = services.items().materialize(services.inventories().get(arcane, 10));
            Object wand = stack.getMethod("func_77973_b").invoke(wandStack); Object cost = loader.loadClass("thaumcraft.common.lib.crafting.ThaumcraftCraftingManager").getMethod("findMatchingArcaneRecipeAspects", loader.loadClass("net.minecraft.inventory.IInventory"), loader.loadClass("net.minecraft.entity.player.EntityPlayer")).invoke(null, arcane, originalPlayer);
            wand.getClass().getMethod("consumeAllVisCrafting", stack, loader.loadClass("net.minecraft.entity.player.EntityPlayer"), cost.getClass(), boolean.class).invoke(wand, wandStack, originalPlayer, cost, true); return vis(services.items().snapshot(wandStack)); } });
    }

    /**
     * Crafts a gold-capped greatwood wand on a new arcane table, using a silverwood and thaumium
     * wand as the tool, and checks the result's NBT, the exact vis charge and that the ingredients
     * were consumed.
     */
    private void verifyAdvanced(Minecraft mc) throws Exception {
        LegacyServices services = content.services(); ClassLoader loader = services.loader(); ServerLevel world = mc.m_91092_().m_129783_(); ServerPlayer player = mc.m_91092_().m_6846_().m_11314_().get(0); Class<?> stack = loader.loadClass("net.minecraft.item.ItemStack");
        Object gold = ((Map<?, ?>) loader.loadClass("thaumcraft.api.wands.WandCap").getField("caps").get(null)).get("gold"); Object greatwood = ((Map<?, ?>) loader.loadClass("thaumcraft.api.wands.WandRod").getField("rods").get(null)).get("greatwood");
        // Grants the research of both parts through withApiPlayer, so the legacy recipe accepts
        // them.
        content.withApiPlayer(player, originalPlayer -> { try { Object proxy = loader.loadClass("thaumcraft.common.Thaumcraft").getField("proxy").get(null); Object knowledge = loader.loadClass("thaumcraft.common.CommonProxy").getField("playerKnowledge").get(proxy); Map<String, ArrayList<String>> completed = (Map<String, ArrayList<String>>) knowledge.getClass().getField("researchCompleted").get(knowledge); ArrayList<String> notes = completed.computeIfAbsent(player.m_7755_().getString(), key -> new ArrayList<>()); for (Object part : List.of(gold, greatwood)) { String research = (String) part.getClass().getMethod("getResearch").invoke(part); if (!notes.contains(research)) notes.add(research); } return null; } catch (Exception failure) { throw new IllegalStateException(failure); } });
        player.m_150109_().m_6211_(); BlockPos pos = player.m_20183_().m_122030_(3); world.m_46597_(pos, content.modernBlock(new HostWorldAccess.Block("Thaumcraft:blockTable", 15)));
        // The use result is not checked here; if the open menu is not a legacy device menu, the
        // cast fails.
        Object tile = ((LegacyBlockEntity) world.m_7702_(pos)).legacy(); world.m_8055_(pos).m_60664_(world, player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false)); LegacyDeviceMenu menu = (LegacyDeviceMenu) player.f_36096_;
        LegacyClientData.Stack capSnapshot = services.items().snapshot(gold.getClass().getMethod("getItem").invoke(gold)); LegacyClientData.Stack rodSnapshot = services.items().snapshot(greatwood.getClass().getMethod("getItem").invoke(greatwood));
        // Each part is set as the carried stack and then clicked in: caps into menu slots 4 and 8,
        // the rod into slot 6.
        for (int slot : List.of(4, 8)) { menu.m_142503_(content.stack(capSnapshot.key(), capSnapshot.metadata(), 1, capSnapshot.tag())); menu.m_150399_(slot, 0, ClickType.PICKUP, player); } menu.m_142503_(content.stack(rodSnapshot.key(), rodSnapshot.metadata(), 1, rodSnapshot.tag())); menu.m_150399_(6, 0, ClickType.PICKUP, player);
        Object wand = services.items().materialize(new LegacyClientData.Stack("Thaumcraft:WandCasting", 0, 1, "", "{rod:\"silverwood\",cap:\"thaumium\"}")); Object wandItem = stack.getMethod("func_77973_b").invoke(wand); Class<?> aspect = loader.loadClass("thaumcraft.api.aspects.Aspect");
        // Stores 10000 of each aspect in the tool wand.
        for (String tag : List.of("aer", "ignis", "aqua", "terra", "ordo", "perditio")) wandItem.getClass().getMethod("storeVis", stack, aspect, int.class).invoke(wandItem, wand, aspect.getMethod("getAspect", String.class).invoke(null, tag), 10000);
        menu.m_142503_(content.gameplayStack(services.items().snapshot(wand))); menu.m_150399_(1, 0, ClickType.PICKUP, player); check(!menu.m_38853_(0).m_7993_().m_41619_(), "Native advanced wand assembly produced no result");
        // The expected vis is again computed before the pickup clears the grid.
        Map<String, Integer> expected = expectedCraftingVis(tile, menu.originalPlayer(), world); menu.m_150399_(0, 0, ClickType.PICKUP, player); LegacyClientData.Stack result = content.gameplayStack(menu.m_142621_());
        // The result tag must name both greatwood and gold, and tile slots 0 to 8 must all be null
        // afterwards.
        check(result.key().equals("Thaumcraft:WandCasting") && result.tag().contains("greatwood") && result.tag().contains("gold"), "Native advanced wand lost its rod/cap NBT"); check(vis(services.inventories().get(tile, 10)).equals(expected), "Advanced wand assembly charged the wrong vis"); for (int slot = 0; slot < 9; slot++) check(services.inventories().get(tile, slot) == null, "Advanced wand assembly left a consumed ingredient");
        report.put("nativeAdvancedWandCraft", "PASS"); report.put("nativeAdvancedWandResult", result); report.put("nativeAdvancedToolVis", expected); player.m_6915_();
    }
}
