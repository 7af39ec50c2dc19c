/*
 * Boots the legacy jars inside this JVM, in the same order as the real start. All tests share one
 * set of services, one legacy world bound to a proxy host world, and one research table. Each test
 * creates legacy players through the tile service and exercises one bridge: item snapshots,
 * inventory and persistent data, captured network messages, gated client messages, opened devices,
 * and recipe hashes. Each test uses a distinct player name.
 */
package github.com.gengyoubo.mfcl.bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import github.com.gengyoubo.mfcl.compat.thaumcraft.ThaumcraftAdapter;
import github.com.gengyoubo.mfcl.legacy1710.boot.LegacyClassLoader;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Items, players and captured messages against the booted legacy stand-in (server side). */
class ItemsAndPlayersTest {
    /**
     * Built after the boot, over the same loader and game directory.
     */
    private static LegacyServices services;
    /**
     * The legacy world bound to the proxy host world; every player is created in it.
     */
    private static Object world;
    /**
     * One legacy research table, which the host world returns for every tile entity lookup.
     */
    private static Object table;

    @BeforeAll
    static void boot() throws Exception {
        // Relative to the module directory unless mfcl.legacyMods is set. All tests are skipped,
        // not failed, when the jars are absent.
        Path mods = Path.of(System.getProperty("mfcl.legacyMods", "../stubs/legacy/target/mods"));
        assumeTrue(Files.isDirectory(mods), "legacy stand-in jars are built");
        Path game = Files.createTempDirectory("mfcl-items-players");
        // The same order as the start: adapter first, then the legacy boot, then the services.
        LegacyClassLoader legacy = LegacyClassLoader.open(mods, ItemsAndPlayersTest.class.getClassLoader());
        legacy.register(new LegacyNetworkAdapter());
        // LegacyFmlBoot is reached reflectively because it is loaded by the legacy loader. boot
        // takes the jar files, the game directory and false.
        legacy.loadClass("github.com.gengyoubo.mfcl.legacy1710.LegacyFmlBoot")
                .getMethod("boot", File[].class, File.class, boolean.class)
                .invoke(null, legacy.jars().stream().map(Path::toFile).toArray(File[]::new), game.toFile(), false);
        services = new LegacyServices(legacy, game);
        // The adapter registers Thaumcraft's player state, client message gates and scanner.
        new ThaumcraftAdapter().initialize(services);
        // The proxy reads table at call time, so table must be set before any tile lookup on the
        // world.
        table = legacy.loadClass("thaumcraft.common.tiles.TileResearchTable").getConstructor().newInstance();
        // bind takes a new plain Object and the proxy, and its result is the legacy world that
        // every test uses.
        world = services.worlds().bind(new Object(), serverWorld());
    }

    /** A server-side host world that answers every other question with a zero value. */
    private static HostWorldAccess serverWorld() {
        // The switch looks only at method names. Any other method gets the zero value of its
        // return type, so a new HostWorldAccess method is answered silently instead of failing.
        return (HostWorldAccess) Proxy.newProxyInstance(HostWorldAccess.class.getClassLoader(),
                new Class<?>[] {HostWorldAccess.class}, (proxy, method, args) -> switch (method.getName()) {
                    case "entities", "players" -> List.of();
                    case "dimensionKey" -> "minecraft:overworld";
                    case "tileEntity" -> table;
                    case "block" -> new HostWorldAccess.Block("minecraft:air", 0);
                    default -> zero(method.getReturnType());
                });
    }

    /**
     * False for boolean, 0 for int, 0L for long and null for anything else. For other primitive
     * return types that null makes the proxy throw NullPointerException.
     */
    private static Object zero(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        return type == long.class ? 0L : null;
    }

    private static Object player(String name) throws Exception {
        // The UUID is derived from the name bytes, so two players created with the same name share
        // an id.
        return services.tiles().actor(world, new LegacyTiles.Placer(UUID.nameUUIDFromBytes(name.getBytes()),
                name, 0, 64, 0, 0, 0), null);
    }

