/*
 * Runs a one-shot check of the public legacy API inside a live client. A client tick listener
 * steps a stage counter: it creates a throwaway creative world, then runs the registry, resource,
 * stack, language and mapping queries on the client thread. It then hands the player and world
 * checks to the integrated server as a future, which it polls. Each check throws on a mismatch,
 * and any throw or the four-minute deadline ends in finish. finish records PASS or FAIL with the
 * failure text in an ordered proof map, writes it as JSON under logs/mfcl and logs it.
 */
package github.com.gengyoubo.mfcl.client;

import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.api.LegacyStack;
import github.com.gengyoubo.mfcl.api.spi.RuntimeProvider;

import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.lwjgl.glfw.GLFW;

/** Uses the developer API as another mod does: RuntimeProvider.get() and the public api types only. */
final class ApiHostSmokeProbe {
    /**
     * THAUMOMETER is the item key for the registry lookup and for name(). NAME is the language key
     * that must appear in the lang resource and whose value the supplement and override steps
     * change.
     */
    private static final String THAUMOMETER = "Thaumcraft:ItemThaumometer", NAME = "item.ItemThaumometer.name";
    private final RuntimeProvider provider = RuntimeProvider.get();
    private final Map<String, Object> proof = new LinkedHashMap<>();
    /**
     * Fixed at construction, so the four minutes also cover waiting for the title screen and
     * building the world.
     */
    private final long deadline = System.nanoTime() + TimeUnit.MINUTES.toNanos(4);
    /**
     * Volatile so the client thread sees the runtime that the whenReady callback stores, whichever
     * thread runs it.
     */
    private volatile LegacyRuntime delivered;
    /**
     * Set in stage 1 and read only in stage 2.
     */
    private CompletableFuture<?> pending;
    private int stage;

    static void install() {
        ApiHostSmokeProbe probe = new ApiHostSmokeProbe();
        // Registered before any runtime may exist. If the callback never fires, delivered stays
        // null and the stage 1 check fails.
        probe.provider.whenReady(runtime -> probe.delivered = runtime);
        MinecraftForge.EVENT_BUS.addListener((TickEvent.ClientTickEvent event) -> probe.tick(event));
    }

    // Stages: 0 world, 1 client-side queries, 2 player and world access on the server, 99 done.
    private void tick(TickEvent.ClientTickEvent event) {
        // The START phase is skipped so each tick runs at most one step. Stage 99 stops all work,
        // because the listener stays registered after finish.
        if (event.phase != TickEvent.Phase.END || stage == 99) return;
        Minecraft mc = Minecraft.m_91087_();
        try {
            // Checked before the stage tests, so a stage whose conditions never hold still ends
            // through the catch with its stage number.
            if (System.nanoTime() > deadline) throw new IllegalStateException("API smoke timed out at stage " + stage);
            // Stage 0 waits for the title screen and for m_91265_() to return null.
            if (stage == 0 && mc.f_91080_ instanceof TitleScreen && mc.m_91265_() == null) {
                GLFW.glfwHideWindow(mc.m_91268_().m_85439_());
                mc.f_91066_.f_92126_ = false;
                mc.f_91066_.m_231984_().m_231514_(2);
                // Advanced before the world call, so later ticks wait in stage 1 until a player
                // and level exist and no screen is open.
                stage = 1;
                // The millisecond suffix gives each run a new world name, and seed 42 makes the
                // terrain repeatable.
                mc.m_231466_().m_233157_("mfcl-api-smoke-" + System.currentTimeMillis(), new LevelSettings("MFCL API", GameType.CREATIVE,
                        false, Difficulty.PEACEFUL, true, new GameRules(), WorldDataConfiguration.f_244649_), new WorldOptions(42L, false, false),
                        access -> access.m_175515_(Registries.f_256729_).m_246971_(WorldPresets.f_226438_).m_203334_().m_247748_());
            } else if (stage == 1 && mc.f_91074_ != null && mc.f_91073_ != null && mc.f_91080_ == null) {
                // orElseThrow turns a missing current runtime into a failed run.
                LegacyRuntime runtime = provider.current().orElseThrow();
                check(runtime == delivered && runtime.isOpen(), "whenReady and current() disagree");
                queries(runtime);
                // The player checks go to the server thread. Returning true completes the future
                // normally, while a throw completes it exceptionally.
                pending = mc.m_91092_().m_18691_(() -> { player(mc, runtime); return true; });
                stage = 2;
            } else if (stage == 2 && pending.isDone()) {
                // join rethrows a server-side failure, wrapped in a CompletionException, into the
                // catch below, so the run records FAIL.
                pending.join();
                proof.put("status", "PASS");
                finish(mc, null);
            }
        } catch (Throwable failure) {
            // Throwable is caught so errors, not only exceptions, end the run once instead of
            // retrying every tick.
            finish(mc, failure);
        }
    }

    private static void check(boolean condition, String message) {
        if (!condition) throw new IllegalStateException(message);
    }

