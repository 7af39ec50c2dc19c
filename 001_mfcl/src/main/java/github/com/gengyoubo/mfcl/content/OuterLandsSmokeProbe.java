/*
 * Runs a one-shot acceptance check of the thaumcraft:outer_lands host level, driven by server
 * ticks, in a write phase that builds a maze and a verify phase meant to run after a restart. The
 * first END-phase tick confirms that the level is backed by the legacy outer dimension. In write
 * mode it also proves that a command runs in that level and generates the maze; in both modes it
 * then finds the portal cell and records the level's game time. Ticks from 60 game ticks later
 * check the portal block, count blocks in the cell and test teleporter placement. Every finding
 * goes into the ordered proof map, which finish writes as JSON whether the run passed or failed,
 * and legacy classes are reached by reflection through the bridge's class loader inside inLegacy
 * calls.
 */
package github.com.gengyoubo.mfcl.content;

import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.LegacyServices;
import github.com.gengyoubo.mfcl.bridge.LegacyTravel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.loading.FMLPaths;

final class OuterLandsSmokeProbe {
    /**
     * Key of the host level that is looked up on every tick; a null lookup fails the run.
     */
    private static final ResourceKey<Level> OUTER =
            ResourceKey.m_135785_(Registries.f_256858_,
                    ResourceLocation.parse("thaumcraft:outer_lands"));
    /**
     * Passed as the first two constructor arguments of MazeThread in buildMaze.
     */
    private static final int MAZE_X = 64;
    private static final int MAZE_Z = 64;
    private final ModernContentBridge bridge;
    private final boolean write;
    /**
     * LinkedHashMap keeps insertion order, so the JSON lists results in the order the checks ran.
     */
    private final Map<String, Object> proof = new LinkedHashMap<>();
    /**
     * Fixed when the probe is built at install time, so the five minutes include server startup;
     * any tick after it fails the run.
     */
    private final long deadline = System.nanoTime()
            + TimeUnit.MINUTES.toNanos(5L);
    /**
     * -1 marks that the setup tick has not run yet; afterwards it holds the level's m_46467_ value
     * at the end of setup.
     */
    private long started = -1L;
    /**
     * Cell coordinates {x, z} from the maze map; multiplying by 16 turns them into block
     * coordinates.
     */
    private int[] portalCell;
    /**
     * Set by finish so the still-registered listener does nothing on later ticks.
     */
    private boolean done;

    private OuterLandsSmokeProbe(ModernContentBridge bridge, boolean write) {
        this.bridge = bridge;
        this.write = write;
    }

    /**
     * The listener is never removed; the done flag is what makes the probe stop after one result.
     */
    static void install(ModernContentBridge bridge, boolean write) {
        OuterLandsSmokeProbe probe = new OuterLandsSmokeProbe(bridge, write);
        MinecraftForge.EVENT_BUS.addListener(
                (net.minecraftforge.event.TickEvent.ServerTickEvent serverTick) ->
                        probe.tick(serverTick));
    }

