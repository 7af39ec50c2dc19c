/*
 * Checks from a client tick listener that legacy content reaches the host. Once the title screen
 * is idle, it verifies the pack's generated files and the client language keys. It then creates a
 * fresh world, gives the server player two jar items and places one with a client click. Finally
 * it confirms, first on the server and then on the client, that the block and its legacy tile are
 * the original jar. Server work runs in futures submitted from the tick, and stage advances only
 * when the previous step's condition holds; evidence gathers in proof, which finish writes as
 * JSON.
 */
package github.com.gengyoubo.mfcl.client;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.HostWorldAccess;
import github.com.gengyoubo.mfcl.bridge.LegacyContent;
import github.com.gengyoubo.mfcl.content.LegacyBlockEntity;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.lwjgl.glfw.GLFW;

/** Every legacy block and item is registered with its pack resources; an original jar placed from the client exists on both sides. */
final class ContentHostSmokeProbe {
    /**
     * The jar as legacy key at metadata 0; the same value picks the item given to the player and
     * is what placed compares the world's block against.
     */
    private static final HostWorldAccess.Block JAR = new HostWorldAccess.Block("Thaumcraft:blockJar", 0);
    private final ModernContentBridge bridge;
    /**
     * Insertion-ordered, so the JSON report lists checks in the order they passed.
     */
    private final Map<String, Object> proof = new LinkedHashMap<>();
    /**
     * Computed at construction, so the four minutes count from install rather than from world
     * creation.
     */
    private final long deadline = System.nanoTime() + TimeUnit.MINUTES.toNanos(4);
    /**
     * The latest server task; checked every tick so a failure there reaches the catch instead of
     * stalling until the deadline.
     */
    private CompletableFuture<BlockPos> pending;
    private BlockPos jar;
    /**
     * frames counts ticks waited in stage 3.
     */
    private int stage, frames;

    private ContentHostSmokeProbe(ModernContentBridge bridge) { this.bridge = bridge; }

    /**
     * The listener is never removed; after finish, stage 99 makes each later call return at once.
     */
    static void install(ModernContentBridge bridge) {
        ContentHostSmokeProbe probe = new ContentHostSmokeProbe(bridge);
        MinecraftForge.EVENT_BUS.addListener((TickEvent.ClientTickEvent event) -> probe.tick(event));
    }

