/*
 * Boots a dedicated server in this JVM through the launcher and drives the developer API as an
 * outside mod would. Ready callbacks are queued before the start. After the runtime is published,
 * a player is joined whose outgoing packets land in a list, and named jobs each print PASS or FAIL
 * for ApiTest to read. The rule jobs run last because the final one closes the shared runtime and
 * publishes a second one, which leaves earlier handles stale.
 */
package github.com.gengyoubo.mfcl.api;

import static github.com.gengyoubo.mfcl.GameRun.check;
import static github.com.gengyoubo.mfcl.GameRun.job;

import com.mojang.authlib.GameProfile;

import github.com.gengyoubo.mfcl.GameRun;
import github.com.gengyoubo.mfcl.api.LegacyRuntime.Registry;
import github.com.gengyoubo.mfcl.api.spi.RuntimeProvider;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;
import github.com.gengyoubo.mfcl.internal.api.ApiRuntimeFactory;
import github.com.gengyoubo.mfcl.internal.api.ApiRuntimeProvider;
import github.com.gengyoubo.mfcl.internal.api.LegacyApiRuntime;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.stub.Launcher;

/**
 * Runs in its own JVM (ApiTest starts it): registers for the developer API before the server start, as another mod
 * would, then runs the API jobs through RuntimeProvider.get() and the public api types, and the rules they rest on.
 */
public final class ApiCheck {
    /**
     * Taken at class load, before the start, so the same provider is queried both before and after
     * publishing.
     */
    private static final RuntimeProvider API = RuntimeProvider.get();
    /**
     * Set after the launcher start. It stays null if nothing was published, and then each job
     * fails on use instead of the whole program stopping, because job catches every Throwable.
     */
    private static LegacyRuntime runtime;

