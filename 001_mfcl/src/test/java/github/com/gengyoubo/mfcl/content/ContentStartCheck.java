/*
 * Runs a dedicated server in this JVM and prints one JOB line per check through GameRun.job, and
 * ContentStartTest reads those lines. With only a directory argument, it writes stale registry ids
 * and a mods folder holding a mod whose constructor throws, then starts the server. It captures
 * MissingMappingsEvent and runs the content jobs in order. The launcher, bridge, services and
 * packet list are static and set up before the jobs, which all share them. With a second argument,
 * it starts the same directory again and checks that saved player data is restored or logged at
 * login. Each path stops the launcher and exits with status 0.
 */
package github.com.gengyoubo.mfcl.content;

import com.mojang.authlib.GameProfile;

import static github.com.gengyoubo.mfcl.GameRun.job;

import github.com.gengyoubo.mfcl.GameRun;
import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.bridge.LegacyContent;
import github.com.gengyoubo.mfcl.bridge.LegacyCrafting;
import github.com.gengyoubo.mfcl.bridge.LegacyDiagnostics;
import github.com.gengyoubo.mfcl.bridge.LegacyServices;
import github.com.gengyoubo.mfcl.bridge.LegacyWorlds;
import github.com.gengyoubo.mfcl.legacy1710.boot.LegacyClassLoader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