    private void queries(LegacyRuntime runtime) {
        // Requires the mod to be loaded, every loaded mod key to be in runtime.mods(), the lang
        // resource to hold a "NAME=" line, and an absent resource to come back as an empty
        // Optional.
        check(provider.loadedMods().containsKey("Thaumcraft") && runtime.mods().containsAll(provider.loadedMods().keySet())
                && new String(provider.resource("assets/thaumcraft/lang/en_US.lang").orElseThrow()).contains(NAME + "=")
                && provider.resource("assets/thaumcraft/none.txt").isEmpty(), "Mods " + provider.loadedMods() + " or their jar resources");
        // Checks that a known block key is listed, that the raw item behind the item key has the
        // expected class, and that an unknown key finds nothing.
        check(runtime.keys(LegacyRuntime.Registry.BLOCK).contains("Thaumcraft:blockTable")
                && runtime.raw(runtime.find(LegacyRuntime.Registry.ITEM, THAUMOMETER).orElseThrow()).getClass().getSimpleName().equals("ItemThaumometer")
                && runtime.find(LegacyRuntime.Registry.ITEM, "Thaumcraft:none").isEmpty(), "Registry queries");
        // Builds a runtime stack from a LegacyStack and snapshots it back. Its key and the
        // "greatwood" tag must survive the round trip.
        LegacyStack wand = runtime.snapshot(runtime.stack(new LegacyStack("Thaumcraft:WandCasting", 0, 1, "{cap:\"gold\",rod:\"greatwood\"}")));
        check(wand.key().equals("Thaumcraft:WandCasting") && wand.snbt().contains("greatwood"), "Stack round trip " + wand);
        // Supplement only fills gaps, override replaces; the host name of a mapped stack shows the table.
        runtime.languages().supplement("en_US", Map.of(NAME, "Ignored"));
        // Read after the supplement. It must still be "Thaumometer", which proves the supplement
        // left the existing entry alone.
        String kept = name(runtime);
        runtime.languages().override("en_US", Map.of(NAME, "Probe"));
        check(kept.equals("Thaumometer") && name(runtime).equals("Probe"), "Languages: " + kept + ", " + name(runtime));
        // Restores the original name, so later reads in this client session see it unchanged.
        runtime.languages().override("en_US", Map.of(NAME, kept));
        check(runtime.hostRepresentations().item("minecraft:stick").key().equals("minecraft:stick")
                && runtime.hostBlock("Thaumcraft:blockTable", 15).isPresent()
                && runtime.mappings().toLegacy("mfcl:item_stack", ItemStack.f_41583_) == null, "Host representations");
        // A client player is no ServerPlayer on its server thread.
        boolean refused = false;
        // Only IllegalArgumentException counts as a refusal. Any other exception escapes and fails
        // the run.
        try { runtime.withPlayer(Minecraft.m_91087_().f_91074_, legacy -> true); } catch (IllegalArgumentException expected) { refused = true; }
        check(refused, "withPlayer ran on the client thread");
        proof.put("clientQueries", true);
    }

    private static String name(LegacyRuntime runtime) {
        // A fresh legacy stack is mapped to a host ItemStack on each call, so the text reflects
        // the language table as it stands now.
        return runtime.mappings().<ItemStack>toHost("mfcl:item_stack", runtime.stack(new LegacyStack(THAUMOMETER, 0, 1, "")))
                .m_41786_().getString();
    }

    /** Runs on the server thread, as withPlayer requires; the borrowed actor is stale afterwards. */
    private void player(Minecraft mc, LegacyRuntime runtime) {
        // Takes the first player in the server list, the only one in this single-player world.
        ServerPlayer player = mc.m_91092_().m_6846_().m_11314_().get(0);
        // A one-element array lets the lambda hand the borrowed object out for the staleness test
        // after withPlayer.
        LegacyObject[] kept = new LegacyObject[1];
        String name = runtime.withPlayer(player, legacy -> {
            Object raw = runtime.raw(kept[0] = legacy);
            try {
                // The named method is looked up on the raw object's runtime class, and its result
                // is cast to String.
                return (String) raw.getClass().getMethod("func_70005_c_").invoke(raw);
            } catch (ReflectiveOperationException failure) {
                throw new IllegalStateException(failure);
            }
        });
        check(name.equals(player.m_7755_().getString()), "Legacy actor is named " + name);
        boolean stale = false;
        // raw() on the kept object must throw IllegalStateException once withPlayer has returned.
        try { runtime.raw(kept[0]); } catch (IllegalStateException expected) { stale = true; }
        check(stale, "The borrowed actor outlived withPlayer");
        LegacyObject world = runtime.mappings().toLegacy("mfcl:world", player.m_284548_());
        // Identity comparison: the round trip must give back the same host level object, not an
        // equal copy.
        check(runtime.mappings().toHost("mfcl:world", world) == player.m_284548_(), "World mapping");
        proof.put("withPlayerAndWorldMapping", true);
    }

    private void finish(Minecraft mc, Throwable failure) {
        // Set first, so later ticks do nothing even if writing the file fails.
        stage = 99;
        if (failure != null) { proof.put("status", "FAIL"); proof.put("failure", failure.toString()); }
        try {
            Files.writeString(Files.createDirectories(mc.f_91069_.toPath().resolve("logs/mfcl")).resolve("api-smoke.json"),
                    new GsonBuilder().setPrettyPrinting().create().toJson(proof));
        } catch (Exception error) {
            // A write failure escapes the tick listener, but stage is already 99, so the probe
            // stays stopped.
            throw new IllegalStateException(error);
        }
        // The failure follows the single placeholder as the last argument, so the logger prints it
        // as a throwable. It is null on PASS.
        LogUtils.getLogger().info("MFCL_API_SMOKE_RESULT: {}", proof, failure);
        // Guarded because finish can run in stage 0, before any level exists.
        if (mc.f_91073_ != null) { mc.f_91073_.m_7462_(); mc.m_91399_(); }
        mc.m_91395_();
    }
}
