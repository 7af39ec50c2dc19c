/*
 * Runs a one-shot logic acceptance test for legacy tiles hosted through ModernContentBridge,
 * driven entirely by client tick events. It creates a fresh creative world, builds a setup of
 * legacy and native blocks on the server thread, and waits for game ticks to pass. It then checks
 * the results on both server and client, saves, reopens the same save and checks again. Positions,
 * the stage counter, the pending server future and the proof map are shared across ticks. Each
 * stage only runs once the previous one's readiness condition holds. The proof map is written as
 * JSON, and the game is stopped on pass or on any failure.
 */
package github.com.gengyoubo.mfcl.client;

import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.HostWorldAccess;
import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.bridge.LegacyWorlds;
import github.com.gengyoubo.mfcl.content.LegacyBlockEntity;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerCommandPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;

import org.lwjgl.glfw.GLFW;

/**
 * One instance holds every piece of cross-tick state, so install must be called once per run; the
 * tick method is its only entry point after that.
 */
final class LogicHostSmokeProbe {
    private final ModernContentBridge bridge;
    /**
     * Insertion-ordered so the JSON file lists checks in the order they were proven; it is written
     * after stage 4, after stage 7 and on failure, each time overwriting the file.
     */
    private final Map<String, Object> proof = new LinkedHashMap<>();
    /**
     * Takes the values 0 to 7, or 99 as the terminal state. Each tick runs at most one branch, and
     * most branches also wait on a readiness condition before advancing.
     */
    private int stage;
    private String worldName;
    /**
     * Holds the current server-thread job; stages 2, 3 and 7 poll isDone and then join, so a
     * server-side exception surfaces on the client thread and reaches the catch block.
     */
    private CompletableFuture<?> pending;
    /**
     * These positions are assigned in setup on the server thread and read later by client-side
     * stages and by verify, so they stay null until the stage 1 job has run.
     */
    private BlockPos furnace;
    private BlockPos alembic;
    private BlockPos tube;
    private BlockPos jar;
    private BlockPos valve;
    private BlockPos crucible;
    private BlockPos wandCrucible;
    /**
     * Server game time taken at the very end of setup; stage 2's poll refuses to verify until 240
     * game ticks have elapsed since then.
     */
    private long started;
    /**
     * Stage 3 can send control back to stage 2, so this flag keeps verifyClientWand from running
     * more than once.
     */
    private boolean wandClientChecked;
    /**
     * The deadline is fixed when the probe is constructed, giving the whole run five minutes from
     * install; exceeding it throws inside tick, so it is reported as a failure at the current
     * stage.
     */
    private final long deadline = System.nanoTime() + TimeUnit.MINUTES.toNanos(5);

    private LogicHostSmokeProbe(ModernContentBridge bridge) {
        this.bridge = bridge;
    }

    static void install(ModernContentBridge bridge) {
        LogicHostSmokeProbe probe = new LogicHostSmokeProbe(bridge);
        // The listener is never removed; once stage is 99, tick returns immediately.
        MinecraftForge.EVENT_BUS.addListener((net.minecraftforge.event.TickEvent.ClientTickEvent event) -> probe.tick(event));
    }