import javax.tools.ToolProvider;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.MissingMappingsEvent;
import net.minecraftforge.stub.Launcher;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/** Runs the server start in this JVM (ContentStartTest starts it) and prints one JOB line per content job. */
public final class ContentStartCheck {
    /**
     * Set in main before any job runs. Later methods use it for console commands.
     */
    private static Launcher launcher;
    private static ModernContentBridge bridge;
    private static LegacyServices services;
    /**
     * Every player's packet listener appends here, so it mixes packets for all players and is
     * never cleared. relogin relies on it starting empty in the second JVM.
     */
    private static final List<Packet<?>> sent = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        // args[0] is the game directory, and both runs reuse it.
        Path dir = Path.of(args[0]);
        // Any second argument selects the restart path.
        if (args.length > 1) {
            // The player data restore on a second start of the same game: nothing of the first run is left in memory.
            UUID bob = UUID.nameUUIDFromBytes(new byte[] {2});
            // The legacy entity data here is three raw bytes rather than gzip data, so the restore
            // must fail for this player.
            Files.writeString(dir.resolve("world/playerdata/" + bob + ".snbt"), "{ForgeData:{mfcl_legacy_entity:[B;1b,2b,3b]}}");
            launcher = Launcher.start(Dist.DEDICATED_SERVER, dir);
            bridge = ModernContentBridge.active();
            MinecraftServer server = launcher.server();
            // relogin logs in the first player again, whose research was saved when the first run
            // stopped.
            job("restore-player-data", () -> GameRun.onServer(server, () -> relogin(server)));
            // Unreadable legacy data is logged by the restore and the player still joins.
            job("unreadable-player-data", () -> GameRun.onServer(server, () -> check(server.m_6846_().m_11314_()
                    .contains(login(server, bob, "Bob")), "Bob is online")));
            launcher.stop();
            System.exit(0);
        }
        // The saved world names the wand and the hungry chest by the ids of an older encoding.
        Files.createDirectories(dir.resolve("world"));
        // One registry and stale id per line. It is written before start so that the boot sees
        // both ids as missing and fires MissingMappingsEvent.
        Files.writeString(dir.resolve("world/registries.txt"), "minecraft:item mfcl:thaumcraft_wandcasting\n"
                + "minecraft:block mfcl:thaumcraft_blockchesthungry\n");
        // brokenMods runs before the property is replaced, so it reads the original legacy jar
        // folder. Every later read, such as the compile classpath in legacy, sees the copy, which
        // also holds broken.jar.
        System.setProperty("mfcl.legacyMods", brokenMods(dir).toString());
        List<MissingMappingsEvent> missing = new ArrayList<>();
        // The listener must be registered before Launcher.start, because the event fires during
        // the boot.
        MinecraftForge.EVENT_BUS.addListener((MissingMappingsEvent event) -> missing.add(event));
        launcher = Launcher.start(Dist.DEDICATED_SERVER, dir);
        bridge = ModernContentBridge.active();
        services = bridge.services();
        MinecraftServer server = launcher.server();
        job("mirror-registries", ContentStartCheck::registries);
        job("content-pack", () -> pack(dir, server));
        job("remap-stale-ids", () -> {
            // Takes the first captured event and the first mfcl mapping in the item registry.
            // registries.txt names just one stale item and one stale block.
            var item = missing.get(0).getMappings(Registries.f_256913_, "mfcl").get(0).target();
            var block = missing.get(0).getMappings(Registries.f_256747_, "mfcl").get(0).target();
            // Identity comparison: the remap target must be the very entry registered under the
            // current id of that key.
            check(item == host("Thaumcraft:WandCasting", false), "stale item id remapped: " + item);
            check(block == host("Thaumcraft:blockChestHungry", true), "stale block id remapped: " + block);
        });
        job("creative-tabs", ContentStartCheck::tabs);
        // The first player's UUID comes from byte 1. The login runs on the server thread, and
        // later jobs pass this player to their checks.
        ServerPlayer alice = GameRun.onServer(server, () -> login(server));
        job("legacy-recipes", () -> GameRun.onServer(server, () -> crafting(alice)));
        job("diagnostics", () -> GameRun.onServer(server, ContentStartCheck::diagnostics));
        job("vanilla-translation", () -> GameRun.onServer(server, () -> vanilla(server.m_129783_())));
        job("host-only-blocks", () -> GameRun.onServer(server, () -> representations(server.m_129783_())));
        // The second player logs in only after the block jobs and before the commands that address
        // this player.
        ServerPlayer bob = GameRun.onServer(server, () -> login(server, UUID.nameUUIDFromBytes(new byte[] {2}), "Bob"));
        // commands switches to the server thread itself where needed, because launcher.command is
        // called from this thread.
        job("console-commands", () -> commands(server, alice, bob));
        job("CHAT", () -> chat(dir, server, alice, bob));
        launcher.stop();
        System.exit(0);
    }

    /**
     * Returns null so that a check can serve as the value of a job body that must return an
     * Object.
     */
    private static Object check(boolean holds, String what) {
        GameRun.check(holds, what);
        return null;
    }

    /**
     * Converts the key with LegacyRegistryIds.id and looks it up in the host block registry when
     * block is true, otherwise in the item registry.
     */
    private static Object host(String key, boolean block) {
        ResourceLocation id = LegacyRegistryIds.id(key);
        return block ? BuiltInRegistries.f_256975_.m_7745_(id) : BuiltInRegistries.f_257033_.m_7745_(id);
    }

    /** Every non-vanilla key of the legacy registries is a mirrored host entry that converts back to its key. */
    private static Object registries() throws Exception {
        // Reads the legacy block registry reflectively through the legacy class loader, because
        // its classes are not visible to this class's loader.
        Object registry = services.loader().loadClass("net.minecraft.block.Block").getField("field_149771_c").get(null);
        Set<String> legacyBlocks = new HashSet<>();
        // The key set comes from func_148742_b. Only ids outside the minecraft namespace count as
        // mod content.
        for (Object key : (Set<?>) registry.getClass().getMethod("func_148742_b").invoke(registry))
            if (!key.toString().startsWith("minecraft:")) legacyBlocks.add(key.toString());
        Set<String> declared = new HashSet<>();
        for (LegacyContent.Block entry : bridge.declarations().blocks()) {
            Block block = (Block) host(entry.key(), true);
            // Mirrored blocks are classes nested in ModernContentBridge, so a host block
            // registered by anything else fails here.
            check(block.getClass().getEnclosingClass() == ModernContentBridge.class, "mirrored block " + entry.key());
            // The default state must carry legacy metadata 0.
            check(block.m_49966_().m_61143_(ModernContentBridge.METADATA) == 0, "legacy_meta on " + entry.key());
            declared.add(entry.key());
        }
        // Set equality catches both a legacy block with no mirror and a mirror with no legacy
        // block.
        check(declared.equals(legacyBlocks), "every legacy block mirrored: " + declared + " vs " + legacyBlocks);
        for (LegacyContent.Item entry : bridge.declarations().items()) {
            var item = (net.minecraft.world.item.Item) host(entry.key(), false);
            // Round trip: a host stack of the mirrored item must convert back to the same legacy
            // key.
            check(bridge.toLegacy(new ItemStack(item)).key().equals(entry.key()), "mirrored item " + entry.key());
        }
        check(BuiltInRegistries.f_256818_.m_7804_(ResourceLocation.parse("mfcl:legacy_device")), "device menu type");
        return check(BuiltInRegistries.f_257049_.m_7804_(ResourceLocation.parse("mfcl:legacy_tile_1_7_10")), "tile type");
    }

    /** The generated pack holds a model per mirrored block and a recipe file per legacy recipe, and the server loaded it. */
    private static Object pack(Path dir, MinecraftServer server) throws Exception {
        List<Path> packs;
        try (var list = Files.list(dir.resolve("mfcl/generated-packs"))) {
            // Only directories with the content-1.7.10- prefix count.
            packs = list.filter(p -> p.getFileName().toString().startsWith("content-1.7.10-")).toList();
        }
        // Exactly one pack is allowed, so a second generated pack in the folder fails the job.
        check(packs.size() == 1, "one fresh pack: " + packs);
        Path pack = packs.get(0);
        // A loose check: the format number only has to appear somewhere in pack.mcmeta.
        check(Files.readString(pack.resolve("pack.mcmeta")).contains("15"), "pack format");
        for (LegacyContent.Block entry : bridge.declarations().blocks()) {
            ResourceLocation id = LegacyRegistryIds.id(entry.key());
            // The blockstate path is built from the converted id, e.g. thaumcraft:item_x gives
            // assets/thaumcraft/blockstates/item_x.json.
            String states = Files.readString(pack.resolve("assets/" + id.m_135827_() + "/blockstates/" + id.m_135815_() + ".json"));
            // Requires a variant for legacy_meta=15, so the file must cover more than the default
            // metadata.
            check(states.contains("legacy_meta=15"), "blockstate of " + id);
        }
        String manifest = Files.readString(pack.resolve("mfcl-content-manifest.json"));
        check(manifest.contains("Thaumcraft:blockChestHungry"), "manifest lists the blocks");
        Set<ResourceLocation> loaded = new HashSet<>();
        // Collects the id of every recipe the server's recipe manager loaded, so files that exist
        // but were not loaded still fail.
        server.m_129783_().m_7465_().m_44051_().forEach(recipe -> loaded.add(recipe.m_6423_()));
        for (LegacyCrafting.Definition recipe : bridge.crafting().definitions()) {
            // Crafting and smelting recipes are named by the hash of their definition under
            // mfcl:legacy_crafting/ and mfcl:legacy_smelting/.
            check(Files.exists(pack.resolve("data/mfcl/recipes/legacy_crafting/" + recipe.hash() + ".json")), "recipe file");
            check(loaded.contains(ResourceLocation.parse("mfcl:legacy_crafting/" + recipe.hash())), "server loaded " + recipe.hash());
        }
        for (LegacyCrafting.Smelting recipe : bridge.crafting().smelting())
            check(loaded.contains(ResourceLocation.parse("mfcl:legacy_smelting/" + recipe.hash())), "server loaded " + recipe.hash());
        // Also requires at least one crafting definition, because the loops above pass with
        // nothing in them.
        return check(bridge.crafting().definitions().iterator().hasNext() && Files.exists(pack.resolve("assets/mfcl/lang/en_us.json")), "recipes and lang");
    }

    /** Every mirrored item shows in some host tab: its mod's own tab, a vanilla tab or the unclassified one. */
    private static Object tabs() throws Exception {
        Set<String> shown = new HashSet<>();
        for (CreativeModeTab tab : BuiltInRegistries.f_279662_)
            for (ItemStack stack : tab.displayItems()) shown.add(bridge.toLegacy(stack).key());
        for (LegacyContent.Item entry : bridge.declarations().items())
            check(shown.contains(entry.key()), "tab shows " + entry.key() + ": " + shown);
        return null;
    }

    private static ServerPlayer login(MinecraftServer server) {
        // This fixed name-based UUID lets the second run log in the same first player and find
        // that player's saved file.
        return login(server, UUID.nameUUIDFromBytes(new byte[] {1}), "Alice");
    }

    private static ServerPlayer login(MinecraftServer server, UUID id, String name) {
        ServerPlayer player = new ServerPlayer(server, server.m_129783_(), new GameProfile(id, name));
        // sent::add serves as the connection's packet sink, so every packet addressed to this
        // player lands in the shared list.
        server.m_6846_().m_11261_(new ServerGamePacketListenerImpl(player, sent::add), player);
        return player;
    }

    /** A wand crafted from two caps and a stick in a vanilla crafting table; each smelting input smelts in the host. */
    private static Object crafting(ServerPlayer player) throws Exception {
        // In a CraftingMenu, slot 0 is the result and slots 1 to 9 are the 3x3 grid.
        CraftingMenu menu = new CraftingMenu(1, player.m_150109_());
        ItemStack cap = bridge.gameplayStack(new LegacyClientData.Stack("Thaumcraft:WandCap", 0, 1, "", ""));
        // Slots 3, 5 and 7 form the diagonal from top right to bottom left: cap, stick in the
        // centre, cap. Each cap slot gets its own stack from m_41777_.
        menu.m_38853_(3).m_5852_(cap.m_41777_());
        menu.m_38853_(5).m_5852_(new ItemStack(Items.f_42398_));
        menu.m_38853_(7).m_5852_(cap.m_41777_());
        // Reading slot 0 shows the result the menu computed from the grid.
        LegacyClientData.Stack wand = bridge.toLegacy(menu.m_38853_(0).m_7993_());
        check(wand != null && wand.key().equals("Thaumcraft:WandCasting"), "crafted a wand: " + wand);
        // Clearing one cap leaves the pattern incomplete.
        menu.m_38853_(7).m_5852_(ItemStack.f_41583_);
        check(menu.m_38853_(0).m_7993_().m_41619_(), "an incomplete grid crafts nothing");
        ServerLevel level = player.m_284548_();
        for (LegacyCrafting.Smelting recipe : bridge.crafting().smelting()) {
            // The input goes into slot 0 of a three-slot container.
            SimpleContainer furnace = new SimpleContainer(3);
            furnace.m_6836_(0, bridge.gameplayStack(recipe.input()));
            // orElseThrow fails the job when no host smelting recipe matches the input.
            ItemStack out = level.m_7465_().m_44015_(RecipeType.f_44108_, furnace, level).orElseThrow()
                    .m_5874_(furnace, level.m_9598_());
            // Compares by legacy key only, not by count or metadata.
            check(bridge.toLegacy(out).key().equals(recipe.output().key()), "smelted " + recipe.input().key());
        }
        return null;
    }

    /** A legacy mod whose constructor throws is a recorded failure; a host item with no legacy form is refused and recorded as a missing mapping. */
    private static Object diagnostics() {
        // The subject names the constructing mod by its modid "broken", and the detail carries the
        // message thrown by its constructor.
        check(LegacyDiagnostics.findings(LegacyDiagnostics.Kind.LEGACY_EXCEPTION).stream()
                .anyMatch(f -> f.subject().equals("legacy construction of broken") && f.detail().contains("broken constructor")), "constructor failure recorded");
        try {
            // Converting a host hopper must throw, because it has no legacy form.
            bridge.gameplayStack(new ItemStack(Items.f_42155_));
            // AssertionError is an Error, not an Exception, so the catch below does not swallow it
            // and the job fails.
            throw new AssertionError("a hopper has a legacy form");
        } catch (Exception refused) {
            // The refusal must also leave a missing-mapping finding that names the host item.
            return check(LegacyDiagnostics.findings(LegacyDiagnostics.Kind.MISSING_MAPPING).stream()
                    .anyMatch(f -> f.subject().equals("item minecraft:hopper")), "finding recorded");
        }
    }

    /** Diagnostics test data: the legacy mods folder copied with a mod "broken" added, whose constructor throws. */
    private static Path brokenMods(Path dir) throws Exception {
        // The copy lives under the game directory, so the original jar folder stays unchanged.
        Path mods = Files.createDirectories(dir.resolve("mods/1.7.10"));
        try (var jars = Files.list(Path.of(System.getProperty("mfcl.legacyMods")))) {
            for (Path jar : jars.toList()) Files.copy(jar, mods.resolve(jar.getFileName()));
        }
        // COMPUTE_MAXS makes ASM compute the stack and local sizes, which is why visitMaxs below
        // passes zeros.
        ClassWriter type = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        type.visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC, "broken/Broken", null, "java/lang/Object", null);
        // A runtime-visible legacy Mod annotation with modid "broken" marks the class for the
        // legacy boot to construct.
        type.visitAnnotation("Lcpw/mods/fml/common/Mod;", true).visit("modid", "broken");
        MethodVisitor init = type.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "()V", null, null);
        // The constructor builds and throws IllegalStateException("broken constructor") and never
        // returns normally.
        init.visitTypeInsn(Opcodes.NEW, "java/lang/IllegalStateException");
        init.visitInsn(Opcodes.DUP);
        init.visitLdcInsn("broken constructor");
        init.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/lang/IllegalStateException", "<init>", "(Ljava/lang/String;)V", false);
        init.visitInsn(Opcodes.ATHROW);
        init.visitMaxs(0, 0);
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(mods.resolve("broken.jar")))) {
            jar.putNextEntry(new JarEntry("mcmod.info"));
            // mcmod.info declares the same modid as the annotation.
            jar.write("[{\"modid\": \"broken\"}]".getBytes(StandardCharsets.UTF_8));
            jar.putNextEntry(new JarEntry("broken/Broken.class"));
            jar.write(type.toByteArray());
        }
        return mods;
    }

    private static String legacyKey(Object block) throws Exception {
        Object registry = services.loader().loadClass("net.minecraft.block.Block").getField("field_149771_c").get(null);
        // func_148750_c looks up the block's registry key. String.valueOf turns a missing key into
        // the text "null", which then fails the equality checks.
        return String.valueOf(registry.getClass().getMethod("func_148750_c", Object.class).invoke(registry, block));
    }

    private static Object setLegacy(Object world, int x, Object block) throws Exception {
        Class<?> type = services.loader().loadClass("net.minecraft.world.World");
        return type.getMethod("func_147465_d", int.class, int.class, int.class, services.loader().loadClass("net.minecraft.block.Block"),
                int.class, int.class).invoke(world, x, 70, 0, block, 0, 3);
    }

    /** Legacy code reads host grass and water by their 1.7.10 keys and writes stone back as host stone. */
    private static Object vanilla(ServerLevel level) throws Exception {
        // Host blocks go in at x 0 and 1 before any legacy read, and the legacy write below uses x
        // 2.
        level.m_46597_(new BlockPos(0, 70, 0), Blocks.f_50440_.m_49966_());
        level.m_46597_(new BlockPos(1, 70, 0), Blocks.f_49990_.m_49966_());
        // The legacy world bound to this host level, shared by the reads and the write below.
        Object world = services.worlds().bound(level);
        // All legacy reads and writes run inside inLegacy, and its result becomes the job's value.
        return services.items().inLegacy(() -> {
            check(legacyKey(LegacyWorlds.block(world, 0, 70, 0)).equals("minecraft:grass"), "grass_block reads as grass");
            check(legacyKey(LegacyWorlds.block(world, 1, 70, 0)).equals("minecraft:water"), "water reads as water");
            // Legacy stone comes from the static stone field of the legacy Blocks class.
            setLegacy(world, 2, services.loader().loadClass("net.minecraft.init.Blocks").getField("stone").get(null));
            check(level.m_8055_(new BlockPos(2, 70, 0)).m_60734_() == Blocks.f_50069_, "legacy stone is host stone");
            return check(bridge.toLegacy(new ItemStack(Items.f_42398_)).key().equals("minecraft:stick"), "host stick is a legacy stick");
        });
    }

    /** Host bedrock has no 1.7.10 form here: legacy code sees a placeholder block that writes back as bedrock. */
    private static Object representations(ServerLevel level) throws Exception {
        // Bedrock is placed at x 3, and the placeholder is written back at x 4.
        level.m_46597_(new BlockPos(3, 70, 0), Blocks.f_50752_.m_49966_());
        Object world = services.worlds().bound(level);
        return services.items().inLegacy(() -> {
            Object placeholder = LegacyWorlds.block(world, 3, 70, 0);
            // The placeholder's key follows the mfcl_host:block/<namespace>/<path> pattern of the
            // host id.
            check(legacyKey(placeholder).equals("mfcl_host:block/minecraft/bedrock"), "placeholder key " + legacyKey(placeholder));
            // Writing the placeholder back must produce the host block it stands for.
            setLegacy(world, 4, placeholder);
            return check(level.m_8055_(new BlockPos(4, 70, 0)).m_60734_() == Blocks.f_50752_, "placeholder writes bedrock");
        });
    }

    /**
     * A legacy Thaumcraft command typed at the server console gives research to an online player; run by a
     * level-2 player, its reply reaches that player only, also when it addresses the other player.
     */
    private static Object commands(MinecraftServer server, ServerPlayer player, ServerPlayer bob) throws Exception {
        // A bare command is a usage error: the result is 0, and the last console line shows the
        // usage.
        check(launcher.command("thaumcraft") == 0 && server.console.get(server.console.size() - 1).startsWith("/thaumcraft <research"),
                "a usage error fails and shows the usage");
        // Only console lines added after this index count as the reply.
        int before = server.console.size();
        check(launcher.command("thaumcraft research Alice FOCUSFIRE") == 1, "command succeeded: " + server.console);
        check(server.console.subList(before, server.console.size()).contains("Gave Alice 1 research"), "reply: " + server.console);
        // The persistent data is read on the server thread and must be non-empty once research has
        // been given.
        check(GameRun.onServer(server, () -> player.getPersistentData().m_128463_(ModernContentBridge.LEGACY_ENTITY_DATA).length > 0),
                "player data saved");
        // @s resolves to the running player, who is the only one to get the reply.
        check(run(server, player, "thaumcraft research @s CAP_gold") == 1 && said(player, "Gave Alice 1 research"), "own reply: " + player.messages);
        // "tc" is an alias. The runner gets the confirmation and the target gets the notice, and
        // neither line reaches the other player.
        check(run(server, player, "tc research Bob DISTILESSENTIA") == 1 && said(player, "Gave Bob 1 research") && !said(bob, "Gave Bob 1 research")
                && said(bob, "Alice gave you 1 research") && !said(player, "Alice gave you 1 research"), "each line to its player: " + bob.messages);
        // knows reads the saved gzipped data, so this checks what is stored, not the chat.
        return check(knows(player, "CAP_gold") && knows(bob, "DISTILESSENTIA"), "research given to Alice and Bob");
    }

    private static int run(MinecraftServer server, ServerPlayer player, String line) {
        // Permission level 2. Command output goes to the player's m_213846_, and said then
        // searches the player's messages list for it.
        CommandSourceStack source = new CommandSourceStack(player::m_213846_, player.m_20182_(), player.m_284548_(), 2,
                player.m_36316_().getName(), server, player, false);
        // Dispatches on the server thread and returns the dispatcher's int result, which the
        // callers compare with 1.
        return GameRun.onServer(server, () -> server.m_129892_().m_230957_(source, line));
    }

    private static boolean said(ServerPlayer player, String line) {
        // Exact match on the whole message text, not a substring.
        return player.messages.stream().anyMatch(message -> message.getString().equals(line));
    }

    /** The player's saved legacy data (gzipped NBT) names the research. */
    private static boolean knows(ServerPlayer player, String key) throws Exception {
        // The bytes are read on the server thread of this player's server, f_8924_.
        byte[] saved = GameRun.onServer(player.f_8924_, () -> player.getPersistentData().m_128463_(ModernContentBridge.LEGACY_ENTITY_DATA));
        try (var data = new GZIPInputStream(new ByteArrayInputStream(saved))) {
            // ISO-8859-1 maps each byte to one char, so the ASCII research key can be found in the
            // unpacked NBT whatever the other bytes are.
            return new String(data.readAllBytes(), StandardCharsets.ISO_8859_1).contains(key);
        }
    }

    /** Test data: a legacy class compiled against the legacy stand-in jars and defined in the legacy loader. */
    private static Object legacy(Path dir, String name, String source) throws Exception {
        // The source goes into dir/legacy-test under its class name, because javac requires a
        // public class to match its file name.
        Path file = Files.createDirectories(dir.resolve("legacy-test")).resolve(name + ".java");
        Files.writeString(file, source);
        String jars;
        try (var list = Files.list(Path.of(System.getProperty("mfcl.legacyMods")))) {
            // The classpath is every jar in the legacy mods folder, joined with the platform's
            // path separator.
            jars = list.map(Path::toString).collect(Collectors.joining(File.pathSeparator));
        }
        // The system compiler returns 0 on success. With no -d option, the class file is written
        // next to the source.
        check(ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", jars, file.toString()) == 0, "compiled " + name);
        byte[] bytes = Files.readAllBytes(file.resolveSibling(name + ".class"));
        // Defines the class in the legacy loader so that it links against legacy classes, then
        // builds it with its public no-arg constructor.
        return ((LegacyClassLoader) services.loader()).defineLegacyClass(name, bytes, 0, bytes.length).getConstructor().newInstance();
    }

    /** Chat a legacy player gets while an item is used or a tile ticks lands in their capture and reaches that player. */
    private static Object chat(Path dir, MinecraftServer server, ServerPlayer alice, ServerPlayer bob) throws Exception {
        // Use method func_77659_a sends the using player "used by " plus that player's name, and
        // returns the stack unchanged.
        Object item = legacy(dir, "ChatItem", "public class ChatItem extends net.minecraft.item.Item {"
                + " public net.minecraft.item.ItemStack func_77659_a(net.minecraft.item.ItemStack stack, net.minecraft.world.World world,"
                + " net.minecraft.entity.player.EntityPlayer player) {"
                + " player.func_145747_a(new net.minecraft.util.ChatComponentText(\"used by \" + player.func_70005_c_())); return stack; } }");
        // The tick method finds the player named "Bob" through the world and sends that player one
        // line.
        Object tile = legacy(dir, "ChatTile", "public class ChatTile extends net.minecraft.tileentity.TileEntity { public void func_145845_h() {"
                + " func_145831_w().func_72924_a(\"Bob\").func_145747_a(new net.minecraft.util.ChatComponentText(\"tile to Bob\")); } }");
        // The static addMapping registers the tile class under a name before use.
        tile.getClass().getMethod("addMapping", Class.class, String.class).invoke(null, tile.getClass(), "MfclChatTile");
        Object items = services.loader().loadClass("net.minecraft.item.Item").getField("field_150901_e").get(null);
        // Registering under mfcltest:chat lets the stack below resolve to this item.
        items.getClass().getMethod("register", String.class, Object.class).invoke(items, "mfcltest:chat", item);
        return GameRun.onServer(server, () -> {
            ServerLevel level = server.m_129783_();
            var use = bridge.itemUse().rightClick(services.worlds().bound(level), ModernContentBridge.placer(alice),
                    new LegacyClientData.Stack("mfcltest:chat", 0, 1, "", ""));
            // The line sent during the use must come back as the use's feedback, not only as chat.
            check(use.used() && use.feedback().equals(List.of("used by Alice")), "item use feedback: " + use.feedback());
            BlockPos pos = new BlockPos(6, 70, 0);
            // Any legacy device block gives a LegacyBlockEntity to host the test tile.
            level.m_46597_(pos, bridge.blocks().get("Thaumcraft:blockStoneDevice").m_49966_());
            LegacyBlockEntity entity = (LegacyBlockEntity) level.m_7702_(pos);
            // Swaps the block entity's legacy tile for the compiled one, so the next server tick
            // runs its code.
            entity.replace(tile);
            entity.tickServer();
            // A line the tile addresses to the second player must reach only that player, never
            // the first player.
            return check(said(bob, "tile to Bob") && !said(alice, "tile to Bob"), "tile line to Bob only: " + bob.messages);
        });
    }

    /** At login the research given in the first run comes back from the saved player file and is synced to the client. */
    private static Object relogin(MinecraftServer server) {
        // In the second JVM, sent starts empty, so every packet scanned here comes from this
        // login.
        login(server);
        for (Packet<?> packet : sent)
            if (packet instanceof SimpleChannel.Delivery delivery
                    && new String(delivery.bytes(), StandardCharsets.ISO_8859_1).contains("FOCUSFIRE")) return null;
        throw new AssertionError("no research sync among " + sent.size() + " packets after login");
    }
}
