package net.minecraft.server.level;

import java.nio.file.*;
import java.util.*;
import java.util.function.*;
import net.minecraft.core.*;
import net.minecraft.resources.*;
import net.minecraft.server.*;
import net.minecraft.sounds.*;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.player.*;
import net.minecraft.world.item.crafting.*;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.chunk.*;
import net.minecraft.world.level.levelgen.*;
import net.minecraft.world.level.storage.*;
import net.minecraft.world.phys.*;
import net.minecraftforge.common.*;
import net.minecraftforge.event.level.*;

/** Stand-in for Minecraft 1.20.1: a server dimension with scheduled ticks, block events, saved data and chunk saving. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final DimensionDataStorage dataStorage;
    private final long seed;
    private final Map<BlockPos, Scheduled> scheduledTicks = new LinkedHashMap<>();
    private final List<Runnable> blockEvents = new ArrayList<>();
    private final Set<Long> forcedChunks = new HashSet<>();
    private static final Map<MinecraftServer, RecipeManager> RECIPES = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());
    private record Scheduled(Block block, long due) {}
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path worldDir) {
        super(dimension, false, server.seed());
        this.server = server;
        this.seed = server.seed();
        this.saveFolder = dimension == f_46428_ ? worldDir
                : worldDir.resolve("dimensions").resolve(dimension.m_135782_().m_135827_()).resolve(dimension.m_135782_().m_135815_());
        this.dataStorage = new DimensionDataStorage(saveFolder.resolve("data"));
        this.recipeManager = RECIPES.computeIfAbsent(server, ignored -> new RecipeManager());
    }
    public MinecraftServer m_7654_() { return server; }
    public ServerChunkCache m_7726_() { return chunkSource; }
    public DimensionDataStorage m_8895_() { return dataStorage; }
    public long m_7328_() { return seed; }
    @Override protected void chunkLoaded(LevelChunk chunk, boolean generated) {
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, this, generated));
    }
    @Override public List<ServerPlayer> m_6907_() {
        return allEntities().stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
    }
    public void m_8834_(ServerPlayer player) { m_7967_(player); }
    public void m_8615_(long time) { dayTime = time; }
    /**
     * The spawn is worked out from the height at column 0,0, whereas Minecraft reads the spawn
     * stored in level data.
     */
    public BlockPos m_220360_() { return new BlockPos(0, m_6924_(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0); }
    /**
     * Always leaves air, whereas Minecraft leaves the position's fluid, such as water, in place.
     */
    public boolean m_7471_(BlockPos pos, boolean moving) { return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3); }
    public boolean m_8602_(int x, int z, boolean forced) {
        m_6325_(x, z);
        long key = ChunkPos.m_45589_(x, z);
        return forced ? forcedChunks.add(key) : forcedChunks.remove(key);
    }
    public void m_46717_(BlockPos pos, Block block) { m_46672_(pos, block); }
    public void m_7696_(BlockPos pos, Block block, int event, int data) {
        blockEvents.add(() -> {
            BlockState state = m_8055_(pos);
            if (state.m_60713_(block)) { block.m_8133_(state, this, pos, event, data); }
        });
    }
    /**
     * Ticks are keyed by position alone, so a tick for another block at a pending position is
     * dropped; Minecraft keys ticks by both position and block.
     */
    public void m_186460_(BlockPos pos, Block block, int delay) {
        scheduledTicks.putIfAbsent(pos.m_7949_(), new Scheduled(block, gameTime + delay));
    }
    /**
     * Every player in the level except the excluded one hears the sound, with no distance limit as
     * in Minecraft.
     */
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        PlayedSound played = new PlayedSound(except, x, y, z, sound, source, volume, pitch);
        soundListeners.forEach(listener -> listener.accept(played));
    }
    /**
     * There are no rays or blast resistance as in Minecraft: every non-air block with hardness 0
     * or more inside the sphere is replaced, and nearby entities are pushed but not damaged.
     */
    public void m_255391_(Entity source, double x, double y, double z, float power, boolean fire, ExplosionInteraction mode) {
        int r = (int) Math.ceil(power);
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos pos = new BlockPos((int) Math.floor(x) + dx, (int) Math.floor(y) + dy, (int) Math.floor(z) + dz);
                    BlockState state = m_8055_(pos);
                    if (mode != ExplosionInteraction.NONE && dx * dx + dy * dy + dz * dz <= power * power && !state.m_60795_()
                            && state.m_60734_().m_49957_().hardness >= 0) {
                        m_7731_(pos, (fire ? Blocks.f_50083_ : Blocks.f_50016_).m_49966_(), 3);
                    }
                }
            }
        }
        for (Entity entity : m_45933_(source, new AABB(x - 2 * power, y - 2 * power, z - 2 * power, x + 2 * power, y + 2 * power, z + 2 * power))) {
            double dx = entity.m_20185_() - x, dy = entity.m_20186_() - y, dz = entity.m_20189_() - z;
            double length = Math.max(0.1, Math.sqrt(dx * dx + dy * dy + dz * dz));
            entity.m_20334_(dx / length, dy / length, dz / length);
            entity.f_19864_ = true;
        }
    }
    public void m_8793_(BooleanSupplier hasTime) {
        gameTime++;
        dayTime++;
        List<Map.Entry<BlockPos, Scheduled>> due = new ArrayList<>();
        scheduledTicks.entrySet().removeIf(entry -> entry.getValue().due() <= gameTime && due.add(Map.entry(entry.getKey(), entry.getValue())));
        for (Map.Entry<BlockPos, Scheduled> entry : due) {
            BlockState state = m_8055_(entry.getKey());
            if (state.m_60713_(entry.getValue().block())) { state.m_222963_(this, entry.getKey(), f_46441_); }
        }
        tickBlockEntities();
        tickEntities();
        while (!blockEvents.isEmpty()) {
            List<Runnable> events = new ArrayList<>(blockEvents);
            blockEvents.clear();
            events.forEach(Runnable::run);
        }
    }
    public void m_8643_(Object progress, boolean flush, boolean skipSave) { if (!skipSave) { saveChunks(); dataStorage.m_78151_(); } }
}