    // Stages: 0 create world, 1 build setup, 2-3 wait for ticks and verify, 4 check client sync,
    // 5 reopen world, 6-7 verify after reload, 99 finished.
    private void tick(net.minecraftforge.event.TickEvent.ClientTickEvent event) {
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END || stage == 99) return;
        Minecraft minecraft = Minecraft.m_91087_();
        try {
            // The deadline check sits inside the try so a timeout is recorded with its stage and
            // ends the game like any other failure.
            if (System.nanoTime() > deadline) throw new IllegalStateException("Logic acceptance timed out at stage " + stage);
            // Stage 0 waits until the title screen is showing. The timestamped world name makes
            // every run create a new save rather than reuse an old one.
            if (stage == 0 && minecraft.f_91080_ instanceof TitleScreen && minecraft.m_91265_() == null) {
                GLFW.glfwHideWindow(minecraft.m_91268_().m_85439_());
                worldName = "mfcl-logic-smoke-" + System.currentTimeMillis();
                minecraft.f_91066_.m_231984_().m_231514_(2);
                minecraft.f_91066_.f_92126_ = false;
                // The stage is advanced before the world-creation call so no later tick can enter
                // this branch and start a second creation.
                stage = 1;
                minecraft.m_231466_().m_233157_(worldName,
                    new LevelSettings("MFCL original logic", GameType.CREATIVE, false, Difficulty.PEACEFUL, true, new GameRules(), WorldDataConfiguration.f_244649_),
                    new WorldOptions(42, false, false),
                    access -> access.m_175515_(Registries.f_256729_).m_246971_(WorldPresets.f_226438_).m_203334_().m_247748_());
                return;
            }
            // Stage 1 treats the world as ready once a player and level exist and no screen is
            // open.
            if (stage == 1 && minecraft.f_91074_ != null && minecraft.f_91073_ != null && minecraft.f_91080_ == null) {
                pending = server(minecraft, () -> {
                    setup(minecraft);
                    return true;
                });
                stage = 2;
                // The placeholder screen stays open while stages 2 and 3 poll; the anonymous
                // subclass's only change is an override that returns false.
                minecraft.m_91152_(new Screen(Component.m_237113_("MFCL logic acceptance")) {
                    @Override public boolean m_7043_() { return false; }
                });
                return;
            }
            if (stage == 2 && pending.isDone()) {
                // A pause screen is closed if one appeared, so the world can keep ticking toward
                // the 240-tick threshold.
                if (minecraft.f_91080_ instanceof PauseScreen) minecraft.m_91152_(null);
                // join rethrows any setup failure here, before anything depends on the positions
                // it was meant to assign.
                pending.join();
                if (!wandClientChecked) {
                    // The client-side block entity at wandCrucible may not have synced yet;
                    // returning here leaves stage at 2, and since pending is already done this
                    // branch re-runs on the next tick.
                    if (minecraft.f_91073_.m_7702_(wandCrucible) instanceof LegacyBlockEntity) {
                        verifyClientWand(minecraft);
                        wandClientChecked = true;
                    } else {
                        return;
                    }
                }
                // The poll returns false while the game time is too early, and otherwise verifies.
                // For example, with started = 1000, a time of 1100 returns false, while 1240 or
                // later runs verify.
                pending = server(minecraft, () -> {
                    ServerLevel level = minecraft.m_91092_().m_129783_();
                    if (level.m_46467_() - started < 240L) return false;
                    verify(level, false);
                    return true;
                });
                stage = 3;
                return;
            }
            if (stage == 3 && pending.isDone()) {
                // A false result sends control back to stage 2. Because wandClientChecked is
                // already set, that stage only resubmits the poll, so the loop repeats until
                // enough ticks have passed.
                if (!Boolean.TRUE.equals(pending.join())) {
                    stage = 2;
                    return;
                }
                stage = 4;
                return;
            }
            if (stage == 4) {
                // Stage 4 reads the public amount field of the client's legacy jar by reflection
                // and retries every tick until the synced value equals 3, the same value verify
                // required on the server.
                if (!(minecraft.f_91073_.m_7702_(jar) instanceof LegacyBlockEntity client)) return;
                if (client.legacy().getClass().getField("amount").getInt(client.legacy()) == 3) {
                    proof.put("clientEssentiaAmount", 3);
                    proof.put("status", "WORLD_CHECKS_PASS_RELOAD_PENDING");
                    // The interim proof is written before leaving the world, so a crash during
                    // reload still leaves evidence that the first pass succeeded.
                    write(minecraft);
                    minecraft.f_91073_.m_7462_();
                    minecraft.m_91399_();
                    minecraft.m_91152_(new TitleScreen());
                    stage = 5;
                }
                return;
            }
            // Stage 5 reopens the save by name only once no integrated server remains and the
            // title screen is up.
            if (stage == 5 && minecraft.m_91092_() == null && minecraft.f_91080_ instanceof TitleScreen) {
                minecraft.m_231466_().m_233133_(minecraft.f_91080_, worldName);
                stage = 6;
                return;
            }
            if (stage == 6 && minecraft.f_91074_ != null && minecraft.f_91073_ != null && minecraft.f_91080_ == null) {
                pending = server(minecraft, () -> {
                    // The reloaded flag drops verify's minimum-tick requirement for active tiles.
                    verify(minecraft.m_91092_().m_129783_(), true);
                    return true;
                });
                stage = 7;
                return;
            }
            if (stage == 7 && pending.isDone()) {
                pending.join();
                proof.put("status", "PASS");
                proof.put("world", worldName);
                write(minecraft);
                LogUtils.getLogger().info("MFCL_LOGIC_WORLD_SMOKE_PASS: {}", proof);
                minecraft.f_91073_.m_7462_();
                minecraft.m_91399_();
                stage = 99;
                // The stage is set to 99 before the shutdown call, so any tick delivered
                // afterwards is ignored.
                minecraft.m_91395_();
            }
        } catch (Throwable failure) {
            proof.put("status", "FAIL");
            proof.put("stage", stage);
            proof.put("failure", failure.toString());
            LogUtils.getLogger().error("MFCL_LOGIC_WORLD_SMOKE_FAIL stage=" + stage, failure);
            try {
                write(minecraft);
            } catch (Exception ignored) {
            }
            stage = 99;
            minecraft.m_91395_();
        }
    }

    /**
     * Writes pretty-printed Gson of the proof map to a fixed path under the game directory's logs
     * folder, creating parent directories first.
     */
    private void write(Minecraft minecraft) throws Exception {
        Path path = minecraft.f_91069_.toPath().resolve("logs/mfcl/logic-1.7.10-smoke.json");
        Files.createDirectories(path.getParent());
        Files.writeString(path, new GsonBuilder().setPrettyPrinting().create().toJson(proof));
    }

    /**
     * Runs the action on the integrated server's executor. Checked exceptions are wrapped in
     * IllegalStateException so the future completes exceptionally and a later join throws. It
     * requires the integrated server to exist when called.
     */
    private <T> CompletableFuture<T> server(Minecraft minecraft, Callable<T> action) { return minecraft.m_91092_().m_18691_(() -> {
        try { return action.call(); } catch (Exception failure) { throw new IllegalStateException(failure); }
    }); }
    /**
     * Sets the block state the bridge maps from the legacy key and metadata, then casts the block
     * entity. The legacy() call forces access to the wrapped legacy tile, so a missing tile fails
     * at placement instead of in a later check.
     */
    private LegacyBlockEntity place(ServerLevel level, BlockPos pos, String key, int metadata) throws Exception {
        level.m_46597_(pos, bridge.modernBlock(new HostWorldAccess.Block(key, metadata)));
        LegacyBlockEntity tile = (LegacyBlockEntity) level.m_7702_(pos);
        tile.legacy();
        return tile;
    }
    /**
     * Works with the first player in the server's list. The furnace is placed at an offset of 4
     * and 4 from the player, the alembic, tube and jar chain off it, and the valve and crucible
     * sit 3 and 5 blocks along one axis from the furnace.
     */
    private void setup(Minecraft minecraft) throws Exception {
        ServerLevel level = minecraft.m_91092_().m_129783_();
        ServerPlayer player = minecraft.m_91092_().m_6846_().m_11314_().get(0);
        player.m_150109_().m_6211_();
        furnace = player.m_20183_().m_7918_(4, 0, 4);
        alembic = furnace.m_7494_();
        tube = alembic.m_122029_();
        jar = tube.m_7495_();
        valve = furnace.m_122020_(3);
        crucible = furnace.m_122020_(5);
        LegacyBlockEntity furnaceTile = place(level, furnace, "Thaumcraft:blockStoneDevice", 0);
        place(level, alembic, "Thaumcraft:blockMetalDevice", 1);
        place(level, tube, "Thaumcraft:blockTube", 0);
        place(level, jar, "Thaumcraft:blockJar", 0);
        LegacyBlockEntity valveTile = place(level, valve, "Thaumcraft:blockTube", 1);
        // The unsided handler must accept the fuel into slot 1 on a simulated insert (empty
        // remainder) without changing the slot, and then accept it for real.
        IItemHandler unsided = furnaceTile.getCapability(ForgeCapabilities.ITEM_HANDLER).orElseThrow(IllegalStateException::new);
        if (!unsided.insertItem(1, new ItemStack(Items.f_42413_), true).m_41619_() || !unsided.getStackInSlot(1).m_41619_()) {
            throw new IllegalStateException("Simulated insert mutated the original inventory");
        }
        if (!unsided.insertItem(1, new ItemStack(Items.f_42413_), false).m_41619_()) throw new IllegalStateException("Original furnace rejected native fuel");
        // After fuel is inserted, the furnace's block state must report analog output with a value
        // above zero.
        if (!level.m_8055_(furnace).m_60807_() || level.m_8055_(furnace).m_60674_(level, furnace) <= 0) throw new IllegalStateException("Original inventory comparator output was not exposed to native redstone");
        proof.put("originalComparatorOutput", true);
        // The handler for the UP side must expose zero slots.
        if (furnaceTile.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.UP).orElseThrow(IllegalStateException::new).getSlots() != 0) throw new IllegalStateException("Original furnace top-side restriction changed");
        // A native hopper beside the furnace, facing EAST toward it, is loaded with three items;
        // verify later requires the jar to hold exactly 3 essentia after the chain has ticked.
        level.m_46597_(furnace.m_122024_(), Blocks.f_50332_.m_49966_().m_61124_(HopperBlock.f_54021_, Direction.EAST));
        ((HopperBlockEntity) level.m_7702_(furnace.m_122024_())).m_6836_(0, new ItemStack(Items.f_42398_, 3));
        BlockState valveState = level.m_8055_(valve);
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(valve), Direction.UP, valve, false);
        // Activation toggles allowFlow on the legacy valve: the first use must succeed and clear
        // it, and the second must set it again. Both are read reflectively.
        if (!valveState.m_60664_(level, player, InteractionHand.MAIN_HAND, hit).m_19077_() || valveTile.legacy().getClass().getField("allowFlow").getBoolean(valveTile.legacy())) {
            throw new IllegalStateException("Original valve activation did not close flow");
        }
        if (!valveState.m_60664_(level, player, InteractionHand.MAIN_HAND, hit).m_19077_() || !valveTile.legacy().getClass().getField("allowFlow").getBoolean(valveTile.legacy())) {
            throw new IllegalStateException("Original valve activation did not reopen flow");
        }
        // Flow is open after the toggles, yet verify requires allowFlow false, attributed to
        // native redstone; the native block placed beside the valve is the only change made to it
        // after this point.
        level.m_46597_(valve.m_122029_(), Blocks.f_50330_.m_49966_());
        // The block under the crucible is the heat source that verify checks as a legacy heat
        // value of at least 190.
        level.m_46597_(crucible.m_7495_(), Blocks.f_49991_.m_49966_());
        place(level, crucible, "Thaumcraft:blockMetalDevice", 0);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42447_));
        level.m_8055_(crucible).m_60664_(level, player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(crucible), Direction.UP, crucible, false));
        // Using the held bucket on the crucible must leave exactly one item of the exchanged type
        // in the main hand.
        if (!player.m_21205_().m_150930_(Items.f_42446_) || player.m_21205_().m_41613_() != 1) {
            throw new IllegalStateException("Crucible bucket exchange failed: " + String.valueOf(player.m_21205_()));
        }
        // A second crucible, 4 blocks further along and filled the same way, is reserved for wand
        // checks; water() reads its tank.
        wandCrucible = crucible.m_122030_(4);
        place(level, wandCrucible, "Thaumcraft:blockMetalDevice", 0);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42447_));
        level.m_8055_(wandCrucible).m_60664_(level, player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(wandCrucible), Direction.UP, wandCrucible, false));
        verifyServerWand(level, player, wandCrucible);
        // A failing logic transaction must roll back both the legacy inventory and the world edit.
        byte[] before = bridge.services().tiles().save(furnaceTile.legacy());
        BlockPos rollbackPos = furnace.m_122013_(2);
        BlockState beforeState = level.m_8055_(rollbackPos);
        Object legacyWorld = bridge.services().worlds().bound(level);
        // The legacy block registry and the block instance are looked up reflectively by field and
        // method name, so LegacyWorlds.setBlock can edit the world through the legacy API.
        Object blockRegistry = bridge.services().loader().loadClass("net.minecraft.block.Block").getField("field_149771_c").get(null);
        Object diamondBlock = blockRegistry.getClass().getMethod("func_82594_a", String.class).invoke(blockRegistry, "minecraft:diamond_block");
        try {
            // The callback edits the world and clears slot 1, then throws. The bridge must let the
            // exception out and undo both changes; if nothing is thrown, the AssertionError
            // escapes to the failure path.
            bridge.logicTransaction(level, furnace, () -> {
                LegacyWorlds.setBlock(legacyWorld, rollbackPos.m_123341_(), rollbackPos.m_123342_(), rollbackPos.m_123343_(), diamondBlock, 0, 3);
                bridge.services().inventories().set(furnaceTile.legacy(), 1, null);
                throw new IllegalStateException("intentional acceptance failure");
            }, true);
            throw new AssertionError("Expected callback failure");
        } catch (IllegalStateException expected) {
            // Only the exact intentional message counts as expected; any other
            // IllegalStateException is rethrown as a real failure.
            if (!expected.getMessage().equals("intentional acceptance failure")) throw expected;
        }
        if (!Arrays.equals(before, bridge.services().tiles().save(furnaceTile.legacy())) || !level.m_8055_(rollbackPos).equals(beforeState)) throw new IllegalStateException("Failed callback lost original inventory/world state");
        proof.put("simulatedInventoryInsert", true);
        proof.put("originalInventorySideRules", true);
        proof.put("originalValveActivation", true);
        proof.put("crucibleBucketExchange", true);
        proof.put("failedCallbackInventoryAndWorldRollback", true);
        // Recording the time last means the 240-tick wait counts from after all setup work.
        started = level.m_46467_();
    }
    private ItemStack wand() {
        // Takes the first declared creative-tab stack with the wand key, or throws
        // NoSuchElementException, and builds a count-1 stack with its metadata and tag.
        LegacyClientData.Stack stack = bridge.declarations().tabs().stream().flatMap(tab -> tab.contents().stream()).filter(value -> value.key().equals("Thaumcraft:WandCasting")).findFirst().orElseThrow();
        return bridge.stack(stack.key(), stack.metadata(), 1, stack.tag());
    }
    /**
     * Reflectively reads the wand crucible's tank field and calls getFluidAmount; it throws if the
     * block entity is not a LegacyBlockEntity.
     */
    private int water(Level level) throws Exception {
        Object tile = ((LegacyBlockEntity) level.m_7702_(wandCrucible)).legacy();
        Object tank = tile.getClass().getField("tank").get(tile);
        return (Integer) tank.getClass().getMethod("getFluidAmount").invoke(tank);
    }
    /**
     * First checks that wand use on blocks converts them: a native block 2 blocks along must
     * become legacy blockMetalDevice with metadata 0, and a legacy blockTable with metadata 0 must
     * become metadata 15. The wand must leave the hand and appear in the table's slot 10.
     */
    private void verifyServerWand(ServerLevel level, ServerPlayer player, BlockPos crucible) throws Exception {
        BlockPos target = crucible.m_122030_(2);
        player.m_21008_(InteractionHand.MAIN_HAND, wand());
        level.m_46597_(target, Blocks.f_50256_.m_49966_());
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(target), Direction.UP, target, false);
        if (!player.f_8941_.m_7179_(player, level, player.m_21205_(), InteractionHand.MAIN_HAND, hit).m_19077_() ||
            !bridge.legacyBlock(level.m_8055_(target)).equals(new HostWorldAccess.Block("Thaumcraft:blockMetalDevice", 0))) {
            throw new IllegalStateException("Native wand use did not convert cauldron before block activation");
        }
        place(level, target, "Thaumcraft:blockTable", 0);
        if (!player.f_8941_.m_7179_(player, level, player.m_21205_(), InteractionHand.MAIN_HAND, hit).m_19077_() ||
            !bridge.legacyBlock(level.m_8055_(target)).equals(new HostWorldAccess.Block("Thaumcraft:blockTable", 15))) {
            throw new IllegalStateException("Native wand use did not convert the wooden table to an arcane workbench");
        }
        if (!player.m_21205_().m_41619_() ||
            bridge.services().inventories().get(((LegacyBlockEntity) level.m_7702_(target)).legacy(), 10) == null) {
            throw new IllegalStateException("Converting the wooden table did not transfer the held wand exactly once");
        }
        player.m_6915_();
        level.m_7471_(target, false);
        player.m_21008_(InteractionHand.MAIN_HAND, wand());
        // The player stands 2 blocks off the crucible with yaw 0 and pitch 30, so the held-use
        // check can reach it. A standing use must leave 1000 in the tank, and a sneaking use must
        // drain it to 0.
        player.m_6021_(crucible.m_123341_() + 0.5, crucible.m_123342_(), crucible.m_123343_() - 2);
        player.m_146922_(0.0f);
        player.m_146926_(30.0f);
        player.m_20260_(false);
        player.f_8941_.m_6261_(player, level, player.m_21205_(), InteractionHand.MAIN_HAND);
        if (water(level) != 1000) throw new IllegalStateException("Standing wand use emptied the crucible");
        player.m_20260_(true);
        player.f_8941_.m_6261_(player, level, player.m_21205_(), InteractionHand.MAIN_HAND);
        if (water(level) != 0) throw new IllegalStateException("Sneaking wand use did not empty the crucible through the cached actor");
        player.m_20260_(false);
        // The crucible is refilled so the later client-side wand click has water to drain; verify
        // then expects 0.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42447_));
        level.m_8055_(crucible).m_60664_(level, player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(crucible), Direction.UP, crucible, false));
        player.m_21008_(InteractionHand.MAIN_HAND, wand());
        proof.put("nativeWandCauldronAndCraftingTableTriggers", true);
        proof.put("wandSneakStateRefreshAndCrucibleEmptying", true);
    }
    /**
     * Reproduces a sneaking wand click from the client. It sets the local sneak input, then sends
     * the shift-press and position/rotation packets so the server sees the same pose. The click on
     * the block must return PASS so the held-use call that follows goes through; shift is released
     * afterwards.
     */
    private void verifyClientWand(Minecraft minecraft) throws Exception {
        BlockPos crucible = wandCrucible;
        minecraft.f_91074_.m_21008_(InteractionHand.MAIN_HAND, wand());
        minecraft.f_91074_.m_6034_(crucible.m_123341_() + 0.5, crucible.m_123342_(), crucible.m_123343_() - 2);
        minecraft.f_91074_.m_146922_(0.0f);
        minecraft.f_91074_.m_146926_(30.0f);
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(crucible), Direction.NORTH, crucible, false);
        minecraft.f_91074_.f_108618_.f_108573_ = true;
        minecraft.m_91403_().m_104955_(new ServerboundPlayerCommandPacket(minecraft.f_91074_, ServerboundPlayerCommandPacket.Action.PRESS_SHIFT_KEY));
        minecraft.m_91403_().m_104955_(new ServerboundMovePlayerPacket.PosRot(minecraft.f_91074_.m_20185_(), minecraft.f_91074_.m_20186_(), minecraft.f_91074_.m_20189_(), 0.0f, 30.0f, true));
        if (minecraft.f_91072_.m_233732_(minecraft.f_91074_, InteractionHand.MAIN_HAND, hit) != InteractionResult.PASS) {
            throw new IllegalStateException("Client item use swallowed the wand's held-use fallback");
        }
        minecraft.f_91072_.m_233721_(minecraft.f_91074_, InteractionHand.MAIN_HAND);
        minecraft.m_91403_().m_104955_(new ServerboundPlayerCommandPacket(minecraft.f_91074_, ServerboundPlayerCommandPacket.Action.RELEASE_SHIFT_KEY));
        minecraft.f_91074_.f_108618_.f_108573_ = false;
        proof.put("clientSneakingWandItemFallthrough", true);
    }
    /**
     * Every tile must exist and not be suspended. Tiles whose legacy canUpdate is true need at
     * least 200 successful ticks before reload, while tiles where it is false must never have
     * ticked. For example, an active tile with 150 ticks fails the first pass but passes after
     * reload, and an inactive tile with 5 ticks always fails.
     */
    private void verify(ServerLevel level, boolean reloaded) throws Exception {
        for (BlockPos pos : List.of(furnace, alembic, tube, jar, valve, crucible, wandCrucible)) {
            LegacyBlockEntity tile = (LegacyBlockEntity) level.m_7702_(pos);
            if (tile == null || tile.logicSuspended()) throw new IllegalStateException("Original tile logic is missing or suspended: " + pos);
            boolean active = (Boolean) bridge.services().loader().loadClass("net.minecraft.tileentity.TileEntity").getMethod("canUpdate").invoke(tile.legacy());
            if ((reloaded || !active || tile.successfulTicks() >= 200L) && (active || tile.successfulTicks() == 0L)) continue;
            throw new IllegalStateException("Original canUpdate/tick lifecycle was not respected: " + pos);
        }
        // Exactly 3 is required; any other amount means the chain from the hopper's three items
        // lost or duplicated essentia.
        Object filled = ((LegacyBlockEntity) level.m_7702_(jar)).legacy();
        int amount = filled.getClass().getField("amount").getInt(filled);
        if (amount != 3) throw new IllegalStateException("Furnace/alembic/tube/jar chain lost or duplicated essentia: " + amount);
        Object legacyValve = ((LegacyBlockEntity) level.m_7702_(valve)).legacy();
        if (legacyValve.getClass().getField("allowFlow").getBoolean(legacyValve)) throw new IllegalStateException("Native redstone did not close the original valve");
        Object heated = ((LegacyBlockEntity) level.m_7702_(crucible)).legacy();
        if (heated.getClass().getField("heat").getShort(heated) < 190) throw new IllegalStateException("Original crucible did not heat over native lava");
        // Zero water here proves the client click from stage 2 drained the crucible refilled at
        // the end of verifyServerWand, and it still must be zero after reload.
        if (water(level) != 0) throw new IllegalStateException("Client wand click did not clear the server crucible");
        proof.put("clientWandClickReachedServerCrucible", true);
        if (reloaded) {
            proof.put("logicStateSurvivedReload", true);
        } else {
            proof.put("nativeHopperToOriginalFurnace", true);
            proof.put("originalSmeltingAndEssentiaTransfer", true);
            proof.put("essentiaConserved", amount);
            proof.put("nativeRedstoneToOriginalValve", true);
            proof.put("originalCrucibleHeating", true);
            proof.put("minimumSuccessfulTicks", 200);
            // Persist the world so the reload stage sees the ticked state.
            level.m_7654_().m_195514_(false, true, true);
        }
    }
}