    // Stages: 0 resources and world, 1 jar item, 2 place, 3-4 placed on both sides, 99 done.
    private void tick(TickEvent.ClientTickEvent event) {
        // Only the END phase runs, so each step happens at most once per tick.
        if (event.phase != TickEvent.Phase.END || stage == 99) return;
        Minecraft mc = Minecraft.m_91087_();
        try {
            // join rethrows the server task's exception, so it is recorded as the failure.
            if (pending != null && pending.isCompletedExceptionally()) pending.join();
            if (System.nanoTime() > deadline) throw new IllegalStateException("Content smoke timed out at stage " + stage);
            if (stage == 0 && mc.f_91080_ instanceof TitleScreen && mc.m_91265_() == null) {
                GLFW.glfwHideWindow(mc.m_91268_().m_85439_());
                mc.f_91066_.f_92126_ = false;
                mc.f_91066_.m_231984_().m_231514_(2);
                // Resource checks run before any world exists; if one throws, stage stays 0 and
                // finish records the failure without creating a world.
                resources();
                // Set before the world call, so the stage-0 branch cannot run a second time.
                stage = 1;
                // A per-run name from the current time; seed 42 keeps the terrain reproducible and
                // peaceful difficulty keeps hostile mobs away.
                mc.m_231466_().m_233157_("mfcl-content-smoke-" + System.currentTimeMillis(), new LevelSettings("MFCL content", GameType.SURVIVAL,
                        false, Difficulty.PEACEFUL, true, new GameRules(), WorldDataConfiguration.f_244649_), new WorldOptions(42L, false, false),
                        access -> access.m_175515_(Registries.f_256729_).m_246971_(WorldPresets.f_226438_).m_203334_().m_247748_());
            } else if (stage == 1 && mc.f_91074_ != null && mc.f_91073_ != null && mc.f_91080_ == null) {
                // Runs only once the client has a player and level and no screen open; the lambda
                // executes through the integrated server and its return value completes pending.
                pending = mc.m_91092_().m_18691_(() -> {
                    ServerPlayer player = mc.m_91092_().m_6846_().m_11314_().get(0);
                    // Clears the inventory, selects hotbar slot 0, and puts a copy of the jar item
                    // there with count 2, so one placement must leave exactly 1.
                    player.m_150109_().m_6211_();
                    player.m_150109_().f_35977_ = 0;
                    player.m_150109_().m_6836_(0, bridge.itemForBlock(JAR.legacyKey(), JAR.metadata()).m_41777_());
                    player.m_150109_().m_8020_(0).m_41764_(2);
                    // The jar's target position, an offset from the player; stage 2 clicks the
                    // block below it.
                    return player.m_20183_().m_122030_(2);
                });
                stage = 2;
            } else if (stage == 2 && pending.isDone() && bridge.snapshot(mc.f_91074_.m_21205_()) != null) {
                // A click on top of the block below, as a player places one.
                BlockPos floor = (jar = pending.join()).m_7495_();
                // Reached once the client's held stack maps back to a legacy snapshot, meaning the
                // server's inventory change arrived; the click hits the UP face of floor at its
                // centre.
                mc.f_91072_.m_233732_(mc.f_91074_, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(floor), Direction.UP, floor, false));
                stage = 3;
                // frames restarts so stage 3 waits more than five ticks for the placement to land
                // on the server.
                frames = 0;
            } else if (stage == 3 && ++frames > 5) {
                // On the server the world must hold the original jar and the held stack must have
                // dropped from 2 to 1.
                pending = mc.m_91092_().m_18691_(() -> {
                    ServerPlayer player = mc.m_91092_().m_6846_().m_11314_().get(0);
                    placed(player.m_284548_(), "server");
                    if (player.m_21205_().m_41613_() != 1) throw new IllegalStateException("Placing left " + player.m_21205_());
                    return jar;
                });
                stage = 4;
            } else if (stage == 4 && pending.isDone() && mc.f_91073_.m_7702_(pending.join()) instanceof LegacyBlockEntity) {
                placed(mc.f_91073_, "client");
                proof.put("status", "PASS");
                finish(mc, null);
            }
        } catch (Throwable failure) {
            // Any failure, including the timeout or a rethrown server exception, ends the run with
            // FAIL.
            finish(mc, failure);
        }
    }

    /** Registry entries, the generated files their models need, and the languages the client loaded from the pack. */
    private void resources() throws Exception {
        // Every declared block's blockstate must list variants whose models exist in the pack; a
        // missing file, a missing variants object or a variant without a model string throws.
        Path pack = bridge.pack().directory();
        for (LegacyContent.Block block : bridge.declarations().blocks()) {
            ResourceLocation id = ModernContentBridge.id(block.key());
            Path states = file(pack, id, "blockstates");
            // A variant model such as ns:block/x resolves through file to
            // assets/ns/models/block/x.json.
            for (var variant : JsonParser.parseString(Files.readString(states)).getAsJsonObject().getAsJsonObject("variants").entrySet())
                if (!Files.exists(file(pack, ResourceLocation.parse(variant.getValue().getAsJsonObject().get("model").getAsString()), "models")))
                    throw new IllegalStateException(states + " names a missing model");
        }
        for (LegacyContent.Item item : bridge.declarations().items()) {
            ResourceLocation id = ModernContentBridge.id(item.key());
            // The registry entry must be the very object the bridge holds (an identity
            // comparison), and the item needs a model at
            // assets/<namespace>/models/item/<path>.json.
            if (BuiltInRegistries.f_257033_.m_7745_(id) != bridge.items().get(item.key())
                    || !Files.exists(file(pack, ResourceLocation.fromNamespaceAndPath(id.m_135827_(), "item/" + id.m_135815_()), "models")))
                throw new IllegalStateException(id + " is unregistered or has no model");
        }
        // Counts declarations, not files checked.
        proof.put("blocksAndItems", bridge.declarations().blocks().size() + bridge.declarations().items().size());
        // The pack's own key and one merged from the original jar's lang file.
        for (String key : new String[] {"itemGroup.mfcl.unclassified_1_7_10", "item.ItemThaumometer.name"})
            if (!Language.m_128107_().m_6722_(key)) throw new IllegalStateException("Client language lacks " + key);
        // Reached only when both keys resolve in the client's current language.
        proof.put("clientLanguages", true);
    }

    /**
     * Builds the pack path for a resource id, e.g. ns:foo with folder blockstates gives
     * assets/ns/blockstates/foo.json.
     */
    private static Path file(Path pack, ResourceLocation id, String folder) {
        return pack.resolve("assets/" + id.m_135827_() + "/" + folder + "/" + id.m_135815_() + ".json");
    }

    /**
     * Three conditions must all hold: the block state maps back to JAR, the block entity is a
     * LegacyBlockEntity, and its legacy object's simple class name is TileJarFillable; the failure
     * message shows what the state maps to instead.
     */
    private void placed(Level level, String side) {
        if (!bridge.legacyBlock(level.m_8055_(jar)).equals(JAR) || !(level.m_7702_(jar) instanceof LegacyBlockEntity tile)
                || !tile.legacy().getClass().getSimpleName().equals("TileJarFillable"))
            throw new IllegalStateException("The " + side + " has no original jar at " + jar + ": " + bridge.legacyBlock(level.m_8055_(jar)));
        // Keyed by side, giving serverPlacedOriginalJar and clientPlacedOriginalJar.
        proof.put(side + "PlacedOriginalJar", jar.m_123344_());
    }

    private void finish(Minecraft mc, Throwable failure) {
        // Set first so that later ticks stay idle even if writing the report throws.
        stage = 99;
        if (failure != null) { proof.put("status", "FAIL"); proof.put("failure", failure.toString()); }
        try {
            // Writes logs/mfcl/content-smoke.json under the game directory, creating the folders
            // when absent.
            Files.writeString(Files.createDirectories(mc.f_91069_.toPath().resolve("logs/mfcl")).resolve("content-smoke.json"),
                    new GsonBuilder().setPrettyPrinting().create().toJson(proof));
        } catch (Exception error) {
            throw new IllegalStateException(error);
        }
        // proof fills the one placeholder, and the trailing failure argument is logged as the
        // throwable when it is not null.
        LogUtils.getLogger().info("MFCL_CONTENT_SMOKE_RESULT: {}", proof, failure);
        if (mc.f_91073_ != null) { mc.f_91073_.m_7462_(); mc.m_91399_(); }
        mc.m_91395_();
    }
}
