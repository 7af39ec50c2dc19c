package net.minecraftforge.stub;

import com.mojang.logging.*;
import java.io.*;
import java.net.*;
import java.nio.charset.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.*;
import net.minecraft.client.*;
import net.minecraft.client.gui.screens.*;
import net.minecraft.client.renderer.block.*;
import net.minecraft.client.resources.model.*;
import net.minecraft.core.*;
import net.minecraft.core.registries.*;
import net.minecraft.resources.*;
import net.minecraft.server.*;
import net.minecraft.server.dedicated.*;
import net.minecraft.server.packs.*;
import net.minecraft.server.packs.repository.*;
import net.minecraft.world.item.*;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.state.*;
import net.minecraftforge.api.distmarker.*;
import net.minecraftforge.client.event.*;
import net.minecraftforge.event.*;
import net.minecraftforge.eventbus.api.*;
import net.minecraftforge.fml.common.*;
import net.minecraftforge.fml.event.lifecycle.*;
import net.minecraftforge.fml.javafmlmod.*;
import net.minecraftforge.fml.loading.*;
import net.minecraftforge.registries.*;

/**
 * Stand-in for Forge's loader and the game loop: loads the @Mod found next to a META-INF/mods.toml on the class path,
 * posts the mod-bus events in Forge's order and runs a dedicated server or a client at 20 ticks per second.
 * Usage: {@code Launcher --server|--client [--gameDir DIR] [--ticks N]}; tests use start/tick/command/stop.
 */