    @Test
    void catalogStacksSurviveTheRoundTripThroughLiveItems() throws Exception {
        LegacyClientData items = services.items();
        // Takes the first catalog entry outside the minecraft namespace, so the round trip goes
        // through a mod item.
        LegacyClientData.Stack mod = items.catalog().stream()
                .filter(stack -> !stack.key().startsWith("minecraft:")).findFirst().orElseThrow();
        // materialize builds a live legacy stack and snapshot reads it back. Key, metadata, count
        // and tag must all match.
        LegacyClientData.Stack back = items.snapshot(items.materialize(mod));
        assertEquals(List.of(mod.key(), mod.metadata(), mod.count(), mod.tag()),
                List.of(back.key(), back.metadata(), back.count(), back.tag()));
        // Renaming must change the display name, and the new tag must survive a further round
        // trip.
        LegacyClientData.Stack named = items.renderTags(mod, 3, null, "Renamed");
        assertEquals("Renamed", items.displayName(named));
        assertEquals(named.tag(), items.snapshot(items.materialize(named)).tag());
        // Nested legacy calls run on this thread with the legacy loader as context loader.
        assertSame(services.loader(), items.inLegacy(() -> items.inLegacy(
                () -> Thread.currentThread().getContextClassLoader())));
        assertTrue(!items.iconLayout().isEmpty());
    }

    @Test
    void playerInventoryAndPersistentDataRoundTrip() throws Exception {
        LegacyClientData.Stack mod = services.items().catalog().stream()
                .filter(stack -> !stack.key().startsWith("minecraft:")).findFirst().orElseThrow();
        Object first = player("Alice");
        // Thirty-six slots, all empty except slot 4; an empty slot must read back as null.
        List<LegacyClientData.Stack> slots = new ArrayList<>(Collections.nCopies(36, null));
        slots.set(4, mod);
        services.playerInventory().write(first, slots);
        services.playerInventory().select(first, 4);
        assertEquals(mod.key(), services.playerInventory().read(first).get(4).key());
        assertNull(services.playerInventory().read(first).get(5));
        // A string written into the first player's entity data must come back on a second player
        // with the same name. This relies on playerData read on the first and write on the second.
        Object forge = services.loader().loadClass("net.minecraft.entity.Entity").getMethod("getEntityData").invoke(first);
        forge.getClass().getMethod("func_74778_a", String.class, String.class).invoke(forge, "mfcl", "kept");
        byte[] saved = services.playerData().read(first);
        Object second = player("Alice");
        services.playerData().write(second, saved);
        Object restored = services.loader().loadClass("net.minecraft.entity.Entity").getMethod("getEntityData").invoke(second);
        assertEquals("kept", restored.getClass().getMethod("func_74779_i", String.class).invoke(restored, "mfcl"));
    }

    @Test
    void messagesToAPlayerAreCapturedEncodedAndNotSent() throws Exception {
        Object player = player("Bob");
        UUID id = services.uniqueId(player);
        Object wrapper = services.loader().loadClass("thaumcraft.common.lib.network.PacketHandler")
                .getField("INSTANCE").get(null);
        Object packet = services.loader()
                .loadClass("thaumcraft.common.lib.network.playerdata.PacketSyncResearch")
                .getConstructor(services.loader().loadClass("net.minecraft.entity.player.EntityPlayer"))
                .newInstance(player);
        var send = wrapper.getClass().getMethod("sendTo",
                services.loader().loadClass("cpw.mods.fml.common.network.simpleimpl.IMessage"),
                services.loader().loadClass("net.minecraft.entity.player.EntityPlayerMP"));
        List<LegacyPackets.Message> outer, inner;
        // Two nested scopes: the outer one covers this player and an unrelated id, the inner one
        // only this player.
        try (LegacyPackets.Scope all = LegacyPackets.captureFor(Set.of(id, UUID.randomUUID()))) {
            try (LegacyPackets.Scope mine = LegacyPackets.capture(id)) {
                send.invoke(wrapper, packet, player);
                inner = mine.messages();
            }
            outer = all.messages(id);
        }
        assertEquals(1, inner.size());
        assertTrue(outer.isEmpty(), "the innermost scope with the recipient takes an addressed message");
        LegacyPackets.Message message = inner.get(0);
        // The captured discriminator must equal the one that encode gives for the same packet in
        // the CLIENT direction.
        assertEquals(LegacyPackets.encode(wrapper, packet, "CLIENT").discriminator(), message.discriminator());
        assertNotNull(message.channel());
        // A client-to-server send is the scan request when the predicate takes it.
        Object scan = services.loader().loadClass("thaumcraft.common.lib.network.playerdata.PacketScannedToServer")
                .getConstructor().newInstance();
        // scanRequest must return the very object that was sent.
        try (LegacyPackets.Scope scanning = LegacyPackets.captureScan(id, scan.getClass()::isInstance)) {
            wrapper.getClass().getMethod("sendToServer", send.getParameterTypes()[0]).invoke(wrapper, scan);
            assertSame(scan, scanning.scanRequest());
        }
    }