    private void tick(net.minecraftforge.event.TickEvent.ServerTickEvent event) {
        // Handles only END-phase ticks, and nothing at all once a result has been recorded.
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END
                || done) {
            return;
        }
        MinecraftServer server = event.getServer();
        try {
            if (System.nanoTime() > deadline) {
                throw new IllegalStateException(
                        "Outer Lands acceptance timed out");
            }
            ServerLevel outer = server.m_129880_(OUTER);
            if (outer == null) {
                throw new IllegalStateException(
                        "Host level thaumcraft:outer_lands is missing");
            }
            // The setup tick returns early, so the portal checks always run on a later tick.
            if (started < 0L) {
                proof.put("phase", write ? "outer-write" : "outer-verify");
                legacyDimension(outer);
                if (write) {
                    outer.m_6325_(0, 0);
                    // The command must report a result of exactly 1, and the block it targets at
                    // 0,200,0 must then match Blocks.f_50069_; otherwise the failure message
                    // carries the result.
                    int result = server.m_129892_().m_230957_(
                            server.m_129893_().m_81324_()
                                    .m_81325_(4),
                            "execute in thaumcraft:outer_lands run "
                                    + "setblock 0 200 0 minecraft:stone");
                    if (result != 1 || !outer.m_8055_(new BlockPos(0, 200, 0))
                            .m_60713_(Blocks.f_50069_)) {
                        throw new IllegalStateException(
                                "execute in thaumcraft:outer_lands failed: "
                                        + result);
                    }
                    outer.m_7471_(new BlockPos(0, 200, 0), false);
                    // Recorded only after both the command result and the block check have passed.
                    proof.put("executeIn", true);
                    // Only the write phase generates the maze; in verify mode portalCell reads
                    // whatever MazeHandler.labyrinth holds after the restart, which is what
                    // survivedRestart rests on.
                    buildMaze();
                }
                portalCell = portalCell();
                proof.put("portalCell", portalCell);
                // Calls m_8602_ for the 5 by 5 square of cell coordinates centred on the portal
                // cell, 25 calls in all for dx and dz from -2 to 2.
                for (int dx = -2; dx <= 2; dx++) {
                    for (int dz = -2; dz <= 2; dz++) {
                        outer.m_8602_(portalCell[0] + dx,
                                portalCell[1] + dz, true);
                    }
                }
                started = outer.m_46467_();
                return;
            }
            // Waits 60 game ticks after setup; for example, with started at 1000, checks first run
            // at time 1060.
            if (outer.m_46467_() - started < 60L) {
                return;
            }
            // Centre of the portal cell at height 53; cell (3, -2) gives block position (56, 53,
            // -24).
            BlockPos portal = new BlockPos(
                    portalCell[0] * 16 + 8, 53,
                    portalCell[1] * 16 + 8);
            String portalKey = bridge.legacyBlock(outer.m_8055_(portal))
                    .legacyKey();
            proof.put("portalBlock", portalKey);
            // The legacy key must match exactly, including case.
            if (!portalKey.equals("Thaumcraft:blockPortalEldritch")) {
                throw new IllegalStateException(
                        "No eldritch portal at " + portal + ": " + portalKey);
            }
            // Counts positions in the cell's 16 by 16 column from y 40 to 69 for which m_60795_ is
            // false, at most 7680; the count is recorded but not checked.
            int solid = 0;
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    for (int y = 40; y < 70; y++) {
                        if (!outer.m_8055_(new BlockPos(
                                        portalCell[0] * 16 + x, y,
                                        portalCell[1] * 16 + z)).m_60795_()) {
                            solid++;
                        }
                    }
                }
            }
            proof.put("portalCellBlocks", solid);
            // Builds a TeleporterThaumcraft for the bound legacy world and asks LegacyTravel.place
            // to place at x + 20.5, y 40, z - 7.5 relative to the portal, returning the arrival
            // coordinates.
            double[] placed = bridge.services().items().inLegacy(() -> {
                Object world = bridge.services().worlds().bound(outer);
                ClassLoader loader = bridge.services().loader();
                Object teleporter = loader.loadClass(
                                "thaumcraft.common.lib.world.dim.TeleporterThaumcraft")
                        .getConstructor(loader.loadClass(
                                "net.minecraft.world.WorldServer"))
                        .newInstance(world);
                return LegacyTravel.place(world, teleporter,
                        portal.m_123341_() + 20.5d,
                        40.0d,
                        portal.m_123343_() - 7.5d, 0f);
            });
            proof.put("arrival", placed);
            // Arrival must be exactly one block from the portal centre in both x and z, on either
            // side, at the portal's y; for portal (56, 53, -24) this accepts x 55.5 or 57.5, y 53,
            // and z -25.5 or -23.5.
            if (Math.abs(placed[0] - (portal.m_123341_() + 0.5d)) != 1.0d
                    || placed[1] != portal.m_123342_()
                    || Math.abs(placed[2] - (portal.m_123343_() + 0.5d))
                    != 1.0d) {
                throw new IllegalStateException(
                        "TeleporterThaumcraft placement did not use the portal: "
                                + Arrays.toString(placed));
            }
            if (write) {
                // The write phase passes only if m_195514_ reports success and labyrinth.dat then
                // exists as a regular file in the legacy save directory.
                if (!server.m_195514_(false, true, true)) {
                    throw new IllegalStateException(
                            "World save reported failure");
                }
                Path labyrinth = LegacyDimensionHost.saveDirectory(
                                server.m_129783_())
                        .toPath()
                        .resolve("labyrinth.dat");
                if (!Files.isRegularFile(labyrinth)) {
                    throw new IllegalStateException(
                            "MazeHandler did not save " + labyrinth);
                }
                proof.put("labyrinthSaved", labyrinth.toString());
            } else {
                // Reaching this point in verify mode means the maze and portal from the write run
                // were found after the restart.
                proof.put("survivedRestart", true);
            }
            proof.put("status", "PASS");
            finish(server, null);
        } catch (Throwable failure) {
            proof.put("status", "FAIL");
            proof.put("failure", failure.toString());
            finish(server, failure);
        }
    }

    /**
     * Reads the legacy world's provider and its dimension id by reflection, and requires the id to
     * equal Config.dimensionOuterId and the provider class to be WorldProviderOuter. Both values
     * go into proof before the comparison, so a mismatch is visible in the JSON.
     */
    private void legacyDimension(ServerLevel outer) throws Exception {
        LegacyServices services = bridge.services();
        ClassLoader loader = services.loader();
        services.items().inLegacy(() -> {
            Object world = services.worlds().bound(outer);
            Object provider = loader.loadClass("net.minecraft.world.World")
                    .getField("field_73011_w").get(world);
            int id = loader.loadClass("net.minecraft.world.WorldProvider")
                    .getField("field_76574_g")
                    .getInt(provider);
            int expected = loader.loadClass("thaumcraft.common.config.Config")
                    .getField("dimensionOuterId")
                    .getInt(null);
            proof.put("legacyDimension", id);
            proof.put("provider", provider.getClass().getName());
            if (id != expected
                    || !provider.getClass().getName()
                    .equals("thaumcraft.common.lib.world.dim.WorldProviderOuter")) {
                throw new IllegalStateException("Outer level is legacy dimension "
                        + id + " / " + provider.getClass().getName()
                        + ", expected " + expected);
            }
            return null;
        });
    }

    /**
     * Constructs MazeThread with MAZE_X, MAZE_Z, 15, 15 and the fixed long 1234, and calls run on
     * the current thread, so the maze exists before portalCell reads MazeHandler.labyrinth.
     */
    private void buildMaze() throws Exception {
        ClassLoader loader = bridge.services().loader();
        bridge.services().items().inLegacy(() -> {
            Class<?> generator = loader.loadClass(
                    "thaumcraft.common.lib.world.dim.MazeThread");
            ((Runnable) generator.getConstructor(int.class, int.class,
                            int.class, int.class, long.class)
                    .newInstance(MAZE_X, MAZE_Z,
                            15,
                            15, 1234L)).run();
            return null;
        });
    }

    /**
     * Decodes each map value through the Cell(short) constructor and returns the key's x and z for
     * the first cell whose feature byte is 1; with several such cells, map iteration order decides
     * which one. An empty map, or one without such a cell, throws with the cell count.
     */
    private int[] portalCell() throws Exception {
        ClassLoader loader = bridge.services().loader();
        return bridge.services().items().inLegacy(() -> {
            Map<?, ?> labyrinth = (Map<?, ?>) loader.loadClass(
                            "thaumcraft.common.lib.world.dim.MazeHandler")
                    .getField("labyrinth")
                    .get(null);
            Class<?> cellType = loader.loadClass(
                    "thaumcraft.common.lib.world.dim.Cell");
            Class<?> locType = loader.loadClass(
                    "thaumcraft.common.lib.world.dim.CellLoc");
            proof.put("mazeCells", labyrinth.size());
            for (Map.Entry<?, ?> entry : labyrinth.entrySet()) {
                Object cell = cellType.getConstructor(short.class)
                        .newInstance((Short) entry.getValue());
                if (cellType.getField("feature")
                        .getByte(cell) == 1) {
                    return new int[]{
                            locType.getField("x")
                                    .getInt(entry.getKey()),
                            locType.getField("z")
                                    .getInt(entry.getKey())
                    };
                }
            }
            throw new IllegalStateException("The maze has no portal cell ("
                    + labyrinth.size() + " cells)");
        });
    }

    /**
     * done is set first so that nothing here can cause a second run. If the run failed before
     * phase was recorded, for example when the level was missing on the first tick, the file name
     * contains null. Write errors are dropped, and the result is always logged before
     * m_7570_(false) is called.
     */
    private void finish(MinecraftServer server, Throwable failure) {
        done = true;
        try {
            Path file = FMLPaths.GAMEDIR.get()
                    .resolve("logs/mfcl/server-1.7.10-smoke-"
                            + proof.get("phase") + ".json");
            Files.createDirectories(file.getParent());
            Files.writeString(file, new GsonBuilder().setPrettyPrinting()
                    .create().toJson(proof));
        } catch (Exception ignored) {
        }
        if (failure != null) {
            LogUtils.getLogger().error(
                    "MFCL Outer Lands acceptance failed: {}", proof, failure);
        } else {
            LogUtils.getLogger().info(
                    "MFCL Outer Lands acceptance passed: {}", proof);
        }
        server.m_7570_(false);
    }

}