    /**
     * args[0] is the game directory that ApiTest passes; the launcher runs the server inside this
     * JVM.
     */
    public static void main(String[] args) throws Exception {
        // Before the start: nothing is published, resources are not installed, callbacks wait.
        boolean early = API.current().isEmpty() && API.resource("mcmod.info").isEmpty() && API.loadedMods().isEmpty();
        List<LegacyRuntime> delivered = new ArrayList<>();
        AtomicInteger cancelledRuns = new AtomicInteger();
        // Registered before publish, so it must be held back and then delivered once, at publish
        // time, with the published runtime itself.
        API.whenReady(delivered::add);
        // Closed at once; the ready-callbacks job expects it never to run, so the cancellation
        // must hold across the later publish.
        API.whenReady(ready -> cancelledRuns.incrementAndGet()).close();
        // Throws on purpose. The publish must survive it and record a READY_CALLBACK failure,
        // which the first rule checks.
        API.whenReady(ready -> { throw new IllegalStateException("probe callback"); });
        Launcher launcher = Launcher.start(Dist.DEDICATED_SERVER, Path.of(args[0]));
        MinecraftServer server = launcher.server();
        runtime = API.current().orElse(null);
        List<Object> sent = new ArrayList<>();
        // The player is built and joined on the server thread. Every packet sent to it is appended
        // to sent, and later jobs compare sizes of that list to tell whether an action reached the
        // client.
        ServerPlayer player = GameRun.onServer(server, () -> {
            ServerPlayer joined = new ServerPlayer(server, server.m_129783_(), new GameProfile(UUID.randomUUID(), "ApiTester"));
            server.m_6846_().m_11261_(new ServerGamePacketListenerImpl(joined, sent::add), joined);
            return joined;
        });
        job("ready-callbacks", () -> check(early && delivered.size() == 1 && delivered.get(0) == runtime && runtime.isOpen()
                && cancelledRuns.get() == 0, "queued callback delivered once at publish, cancelled one never: " + delivered));
        // Exactly two mods, with ids, names and versions from their mcmod.info, and the runtime's
        // mod set must equal the map's keys.
        job("loaded-mods", () -> check(API.loadedMods().equals(Map.of("Thaumcraft", new LegacyModInfo("Thaumcraft", "Thaumcraft", "4.2.3.5"),
                "CodeChickenCore", new LegacyModInfo("CodeChickenCore", "CodeChicken Core", "1.0.7.47")))
                && runtime.mods().equals(API.loadedMods().keySet()), "mods from mcmod.info: " + API.loadedMods()));
        job("legacy-resources", () -> {
            byte[] type = API.resource("thaumcraft/common/Thaumcraft.class").orElseThrow();
            // A Java class file begins with the bytes CA FE, so this shows that the bytes returned
            // are a class file's.
            check((type[0] & 0xFF) == 0xCA && (type[1] & 0xFF) == 0xFE, "a legacy class file is read from its jar");
            check(new String(API.resource("mcmod.info").orElseThrow()).contains("\"modid\""), "mcmod.info");
        });
        job("registries-and-stacks", () -> {
            Set<String> items = runtime.keys(Registry.ITEM);
            // Comparing the set's own order with a sorted copy checks that keys come back sorted,
            // not just present.
            check(new ArrayList<>(items).equals(items.stream().sorted().toList()) && items.contains("Thaumcraft:ItemEssence"), "sorted item ids");
            // The same id must resolve in both the block and item registries; the raw block object
            // is checked by its class's simple name.
            check(runtime.raw(runtime.find(Registry.BLOCK, "Thaumcraft:blockCustomOre").orElseThrow()).getClass().getSimpleName()
                    .equals("BlockTC") && runtime.find(Registry.ITEM, "Thaumcraft:blockCustomOre").isPresent(), "registry find");
            // stack then snapshot is a round trip through a live legacy stack: metadata 1, count 2
            // and the aspect tag must all survive it.
            LegacyStack essence = runtime.snapshot(runtime.stack(new LegacyStack("Thaumcraft:ItemEssence", 1, 2,
                    "{Aspects:[{key:\"aer\",amount:3}]}")));
            check(essence.metadata() == 1 && essence.count() == 2 && essence.snbt().contains("aer"), "stack round trip " + essence);
        });
        job("language-supplement", () -> {
            Set<String> missing = runtime.languages().missingKeys("fr_fr");
            // Any missing key will do. The later check asks with fr_FR, so supplementing under
            // fr_fr must count for that code too, and at least two keys must have been missing.
            String key = missing.iterator().next();
            runtime.languages().supplement("fr_fr", Map.of(key, "Thaumomètre"));
            check(!runtime.languages().missingKeys("fr_FR").contains(key) && missing.size() > 1, "supplemented " + key);
        });
        job("host-representations", () -> {
            check(runtime.hostRepresentations().block("minecraft:stone").key().equals("minecraft:stone"), "host block");
            check(runtime.hostRepresentations().entity("minecraft:pig").equals("Pig"), "host entity");
        });
        // Stone at metadata 0 must be the host default state and at 3 must give nothing, while ore
        // metadata 1 and 0 must give two distinct states.
        job("host-blocks", () -> check(runtime.hostBlock("minecraft:stone", 0).orElseThrow() == Blocks.f_50069_.m_49966_()
                && runtime.hostBlock("minecraft:stone", 3).isEmpty()
                && runtime.hostBlock("Thaumcraft:blockCustomOre", 1).orElseThrow() instanceof BlockState ore
                && !ore.equals(runtime.hostBlock("Thaumcraft:blockCustomOre", 0).orElseThrow()),
                "host blocks"));
        // On the server thread, the first action completes research, which must save legacy entity
        // data into the player's persistent data and send at least one packet. The second action
        // only reads, showing that the research persisted.
        job("player-action", () -> GameRun.onServer(server, () -> {
            int before = sent.size();
            check(runtime.withPlayer(player, legacy -> research(legacy, "THAUMOMETER", true)), "action result");
            check(player.getPersistentData().m_128463_("mfcl_legacy_entity").length > 0 && sent.size() > before, "saved and sent");
            check(runtime.withPlayer(player, legacy -> research(legacy, "THAUMOMETER", false)), "research persisted");
            return null;
        }));
        job("stack-mappings", () -> {
            // Three sticks map to a legacy stack with metadata 0 and count 3, and mapping back
            // gives the same item and count.
            LegacyObject sticks = runtime.mappings().toLegacy("mfcl:item_stack", new ItemStack(Items.f_42398_, 3));
            check(runtime.snapshot(sticks).equals(new LegacyStack("minecraft:stick", 0, 3, "")), "import " + runtime.snapshot(sticks));
            ItemStack back = runtime.mappings().toHost("mfcl:item_stack", sticks);
            check(back.m_41720_() == Items.f_42398_ && back.m_41613_() == 3, "export " + back);
        });
        rules(server, player, sent);
        launcher.stop();
        // Exits explicitly so the JVM ends here even if server threads are still alive, which lets
        // GameRun's wait return.
        System.exit(0);
    }

