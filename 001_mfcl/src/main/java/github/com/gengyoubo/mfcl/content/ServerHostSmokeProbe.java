/*
 * Runs a two-phase server smoke test driven by server ticks, and hands the outer-write and
 * outer-verify phases over to OuterLandsSmokeProbe. The write phase places the legacy block
 * Thaumcraft:blockChestHungry, fills its inventory with a native stack and an essence item, and
 * puts another essence into a host chest at chest.m_122029_(). After 100 game ticks it runs
 * verify, saves the world, and stores the chest position in a JSON state file. The verify phase,
 * run after a restart, reads that position back, waits the same 100 ticks and repeats verify.
 * finish adds legacy diagnostics to the proof, writes it as JSON, logs a PASS or FAIL marker and
 * calls m_7570_(false).
 */
package github.com.gengyoubo.mfcl.content;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.HostWorldAccess;
import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.bridge.LegacyDiagnostics;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.items.IItemHandler;

public final class ServerHostSmokeProbe {
    /**
     * expectEssence only checks that the tag text contains aer, so the amount here is not
     * verified.
     */
    private static final String ESSENCE_TAG = "{Aspects:[{key:aer,amount:3}]}";
    /**
     * Chest coordinates carried from the write run to the verify run through the state file.
     */
    private record State(int x, int y, int z) {}

    private final ModernContentBridge bridge;
    private final boolean write;
    private final Map<String, Object> proof = new LinkedHashMap<>();
    /**
     * Counted from install, so slow startup uses up part of the five minutes.
     */
    private final long deadline = System.nanoTime() + TimeUnit.MINUTES.toNanos(5L);
    private BlockPos chest;
    private long started = -1L;
    private boolean done;

    private ServerHostSmokeProbe(ModernContentBridge bridge, boolean write) {
        this.bridge = bridge;
        this.write = write;
    }

    /**
     * Accepts only write, verify, outer-write and outer-verify; any other value throws before a
     * listener is registered.
     */
    public static void install(ModernContentBridge bridge, String phase) {
        if (phase.equals("outer-write") || phase.equals("outer-verify")) {
            OuterLandsSmokeProbe.install(bridge, phase.equals("outer-write"));
            return;
        }
        if (!phase.equals("write") && !phase.equals("verify")) {
            throw new IllegalArgumentException(
                    "mfcl.test.server must be write or verify: " + phase);
        }
        ServerHostSmokeProbe probe = new ServerHostSmokeProbe(bridge, phase.equals("write"));
        MinecraftForge.EVENT_BUS.addListener(
                (net.minecraftforge.event.TickEvent.ServerTickEvent serverTick) ->
                        probe.tick(serverTick));
    }