public final class Launcher {
    private final Dist dist;
    private final Path gameDir;
    private final IEventBus modBus = FMLJavaModLoadingContext.begin().getModEventBus();
    private final List<PackResources> modPacks = new ArrayList<>();
    private final List<RepositorySource> clientSources = new ArrayList<>();
    private final List<RepositorySource> serverSources = new ArrayList<>();
    private Object mod;
    private Minecraft minecraft;
    private MinecraftServer dedicated;
    private Launcher(Dist dist, Path gameDir) { this.dist = dist; this.gameDir = gameDir; }
    public static void main(String[] args) throws Exception {
        Dist dist = null;
        Path gameDir = Path.of("run");
        int ticks = -1;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--server" -> dist = Dist.DEDICATED_SERVER;
                case "--client" -> dist = Dist.CLIENT;
                case "--gameDir" -> gameDir = Path.of(args[++i]);
                case "--ticks" -> ticks = Integer.parseInt(args[++i]);
                default -> throw new IllegalArgumentException("Unknown argument " + args[i]);
            }
        }
        if (dist == null) throw new IllegalArgumentException("Usage: Launcher --server|--client [--gameDir DIR] [--ticks N]");
        Launcher launcher = start(dist, gameDir);
        if (dist == Dist.DEDICATED_SERVER) launcher.console();
        launcher.run(ticks);
        launcher.stop();
        System.exit(0);
    }
    public static Launcher start(Dist dist, Path gameDir) throws Exception {
        System.setProperty("org.lwjgl.util.NoChecks", "true");
        FMLEnvironment.dist = dist;
        FMLPaths.setup(gameDir);
        Files.createDirectories(gameDir);
        Launcher launcher = new Launcher(dist, gameDir.toAbsolutePath().normalize());
        launcher.load();
        return launcher;
    }
    private void load() throws Exception {
        // Only the first class found with @Mod is loaded, through its no-argument constructor;
        // Forge loads every mod declared in each mods.toml.
        mod = findMod().getConstructor().newInstance();
        for (Registry<?> registry : BuiltInRegistries.f_257047_) {
            modBus.post(new RegisterEvent(ResourceKey.m_135788_(BuiltInRegistries.f_257047_.m_7981_(registry)),
                    (MappedRegistry<?>) registry));
        }
        setup(new FMLCommonSetupEvent());
        if (dist.isClient()) {
            minecraft = new Minecraft(gameDir.toFile(), () -> packs(clientSources), () -> packs(serverSources));
            setup(new FMLClientSetupEvent());
            modBus.post(new EntityRenderersEvent.RegisterRenderers());
            modBus.post(new RegisterKeyMappingsEvent(minecraft.f_91066_));
            modBus.post(new RegisterColorHandlersEvent.Item(minecraft.itemColors));
            modBus.post(new RegisterClientReloadListenersEvent(minecraft.reloadListeners));
            modBus.post(new AddPackFindersEvent(PackType.CLIENT_RESOURCES, clientSources));
        } else { setup(new FMLDedicatedServerSetupEvent()); }
        modBus.post(new AddPackFindersEvent(PackType.SERVER_DATA, serverSources));
        for (CreativeModeTab tab : BuiltInRegistries.f_279662_) {
            modBus.post(new BuildCreativeModeTabContentsEvent(
                    ResourceKey.m_135785_(Registries.f_279569_, BuiltInRegistries.f_279662_.m_7981_(tab)), tab));
        }
        if (dist.isClient()) {
            reloadResources();
            minecraft.m_91152_(new TitleScreen());
        } else {
            Path world = gameDir.resolve("world");
            Files.createDirectories(world);
            Path seedFile = world.resolve("seed.txt");
            // The world seed lives in world/seed.txt and is chosen at random on first start; a
            // real dedicated server reads level-seed from server.properties and keeps it in
            // level.dat.
            if (!Files.exists(seedFile)) Files.writeString(seedFile, Long.toString(new Random().nextLong()));
            dedicated = new DedicatedServer(world, Long.parseLong(Files.readString(seedFile).trim()), packs(serverSources));
            dedicated.start();
        }
    }
    /**
     * Forge hands these events to mods in parallel and runs queued work afterwards on the main
     * thread; here listeners run on the calling thread, then the queued work.
     */
    private void setup(ParallelDispatchEvent event) { modBus.post(event); event.runQueuedWork(); }
    public void reloadResources() {
        // Every block state and inventory item gets an empty model rather than one baked from
        // resource-pack JSON as in Minecraft, so a ModifyBakingResult listener sees only those.
        minecraft.models.clear();
        for (Block block : BuiltInRegistries.f_256975_) {
            for (BlockState state : block.m_49965_().m_61056_()) {
                minecraft.models.put(BlockModelShaper.m_110889_(BuiltInRegistries.f_256975_.m_7981_(block), state),
                        new SimpleBakedModel(List.of(), true));
            }
        }
        for (Item item : BuiltInRegistries.f_257033_) {
            minecraft.models.put(new ModelResourceLocation(BuiltInRegistries.f_257033_.m_7981_(item), "inventory"),
                    new SimpleBakedModel(List.of(), true));
        }
        modBus.post(new ModelEvent.ModifyBakingResult(minecraft.models));
        minecraft.m_91391_().join();
    }
    private List<PackResources> packs(List<RepositorySource> sources) {
        List<PackResources> result = new ArrayList<>(modPacks);
        PackRepository repository = new PackRepository(sources);
        repository.m_10506_();
        for (Pack pack : repository.m_10519_()) result.add(pack.m_10445_());
        return result;
    }
    private Class<?> findMod() throws Exception {
        ClassLoader loader = Launcher.class.getClassLoader();
        String marker = "L" + Mod.class.getName().replace('.', '/') + ";";
        for (URL url : Collections.list(loader.getResources("META-INF/mods.toml"))) {
            String text = url.toString();
            Path root = text.startsWith("jar:")
                    ? FileSystems.newFileSystem(Path.of(URI.create(text.substring(4, text.indexOf("!/"))))).getPath("/")
                    : Path.of(url.toURI()).getParent().getParent();
            modPacks.add(new PathPackResources("mod_resources", root, true));
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                    if (!new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains(marker)) continue;
                    String name = root.relativize(file).toString().replace('\\', '/').replace('/', '.');
                    Class<?> type = Class.forName(name.substring(0, name.length() - 6), false, loader);
                    if (type.isAnnotationPresent(Mod.class)) return type;
                }
            }
        }
        throw new IllegalStateException("No @Mod class next to a META-INF/mods.toml on the class path");
    }
    public Minecraft minecraft() { return minecraft; }
    public Object mod() { return mod; }
    public MinecraftServer server() { return dedicated != null ? dedicated : minecraft.m_91092_(); }
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            MinecraftServer server = server();
            if (minecraft != null) minecraft.m_91398_();
            try {
                // The integrated server is ticked from this same loop rather than on its own
                // server thread as in Minecraft.
                if (server != null && (minecraft == null || !minecraft.m_91104_())) server.tick().join();
            } catch (CompletionException failure) { if (server.m_130010_()) throw failure; }
            if (minecraft != null) minecraft.m_91383_(0.0F);
        }
    }
    public int command(String line) {
        MinecraftServer server = server();
        return server.m_18691_(() -> server.m_129892_().m_230957_(server.m_129893_(), line)).join();
    }
    public boolean running() { return minecraft != null ? minecraft.isRunning() : dedicated.m_130010_(); }
    public void run(int ticks) throws InterruptedException {
        long next = System.nanoTime();
        for (int done = 0; running() && (ticks < 0 || done < ticks); done++) {
            tick(1);
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
        }
    }
    private void console() {
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; dedicated.m_130010_() && (line = in.readLine()) != null; ) { if (!line.isBlank()) command(line.trim()); }
            } catch (Exception failure) { LogUtils.getLogger().error("Console input failed", failure); }
        }, "Server console handler");
        reader.setDaemon(true);
        reader.start();
    }
    public void stop() {
        if (minecraft != null) { minecraft.m_91399_(); minecraft.m_91395_(); }
        if (dedicated != null) { dedicated.m_7570_(false); dedicated.stopped().join(); }
    }
}