    /** The rules the jobs rest on, each reported on its own line. */
    private static void rules(MinecraftServer server, ServerPlayer player, List<Object> sent) {
        // Relies on the throwing callback registered in main: its message must appear in a failure
        // entry that starts with READY_CALLBACK.
        job("RULE ready-failure-noted", () -> check(runtime.failures().stream().anyMatch(f -> f.startsWith("READY_CALLBACK")
                && f.contains("probe callback")), "noted " + runtime.failures()));
        job("RULE host-arguments", () -> {
            // An unknown host item must throw IllegalArgumentException and also leave a
            // HOST_REPRESENTATION entry in failures; stone metadata 16 and -1 must both be
            // refused.
            check(fails(() -> runtime.hostRepresentations().item("minecraft:no_such_item"), IllegalArgumentException.class)
                    && runtime.failures().stream().anyMatch(f -> f.startsWith("HOST_REPRESENTATION minecraft:no_such_item")), "unknown item");
            check(fails(() -> runtime.hostBlock("minecraft:stone", 16), IllegalArgumentException.class)
                    && fails(() -> runtime.hostBlock("minecraft:stone", -1), IllegalArgumentException.class), "metadata range");
        });
        job("RULE failed-player-action", () -> GameRun.onServer(server, () -> {
            // Holds the handle passed into the action so it can be used after withPlayer returns.
            LegacyObject[] kept = new LegacyObject[1];
            int before = sent.size();
            // The action completes research and then throws. The exception must come out with its
            // type, nothing may be sent, the kept handle must go stale, and the research must be
            // undone.
            check(fails(() -> runtime.withPlayer(player, legacy -> {
                kept[0] = legacy;
                research(legacy, "RESEARCHER1", true);
                throw new IllegalStateException("rolled back");
            }), IllegalStateException.class) && sent.size() == before, "failure passes through and sends nothing");
            check(fails(() -> runtime.raw(kept[0]), IllegalStateException.class), "handle stale after withPlayer");
            check(!runtime.withPlayer(player, legacy -> research(legacy, "RESEARCHER1", false)), "data restored");
            return null;
        }));
        job("RULE single-open-runtime", () -> {
            // Created while the first runtime is still open, so publishing it must be refused.
            LegacyApiRuntime second = ApiRuntimeFactory.create(ModernContentBridge.active().services(), Set.of());
            check(fails(() -> { ApiRuntimeProvider.publish(second); return null; }, IllegalStateException.class), "second publish refused");
            // A handle is taken before the runtime closes. Afterwards current(), loadedMods() and
            // that handle must all stop working, and only then may the second runtime be
            // published.
            LegacyObject ore = runtime.find(Registry.BLOCK, "Thaumcraft:blockCustomOre").orElseThrow();
            ((AutoCloseable) runtime).close();
            check(API.current().isEmpty() && API.loadedMods().isEmpty() && fails(() -> runtime.raw(ore), IllegalStateException.class),
                    "closed runtime hides mods, current() and its handles");
            ApiRuntimeProvider.publish(second);
            check(API.current().orElseThrow() == second, "a new runtime can be published after close");
        });
    }

    /** In the legacy actor: completes research (when complete) and reports whether it is complete. */
    private static boolean research(LegacyObject legacy, String key, boolean complete) {
        try {
            // raw unwraps the handle into the legacy player object. Its class loader is the legacy
            // one, so Thaumcraft classes are loaded through it.
            Object actor = runtime.raw(legacy);
            ClassLoader loader = actor.getClass().getClassLoader();
            Object proxy = loader.loadClass("thaumcraft.common.Thaumcraft").getField("proxy").get(null);
            Object manager = proxy.getClass().getMethod("getResearchManager").invoke(proxy);
            if (complete) manager.getClass().getMethod("completeResearch", loader.loadClass("net.minecraft.entity.player.EntityPlayer"),
                    String.class).invoke(manager, actor, key);
            // isResearchComplete is called statically, with a null target, using the string
            // returned by func_70005_c_ and the research key.
            String name = (String) actor.getClass().getMethod("func_70005_c_").invoke(actor);
            return (Boolean) manager.getClass().getMethod("isResearchComplete", String.class, String.class).invoke(null, name, key);
        } catch (ReflectiveOperationException failure) {
            // Reflection failures become IllegalStateException, so the job reports them as a FAIL.
            throw new IllegalStateException(failure);
        }
    }

    /**
     * True only when work throws a throwable of the expected type; a normal return or any other
     * throwable gives false.
     */
    private static boolean fails(Callable<?> work, Class<? extends Throwable> expected) {
        try {
            work.call();
            return false;
        } catch (Throwable failure) {
            return expected.isInstance(failure);
        }
    }
}
