/*
 * Minecraft's server ticks itself about every 50 ms, but this stub's thread only runs queued
 * tasks, so levels, players and tick events advance only when tick() is called.
 */
package net.minecraft.server;

import com.mojang.logging.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.*;
import java.util.stream.*;
import net.minecraft.commands.*;
import net.minecraft.core.*;
import net.minecraft.core.registries.*;
import net.minecraft.network.chat.*;
import net.minecraft.resources.*;
import net.minecraft.server.level.*;
import net.minecraft.server.packs.*;
import net.minecraft.server.players.*;
import net.minecraft.world.level.*;
import net.minecraft.world.level.storage.*;
import net.minecraft.world.phys.*;
import net.minecraftforge.common.*;
import net.minecraftforge.event.*;
import net.minecraftforge.event.level.*;
import net.minecraftforge.registries.*;
import net.minecraftforge.server.*;
import org.slf4j.*;

/**
 * Stand-in for Minecraft 1.20.1's server: levels (overworld plus every data pack dimension), a player list, commands and
 * a server thread that runs submitted tasks and ticks in order.
 */
public abstract class MinecraftServer implements CommandSource {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Path worldDir;
    private final long seed;
    private final List<PackResources> dataPacks;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Map<ResourceLocation, Path> dimensionFiles = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private final Thread thread = new Thread(this::run, "Server thread");
    private final CompletableFuture<Void> stopped = new CompletableFuture<>();
    private volatile boolean running = true;
    private boolean closed;
    private int tickCount;
    public final List<String> console = new ArrayList<>();
    protected MinecraftServer(Path worldDir, long seed, List<PackResources> dataPacks) {
        this.worldDir = worldDir;
        this.seed = seed;
        this.dataPacks = List.copyOf(dataPacks);
        thread.setDaemon(true);
    }
    public Path worldDirectory() { return worldDir; }
    public long seed() { return seed; }
    public void start() {
        ServerLifecycleHooks.setCurrentServer(this);
        thread.start();
        m_18707_(() -> {
            checkRegistries();
            for (ResourceLocation id : dimensions()) {
                ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, id);
                ServerLevel level = new ServerLevel(this, key, worldDir);
                level.blockListeners.add((pos, state) -> playerList.m_11314_().forEach(player ->
                        playerList.connection(player).blockChanged(level, pos, state)));
                level.soundListeners.add(sound -> playerList.m_11314_().forEach(player ->
                        playerList.connection(player).sound(level, sound)));
                level.m_7726_().f_8325_.biomeListeners.add(chunk -> playerList.m_11314_().forEach(player ->
                        playerList.connection(player).biomesChanged(level, (net.minecraft.world.level.chunk.LevelChunk) chunk)));
                level.biomeSource = biomeSource(id, level.biomeSource);
                levels.put(key, level);
            }
            // Only folder packs are read here, for both recipes and dimensions; packs of other
            // types, such as zip files, are skipped, although Minecraft reads them.
            for (PackResources pack : dataPacks) {
                if (!(pack instanceof PathPackResources path)) continue;
                try {
                    levels.get(Level.f_46428_).m_7465_().read(path.root().resolve("data"));
                } catch (java.io.IOException failure) { throw new IllegalStateException("Cannot read recipes of " + path.root(), failure); }
            }
            MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.m_82094_()));
            levels.values().forEach(level -> MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(level)));
        }).join();
    }
    /**
     * Forge keeps registry ids in the world's level data, but this stub compares against and
     * rewrites registries.txt, one "registry id" line per entry, and only for the two registries
     * in the map.
     */
    @SuppressWarnings({"unchecked", "rawtypes"}) private void checkRegistries() {
        Path file = worldDir.resolve("registries.txt");
        Map<ResourceKey<? extends Registry<?>>, Registry<?>> registries =
                Map.of(Registries.f_256747_, BuiltInRegistries.f_256975_, Registries.f_256913_, BuiltInRegistries.f_257033_);
        try {
            Map<ResourceKey<? extends Registry<?>>, List<MissingMappingsEvent.Mapping<?>>> missing = new LinkedHashMap<>();
            if (Files.isRegularFile(file)) {
                for (String line : Files.readAllLines(file)) {
                    String[] parts = line.split(" ");
                    ResourceKey<? extends Registry<?>> key = ResourceKey.m_135788_(new ResourceLocation(parts[0]));
                    ResourceLocation id = new ResourceLocation(parts[1]);
                    if (registries.containsKey(key) && !registries.get(key).m_7804_(id)) {
                        missing.computeIfAbsent(key, k -> new ArrayList<>()).add(new MissingMappingsEvent.Mapping<>(id));
                    }
                }
            }
            if (!missing.isEmpty()) MinecraftForge.EVENT_BUS.post(new MissingMappingsEvent(missing));
            List<String> lines = new ArrayList<>();
            registries.forEach((key, registry) -> registry.forEach(value ->
                    lines.add(key.m_135782_() + " " + ((Registry) registry).m_7981_(value))));
            Files.createDirectories(worldDir);
            Files.write(file, lines);
        } catch (java.io.IOException failure) { throw new IllegalStateException("Cannot read or write " + file, failure); }
    }
    private List<ResourceLocation> dimensions() {
        List<ResourceLocation> ids = new ArrayList<>(List.of(Level.f_46428_.m_135782_()));
        for (PackResources pack : dataPacks) {
            if (!(pack instanceof PathPackResources path)) continue;
            Path data = path.root().resolve("data");
            if (!Files.isDirectory(data)) continue;
            try (Stream<Path> files = Files.walk(data)) {
                files.filter(f -> f.toString().endsWith(".json") && data.relativize(f).getNameCount() > 2).sorted().forEach(f -> {
                    Path relative = data.relativize(f);
                    String kind = relative.getName(1).toString();
                    int from = kind.equals("worldgen") && relative.getName(2).toString().equals("biome") ? 3 : 2;
                    if (from == 2 && !kind.equals("dimension") || relative.getNameCount() <= from) return;
                    String file = relative.subpath(from, relative.getNameCount()).toString().replace('\\', '/');
                    ResourceLocation id = new ResourceLocation(relative.getName(0).toString(), file.substring(0, file.length() - 5));
                    if (from == 3) {
                        // Biome JSON is never read: each file only registers an empty Biome under
                        // its id if none exists yet, while Minecraft decodes the biome's settings.
                        if (!BuiltInRegistries.BIOMES.m_7804_(id)) BuiltInRegistries.BIOMES.register(id, new net.minecraft.world.level.biome.Biome());
                        return;
                    }
                    if (!ids.contains(id)) ids.add(id);
                    dimensionFiles.put(id, f);
                });
            } catch (java.io.IOException failure) { throw new IllegalStateException("Cannot read data pack " + path.root(), failure); }
        }
        return ids;
    }
    /**
     * Only generator.biome_source in a dimension file is decoded; the dimension type and the other
     * generator settings in the JSON are ignored, unlike in Minecraft.
     */
    private net.minecraft.world.level.biome.BiomeSource biomeSource(ResourceLocation id, net.minecraft.world.level.biome.BiomeSource fallback) {
        Path file = dimensionFiles.get(id);
        if (file == null) return fallback;
        try {
            Object generator = new com.google.gson.Gson().fromJson(Files.readString(file), Map.class).get("generator");
            Object source = generator instanceof Map<?, ?> map ? map.get("biome_source") : null;
            return source == null ? fallback : net.minecraft.world.level.biome.BiomeSource.f_47888_.decode(source);
        } catch (java.io.IOException failure) { throw new IllegalStateException("Cannot read " + file, failure); }
    }
    private void run() {
        try {
            while (running) { Runnable task = tasks.poll(50, TimeUnit.MILLISECONDS); if (task != null) task.run(); }
            synchronized (tasks) { closed = true; }
            for (Runnable task; (task = tasks.poll()) != null; ) task.run();
            m_195514_(false, true, true);
            for (ServerLevel level : levels.values()) MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
        } finally { ServerLifecycleHooks.setCurrentServer(null); stopped.complete(null); }
    }
    public CompletableFuture<Void> tick() {
        return m_18707_(() -> {
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
            for (ServerLevel level : List.copyOf(levels.values())) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, level));
                level.m_8793_(() -> true);
                MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level));
            }
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
            playerList.tick();
            tickCount++;
        });
    }
    public boolean m_130010_() { return running; }
    public CompletableFuture<Void> stopped() { return stopped; }
    public PlayerList m_6846_() { return playerList; }
    public CompletableFuture<Void> m_18707_(Runnable task) { return m_18691_(() -> { task.run(); return null; }); }
    public <V> CompletableFuture<V> m_18691_(Supplier<V> task) {
        // Minecraft runs a task submitted on its own thread directly and lets its exception
        // propagate, but here the exception comes back as a failed future.
        if (m_18695_()) {
            try {
                return CompletableFuture.completedFuture(task.get());
            } catch (RuntimeException failure) { return CompletableFuture.failedFuture(failure); }
        }
        CompletableFuture<V> result = new CompletableFuture<>();
        synchronized (tasks) {
            if (closed) return CompletableFuture.failedFuture(new IllegalStateException("Server stopped"));
            tasks.add(() -> {
                try {
                    result.complete(task.get());
                } catch (Throwable failure) { result.completeExceptionally(failure); }
            });
        }
        return result;
    }
    public boolean m_18695_() { return Thread.currentThread() == thread; }
    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }
    public Iterable<ServerLevel> m_129785_() { return List.copyOf(levels.values()); }
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }
    public Path m_129843_(LevelResource resource) { return worldDir.resolve(resource.m_78187_()); }
    public abstract boolean m_6982_();
    public boolean m_195514_(boolean suppressLog, boolean flush, boolean force) {
        playerList.m_11302_();
        for (ServerLevel level : levels.values()) {
            MinecraftForge.EVENT_BUS.post(new LevelEvent.Save(level));
            level.m_8643_(null, flush, false);
        }
        if (!suppressLog) LOGGER.info("Saved the game");
        return true;
    }
    /**
     * Minecraft joins the server thread whenever it is asked to wait, but here a call made on the
     * server thread returns without waiting.
     */
    public void m_7570_(boolean wait) { running = false; if (wait && !m_18695_()) stopped.join(); }
    public Commands m_129892_() { return commands; }
    public CommandSourceStack m_129893_() {
        ServerLevel overworld = m_129783_();
        return new CommandSourceStack(this, overworld == null ? Vec3.f_82478_ : Vec3.m_82528_(overworld.m_220360_()),
                overworld, 4, "Server", this, null, false);
    }
    /**
     * Besides being logged as in Minecraft, each message is also kept in the console list.
     */
    @Override public void m_213846_(Component message) { console.add(message.getString()); LOGGER.info(message.getString()); }
}