    @Test
    void clientMessagesRunOnlyPastTheirGateAndRepliesAreCaptured() throws Exception {
        Object player = player("Carol");
        Object wrapper = services.loader().loadClass("thaumcraft.common.lib.network.PacketHandler")
                .getField("INSTANCE").get(null);
        var complete = services.loader().loadClass("thaumcraft.common.lib.network.playerdata.PacketPlayerCompleteToServer")
                .getConstructor(String.class, String.class, int.class, byte.class);
        var done = services.loader().loadClass("thaumcraft.common.lib.research.ResearchManager")
                .getMethod("isResearchComplete", String.class, String.class);
        // The player-state scope is bound to the world and stays open across both receives;
        // initialize runs inside it before any message arrives.
        try (AutoCloseable state = services.playerState().enter(world)) {
            services.playerState().initialize(player);
            // Opened before the receive and closed before counting, so the one reply counted is
            // the one the handler sent.
            LegacyPackets.Scope replies = LegacyPackets.capture(services.uniqueId(player));
            LegacyPackets.receiveServer(services, LegacyPackets.encode(wrapper,
                    complete.newInstance("THAUMOMETER", "Carol", 0, (byte) 0), "SERVER"), player, null);
            // Receiving the completion in the SERVER direction must run its handler and complete
            // research for Carol.
            assertEquals(true, done.invoke(null, "Carol", "THAUMOMETER"));
            replies.close();
            assertEquals(1, replies.messages().size());
            // Another player's name is refused by the gate before any handler runs.
            var refused = LegacyPackets.encode(wrapper, complete.newInstance("NODES", "Dave", 0, (byte) 0), "SERVER");
            assertThrows(IllegalArgumentException.class, () -> LegacyPackets.receiveServer(services, refused, player, null));
        }
    }

    @Test
    void openedDevicesAreCapturedWithTheirDescriptor() throws Exception {
        Object player = player("Erin");
        Object mod = services.loader().loadClass("thaumcraft.common.Thaumcraft").getField("instance").get(null);
        try (LegacyDeviceContainers.Capture capture = LegacyDeviceContainers.capture(services)) {
            // Opening GUI 10 at 1, 2, 3 in the bound world must be captured as a descriptor with
            // Thaumcraft, those numbers and false, and the captured container must have slots.
            player.getClass().getMethod("openGui", Object.class, int.class,
                    services.loader().loadClass("net.minecraft.world.World"), int.class, int.class, int.class)
                    .invoke(player, mod, 10, world, 1, 2, 3);
            assertEquals(new LegacyDeviceContainers.Descriptor("Thaumcraft", 10, 1, 2, 3, false),
                    capture.opened().descriptor());
            assertTrue(!LegacyDeviceContainers.slots(capture.opened().container()).isEmpty());
        }
    }

    @Test
    void legacyRecipesCraftAndSmeltByTheirHash() throws Exception {
        LegacyCrafting crafting = new LegacyCrafting(services);
        LegacyClientData.Stack cap = new LegacyClientData.Stack("Thaumcraft:WandCap", 0, 1, "", "");
        LegacyClientData.Stack stick = new LegacyClientData.Stack("minecraft:stick", 0, 1, "", "");
        LegacyCrafting.Definition wand = null;
        for (LegacyCrafting.Definition recipe : crafting.definitions()) {
            // Every recipe hash is exactly sixteen lowercase hex digits.
            assertTrue(recipe.hash().matches("[0-9a-f]{16}"));
            if (recipe.output().key().equals("Thaumcraft:WandCasting")) wand = recipe;
        }
        assertNotNull(wand);
        // Row-major 3 by 3: caps at index 2 and 6 sit top-right and bottom-left, and the stick at
        // index 4 sits in the centre.
        List<LegacyClientData.Stack> grid = Arrays.asList(null, null, cap, null, stick, null, cap, null, null);
        // The crafted stack's tag must equal the recipe output's tag.
        assertEquals(wand.output().tag(), crafting.craft(wand.hash(), 3, 3, grid).tag());
        // The same hash with caps across the top row gives null.
        assertNull(crafting.craft(wand.hash(), 3, 3, Arrays.asList(cap, cap, cap, null, null, null, null, null, null)));
        assertNull(crafting.craft("0000000000000000", 3, 3, grid));
        for (LegacyCrafting.Smelting recipe : crafting.smelting()) {
            assertNull(crafting.smelt(recipe.hash(), stick));
            // Each smelting recipe, given its own input, returns its own output.
            assertEquals(recipe.output(), crafting.smelt(recipe.hash(), recipe.input()));
        }
    }
}