    private void tick(net.minecraftforge.event.TickEvent.ServerTickEvent event) {
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END || done) {
            return;
        }
        MinecraftServer server = event.getServer();
        try {
            if (System.nanoTime() > deadline) {
                throw new IllegalStateException("Server acceptance timed out");
            }
            ServerLevel level = server.m_129783_();
            if (started < 0L) {
                // Records the m_6982_ result so the proof shows the kind of server the run used.
                proof.put("dedicated", server.m_6982_());
                proof.put("phase", write ? "write" : "verify");
                if (write) {
                    setup(level);
                } else {
                    // Verify mode fails at once if the write phase left no state file.
                    chest = read(server);
                }
                started = level.m_46467_();
                return;
            }
            // Waits 100 game ticks after setup before verifying; for example, with started at 500,
            // checks run from time 600.
            if (level.m_46467_() - started < 100L) {
                return;
            }
            // Runs in both phases, so the write phase proves the contents before saving them.
            verify(level);
            if (write) {
                if (!server.m_195514_(false, true, true)) {
                    throw new IllegalStateException("World save reported failure");
                }
                proof.put("saved", true);
                // The state file is written only after a successful save, so verify never reads a
                // position from a run whose save failed.
                Files.writeString(state(server), new Gson().toJson(
                        new State(chest.m_123341_(), chest.m_123342_(), chest.m_123343_())));
            } else {
                proof.put("stateSurvivedRestart", true);
            }
            proof.put("status", "PASS");
            finish(server, null);
        } catch (Throwable failure) {
            proof.put("status", "FAIL");
            proof.put("failure", failure.toString());
            finish(server, failure);
        }
    }

    private void setup(ServerLevel level) throws Exception {
        BlockPos spawn = level.m_220360_();
        // Placed at the spawn column at height m_151558_() - 20.
        chest = new BlockPos(spawn.m_123341_(),
                level.m_151558_() - 20, spawn.m_123343_());
        level.m_46597_(chest, bridge.modernBlock(new HostWorldAccess.Block(
                "Thaumcraft:blockChestHungry", 0)));
        // Assumes the placed block created a LegacyBlockEntity; any other type throws
        // ClassCastException and fails the run.
        LegacyBlockEntity tile = (LegacyBlockEntity) level.m_7702_(chest);
        tile.legacy();
        IItemHandler handler = tile.getCapability(ForgeCapabilities.ITEM_HANDLER)
                .orElseThrow(IllegalStateException::new);
        // insertItem with simulate false returns the leftover stack; anything left over means the
        // legacy inventory refused the item.
        if (!handler.insertItem(0, new ItemStack(Items.f_42398_, 5), false).m_41619_()) {
            throw new IllegalStateException("Original inventory rejected a native item");
        }
        if (!handler.insertItem(1, essence(), false).m_41619_()) {
            throw new IllegalStateException("Original inventory rejected an original item");
        }
        // Second, plain host chest, used to show that the essence NBT survives in a native
        // inventory as well.
        level.m_46597_(chest.m_122029_(), Blocks.f_50087_.m_49966_());
        ((ChestBlockEntity) level.m_7702_(chest.m_122029_()))
                .m_6836_(0, essence());
    }

    private void verify(ServerLevel level) throws Exception {
        // Also fails if the position holds no block entity at all, for example when the verify run
        // reads the wrong coordinates.
        if (!(level.m_7702_(chest) instanceof LegacyBlockEntity tile)) {
            throw new IllegalStateException("Original tile missing at " + chest);
        }
        // The legacy tile's logic must still be running on this server.
        if (tile.logicSuspended()) {
            throw new IllegalStateException(
                    "Original tile logic suspended on the dedicated server");
        }
        IItemHandler handler = tile.getCapability(ForgeCapabilities.ITEM_HANDLER)
                .orElseThrow(IllegalStateException::new);
        // Slot 0 must still hold exactly five of Items.f_42398_.
        ItemStack sticks = handler.getStackInSlot(0);
        if (!sticks.m_150930_(Items.f_42398_) || sticks.m_41613_() != 5) {
            throw new IllegalStateException("Native item in original inventory changed: "
                    + sticks);
        }
        expectEssence(handler.getStackInSlot(1), "original inventory");
        if (!(level.m_7702_(chest.m_122029_()) instanceof ChestBlockEntity host)) {
            throw new IllegalStateException("Host chest missing");
        }
        expectEssence(host.m_8020_(0), "host chest");
        proof.put("originalTile", tile.legacy().getClass().getName());
        proof.put("originalInventory", true);
        proof.put("originalItemNbtInHostInventory", true);
    }

    private ItemStack essence() {
        // expectEssence later demands metadata 1, count 2 and an aer tag, so these arguments and
        // ESSENCE_TAG must stay in step with it.
        ItemStack stack = bridge.stack("Thaumcraft:ItemEssence", 1, 2, ESSENCE_TAG);
        if (stack.m_41619_()) {
            throw new IllegalStateException("Thaumcraft:ItemEssence is not registered");
        }
        return stack;
    }

    private void expectEssence(ItemStack stack, String where) throws Exception {
        // A null result, or any mismatch in key, metadata, count or tag, fails the run and reports
        // where it happened.
        LegacyClientData.Stack old = bridge.gameplayStack(stack);
        if (old == null || !old.key().equals("Thaumcraft:ItemEssence")
                || old.metadata() != 1 || old.count() != 2
                || !old.tag().contains("aer")) {
            throw new IllegalStateException("Original item changed in " + where
                    + ": " + old);
        }
    }

    private BlockPos read(MinecraftServer server) throws Exception {
        Path path = state(server);
        if (!Files.isRegularFile(path)) {
            throw new IllegalStateException(
                    "Run the write phase first; missing " + path);
        }
        State saved = new Gson().fromJson(Files.readString(path), State.class);
        return new BlockPos(saved.x(), saved.y(), saved.z());
    }

    /**
     * Creates the logs/mfcl directory on every call, so both reading and writing can resolve the
     * path.
     */
    private static Path state(MinecraftServer server) throws Exception {
        Path path = FMLPaths.GAMEDIR.get()
                .resolve("logs/mfcl/server-smoke-state.json");
        Files.createDirectories(path.getParent());
        return path;
    }

    /**
     * Diagnostics come first, so the written proof includes them; if the diagnostics calls throw a
     * RuntimeException, its text is stored instead. The file name comes from the write flag, and
     * the log line carries a fixed PASS or FAIL marker that can be searched for.
     */
    private void finish(MinecraftServer server, Throwable failure) {
        done = true;
        try {
            List<LegacyDiagnostics.Subscription> subscriptions =
                    LegacyDiagnostics.subscriptions();
            LinkedHashMap<String, Object> diagnostics = new LinkedHashMap<>();
            diagnostics.put("eventTracking", LegacyDiagnostics.eventTracking());
            diagnostics.put("eventHandlers", subscriptions.size());
            diagnostics.put("undeliveredEventHandlers",
                    subscriptions.stream().filter(s -> !s.delivered()).count());
            diagnostics.put("missingMappings", LegacyDiagnostics.findings(
                    LegacyDiagnostics.Kind.MISSING_MAPPING).size());
            diagnostics.put("legacyFailures", LegacyDiagnostics.findings(
                    LegacyDiagnostics.Kind.LEGACY_EXCEPTION).size());
            proof.put("diagnostics", diagnostics);
        } catch (RuntimeException unavailable) {
            proof.put("diagnostics", unavailable.toString());
        }
        try {
            Path path = FMLPaths.GAMEDIR.get().resolve(
                    "logs/mfcl/server-1.7.10-smoke-" + (write ? "write" : "verify")
                            + ".json");
            Files.createDirectories(path.getParent());
            Files.writeString(path, new GsonBuilder().setPrettyPrinting()
                    .create().toJson(proof));
        } catch (Exception ignored) {
            // The proof is best-effort; preserve the server-smoke result.
        }
        if (failure == null) {
            LogUtils.getLogger().info("MFCL_SERVER_SMOKE_PASS: {}", proof);
        } else {
            LogUtils.getLogger().error("MFCL_SERVER_SMOKE_FAIL: " + proof, failure);
        }
        server.m_7570_(false);
    }
}
