package net.minecraft.world.level;

import com.mojang.brigadier.exceptions.*;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.*;
import net.minecraft.core.*;
import net.minecraft.core.registries.*;
import net.minecraft.nbt.*;
import net.minecraft.resources.*;
import net.minecraft.sounds.*;
import net.minecraft.util.*;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.player.*;
import net.minecraft.world.item.crafting.*;
import net.minecraft.world.level.biome.*;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.entity.*;
import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.block.state.properties.*;
import net.minecraft.world.level.border.*;
import net.minecraft.world.level.chunk.*;
import net.minecraft.world.level.dimension.*;
import net.minecraft.world.level.levelgen.*;
import net.minecraft.world.phys.*;
import net.minecraft.world.phys.shapes.*;

/**
 * Stand-in for Minecraft 1.20.1: a dimension's blocks (in chunks), block entities with their tickers, entities and time.
 * Chunks appear on first access: read from the save folder if there, else generated (flat overworld, empty elsewhere).
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "the_end"));
    public final boolean f_46443_;
    public final RandomSource f_46441_;
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    protected long gameTime;
    protected long dayTime;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final Map<BlockPos, BlockEntityTicker<BlockEntity>> tickers = new LinkedHashMap<>();
    private final WorldBorder border = new WorldBorder();
    protected RecipeManager recipeManager = new RecipeManager();
    protected Path saveFolder;
    public BiomeSource biomeSource;
    public final Climate.Sampler climate;
    public final List<BiConsumer<BlockPos, BlockState>> blockListeners = new CopyOnWriteArrayList<>();
    public final List<Consumer<PlayedSound>> soundListeners = new CopyOnWriteArrayList<>();
    protected Level(ResourceKey<Level> dimension, boolean clientSide, long seed) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        this.f_46441_ = RandomSource.m_216335_(seed);
        this.dimensionType = dimension == f_46429_ ? DimensionType.NETHER : dimension == f_46430_ ? DimensionType.END : DimensionType.OVERWORLD;
        ResourceKey<Biome> biome = dimension == f_46429_ ? Biomes.f_48209_ : dimension == f_46430_ ? Biomes.f_48210_ : Biomes.f_48202_;
        this.biomeSource = new FixedBiomeSource(BuiltInRegistries.BIOMES.m_246971_(biome));
        this.climate = Climate.Sampler.of(seed);
    }
    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT }
    public record PlayedSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public ResourceKey<Level> m_46472_() { return dimension; }
    public DimensionType m_6042_() { return dimensionType; }
    public WorldBorder m_6857_() { return border; }
    public int m_141937_() { return dimensionType.minY(); }
    public int m_141928_() { return dimensionType.height(); }
    public int m_151558_() { return m_141937_() + m_141928_(); }
    public long m_46467_() { return gameTime; }
    public long m_46468_() { return dayTime; }
    /**
     * The biome cell comes from plain shifts, so x = 9 falls exactly in cell 2; Minecraft's biome
     * manager blends nearby cells with a seeded zoom.
     */
    @Override public Holder<Biome> m_204166_(BlockPos pos) {
        return m_46745_(pos).m_203495_(pos.m_123341_() >> 2, pos.m_123342_() >> 2, pos.m_123343_() >> 2);
    }
    @Override public int m_5736_() { return 63; }
    @Override public RegistryAccess m_9598_() { return RegistryAccess.BUILTIN; }
    public RecipeManager m_7465_() { return recipeManager; }
    public LevelChunk m_46745_(BlockPos pos) { return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }
    public synchronized LevelChunk m_6325_(int x, int z) {
        long key = ChunkPos.m_45589_(x, z);
        LevelChunk chunk = chunks.get(key);
        if (chunk == null) {
            chunk = new LevelChunk(this, new ChunkPos(x, z));
            chunks.put(key, chunk);
            boolean generated = !readChunk(chunk);
            if (generated) { chunk.m_183442_(biomeSource, climate); generate(chunk); }
            chunk.m_8092_(generated);
            chunkLoaded(chunk, generated);
        }
        return chunk;
    }
    public synchronized LevelChunk loadedChunk(int x, int z) { return chunks.get(ChunkPos.m_45589_(x, z)); }
    public synchronized List<LevelChunk> loadedChunks() { return List.copyOf(chunks.values()); }
    protected void chunkLoaded(LevelChunk chunk, boolean generated) {}
    protected void generate(LevelChunk chunk) {
        if (dimension != f_46428_) { return; }
        LevelChunkSection[] sections = chunk.m_7103_();
        for (int y = m_141937_(); y < 64; y++) {
            BlockState state = y == m_141937_() ? Blocks.f_50752_.m_49966_() : y < 60 ? Blocks.f_50069_.m_49966_()
                    : y < 63 ? Blocks.f_50493_.m_49966_() : Blocks.f_50440_.m_49966_();
            sections[(y >> 4) - (m_141937_() >> 4)].fillLayer(y & 15, state);
        }
    }
    /**
     * An x or z of -30000000 counts as outside here, though Minecraft's horizontal bound still
     * accepts it.
     */
    public boolean m_46739_(BlockPos pos) {
        return pos.m_123342_() >= m_141937_() && pos.m_123342_() < m_151558_()
                && Math.abs(pos.m_123341_()) < 30000000 && Math.abs(pos.m_123343_()) < 30000000;
    }
    public boolean m_46805_(BlockPos pos) { return loadedChunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4) != null; }
    public boolean m_46749_(BlockPos pos) { return m_46739_(pos) && m_46805_(pos); }
    @Override public BlockState m_8055_(BlockPos pos) {
        if (!m_46739_(pos)) { return Blocks.f_50016_.m_49966_(); }
        return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4).m_8055_(pos);
    }
    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }
    /**
     * Only bit 1 of flags is read. Minecraft's setBlock also uses bit 2 to sync clients and,
     * unless bit 16 is set, updates neighbour shapes, which never happens here.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (!m_46739_(pos)) { return false; }
        pos = pos.m_7949_();
        LevelChunk chunk = m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        BlockState old = chunk.m_6978_(pos, state, false);
        if (old == null || old == state) { return false; }
        BlockEntity entity = chunk.m_62954_().get(pos);
        if (entity != null && (old.m_60734_() != state.m_60734_() || !state.m_155947_())) {
            m_46747_(pos);
        } else if (entity != null) { entity.m_155250_(state); addTicker(entity); }
        if (state.m_155947_() && chunk.m_62954_().get(pos) == null) {
            BlockEntity created = ((EntityBlock) state.m_60734_()).m_142194_(pos, state);
            if (created != null) { m_151523_(created); }
        }
        for (BiConsumer<BlockPos, BlockState> listener : blockListeners) { listener.accept(pos, state); }
        if ((flags & 1) != 0) { m_46672_(pos, state.m_60734_()); }
        return true;
    }
    /**
     * Neighbours are told at once in Direction order (down, up, north, south, west, east);
     * Minecraft queues them in the order west, east, down, up, north, south.
     */
    public void m_46672_(BlockPos pos, Block from) {
        for (Direction side : Direction.values()) {
            BlockPos near = pos.m_121945_(side);
            BlockState state = m_8055_(near);
            state.m_60734_().m_6861_(state, this, near, from, pos, false);
        }
    }
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        for (BiConsumer<BlockPos, BlockState> listener : blockListeners) { listener.accept(pos, newState); }
    }
    /**
     * A missing entity gives null. Minecraft creates one for a block that has an entity, and it
     * returns null to off-thread server callers.
     */
    @Override public BlockEntity m_7702_(BlockPos pos) {
        if (!m_46739_(pos)) { return null; }
        BlockEntity entity = m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4).m_62954_().get(pos);
        return entity == null || entity.m_58901_() ? null : entity;
    }
    /**
     * There is no check here of build height or that the block has a block entity; Minecraft drops
     * the entity in either case.
     */
    public void m_151523_(BlockEntity entity) {
        BlockPos pos = entity.m_58899_();
        LevelChunk chunk = m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        BlockEntity old = chunk.m_62954_().put(pos, entity);
        if (old != null && old != entity) { old.m_7651_(); }
        entity.m_142339_(this);
        entity.m_6339_();
        addTicker(entity);
        chunk.m_8092_(true);
    }
    @SuppressWarnings({"unchecked", "rawtypes"}) private void addTicker(BlockEntity entity) {
        BlockState state = entity.m_58900_();
        BlockEntityTicker ticker = state.m_60734_() instanceof EntityBlock block ? block.m_142354_(this, state, entity.m_58903_()) : null;
        synchronized (tickers) {
            if (ticker == null) {
                tickers.remove(entity.m_58899_());
            } else { tickers.put(entity.m_58899_(), ticker); }
        }
    }
    public void m_46747_(BlockPos pos) {
        LevelChunk chunk = loadedChunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        BlockEntity entity = chunk == null ? null : chunk.m_62954_().remove(pos);
        synchronized (tickers) { tickers.remove(pos); }
        if (entity != null) { entity.m_7651_(); chunk.m_8092_(true); }
    }
    public void m_151543_(BlockPos pos) {
        LevelChunk chunk = loadedChunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        if (chunk != null) { chunk.m_8092_(true); }
    }
    protected void tickBlockEntities() {
        List<Map.Entry<BlockPos, BlockEntityTicker<BlockEntity>>> due;
        synchronized (tickers) { due = new ArrayList<>(tickers.entrySet()); }
        for (Map.Entry<BlockPos, BlockEntityTicker<BlockEntity>> entry : due) {
            BlockEntity entity = m_7702_(entry.getKey());
            if (entity != null) { entry.getValue().m_155252_(this, entry.getKey(), m_8055_(entry.getKey()), entity); }
        }
    }
    /**
     * The context is ignored and every entity blocks. Minecraft counts only unremoved entities
     * that block building, and it uses the context's collision shape.
     */
    public boolean m_45752_(BlockState state, BlockPos pos, CollisionContext context) {
        for (AABB box : state.m_60812_(this, pos).m_83299_()) {
            if (!m_45933_(null, box.m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_())).isEmpty()) { return false; }
        }
        return true;
    }
    /**
     * An entity whose UUID is already present replaces the old one, and true is still returned;
     * Minecraft rejects the duplicate and returns false.
     */
    public boolean m_7967_(Entity entity) {
        entity.m_284127_(this);
        synchronized (entities) { entities.put(entity.m_20148_(), entity); }
        return true;
    }
    public void removeEntity(Entity entity) { synchronized (entities) { entities.remove(entity.m_20148_(), entity); } }
    public List<Entity> allEntities() { synchronized (entities) { return List.copyOf(entities.values()); } }
    public Entity m_8791_(UUID id) { synchronized (entities) { return entities.get(id); } }
    public List<? extends Player> m_6907_() {
        return allEntities().stream().filter(Player.class::isInstance).map(Player.class::cast).toList();
    }
    public Player m_46003_(UUID id) { return m_8791_(id) instanceof Player player ? player : null; }
    public List<Entity> m_45933_(Entity except, AABB box) {
        return allEntities().stream().filter(e -> e != except && e.m_20191_().m_82381_(box)).toList();
    }
    protected void tickEntities() { for (Entity entity : allEntities()) { if (!entity.m_213877_()) { entity.m_8119_(); } } }
    public boolean m_276867_(BlockPos pos) {
        for (Direction side : Direction.values()) { if (m_277185_(pos.m_121945_(side), side) > 0) { return true; } }
        return false;
    }
    public int m_277185_(BlockPos pos, Direction side) {
        BlockState state = m_8055_(pos);
        int signal = state.m_60746_(this, pos, side);
        if (state.m_60804_(this, pos)) {
            for (Direction from : Direction.values()) {
                signal = Math.max(signal, m_8055_(pos.m_121945_(from)).m_60775_(this, pos.m_121945_(from), from));
            }
        }
        return signal;
    }
    /**
     * Every type but WORLD_SURFACE uses one rule here: a collision shape or a fluid. Minecraft
     * gives OCEAN_FLOOR and MOTION_BLOCKING_NO_LEAVES their own rules.
     */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        for (int y = m_151558_() - 1; y >= m_141937_(); y--) {
            BlockState state = m_8055_(new BlockPos(x, y, z));
            if (!state.m_60795_() && (type == Heightmap.Types.WORLD_SURFACE || !state.m_60812_(this, new BlockPos(x, y, z)).m_83281_()
                    || !state.m_60819_().m_76178_())) { return y + 1; }
        }
        return m_141937_();
    }
    public boolean m_45527_(BlockPos pos) {
        return pos.m_123342_() >= m_6924_(Heightmap.Types.MOTION_BLOCKING, pos.m_123341_(), pos.m_123343_());
    }
    /**
     * Light never spreads here. Only open sky (15, or 4 for day times strictly between 13000 and
     * 23000) and the block's own emission count; Minecraft reads propagated light.
     */
    public int m_46803_(BlockPos pos) {
        long time = dayTime % 24000;
        int sky = dimensionType.hasSkyLight() && m_45527_(pos) ? (time > 13000 && time < 23000 ? 4 : 15) : 0;
        return Math.max(sky, m_8055_(pos).m_60791_());
    }
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.m_45702_();
        Vec3 to = context.m_45693_();
        Vec3 delta = to.m_82546_(from);
        int steps = (int) Math.ceil(Math.sqrt(delta.m_82556_()) * 4) + 1;
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 at = from.m_82549_(delta.m_82490_((double) i / steps));
            BlockPos pos = BlockPos.m_274446_(at);
            // The ray is sampled about every quarter block, and only single-axis neighbour cells
            // are added between samples. A jump from cell (0,0,0) to (1,1,1) tests (1,0,0),
            // (0,1,0), (0,0,1) and (1,1,1) but never (1,1,0); Minecraft walks every cell the ray
            // crosses.
            for (BlockPos check : last == null ? List.of(pos) : between(last, pos)) {
                BlockHitResult hit = clipBlock(context, check, from, to);
                if (hit != null) { return hit; }
            }
            last = pos;
        }
        Direction side = Direction.m_122372_((float) -delta.f_82479_, (float) -delta.f_82480_, (float) -delta.f_82481_);
        return BlockHitResult.m_82426_(to, side, BlockPos.m_274446_(to));
    }
    private static List<BlockPos> between(BlockPos a, BlockPos b) {
        if (a.equals(b)) { return List.of(); }
        List<BlockPos> out = new ArrayList<>();
        out.add(new BlockPos(b.m_123341_(), a.m_123342_(), a.m_123343_()));
        out.add(new BlockPos(a.m_123341_(), b.m_123342_(), a.m_123343_()));
        out.add(new BlockPos(a.m_123341_(), a.m_123342_(), b.m_123343_()));
        out.add(b);
        return out;
    }
    private BlockHitResult clipBlock(ClipContext context, BlockPos pos, Vec3 from, Vec3 to) {
        BlockState state = m_8055_(pos);
        List<AABB> boxes = new ArrayList<>((context.block() == ClipContext.Block.OUTLINE ? state.m_60808_(this, pos) : state.m_60812_(this, pos)).m_83299_());
        // Any fluid counts as a full cube. Minecraft uses the fluid's own shape and, for
        // SOURCE_ONLY, picks only source fluids.
        if (context.hitsFluids() && !state.m_60819_().m_76178_()) { boxes.add(new AABB(0, 0, 0, 1, 1, 1)); }
        BlockHitResult best = null;
        double bestDistance = Double.MAX_VALUE;
        for (AABB box : boxes) {
            AABB world = box.m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            Vec3 hit = world.m_82371_(from, to).orElse(null);
            if (hit != null && hit.m_82557_(from) < bestDistance) {
                bestDistance = hit.m_82557_(from);
                best = new BlockHitResult(hit, face(world, hit), pos, false);
            }
        }
        return best;
    }
    private static Direction face(AABB box, Vec3 p) {
        double[] gaps = {p.f_82480_ - box.f_82289_, box.f_82292_ - p.f_82480_, p.f_82481_ - box.f_82290_, box.f_82293_ - p.f_82481_,
            p.f_82479_ - box.f_82288_, box.f_82291_ - p.f_82479_};
        int best = 0;
        for (int i = 1; i < 6; i++) { if (Math.abs(gaps[i]) < Math.abs(gaps[best])) { best = i; } }
        return Direction.values()[best];
    }
    /**
     * Listeners hear the sound on either side; in Minecraft this call does nothing on a server
     * level.
     */
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        PlayedSound played = new PlayedSound(null, x, y, z, sound, source, volume, pitch);
        soundListeners.forEach(listener -> listener.accept(played));
    }
    private Path chunkFile(LevelChunk chunk) {
        return saveFolder.resolve("chunks").resolve(chunk.m_7697_().f_45578_ + "." + chunk.m_7697_().f_45579_ + ".snbt");
    }
    protected void saveChunks() {
        if (saveFolder == null) { return; }
        for (LevelChunk chunk : loadedChunks()) {
            if (!chunk.m_6344_()) { continue; }
            CompoundTag root = new CompoundTag();
            ListTag sections = new ListTag();
            LevelChunkSection[] all = chunk.m_7103_();
            for (int index = 0; index < all.length; index++) {
                List<String> palette = new ArrayList<>();
                int[] data = new int[4096];
                for (int i = 0; i < 4096; i++) {
                    String state = all[index].m_62982_(i & 15, i >> 8, (i >> 4) & 15).toString();
                    int at = palette.indexOf(state);
                    data[i] = at >= 0 ? at : palette.size();
                    if (at < 0) { palette.add(state); }
                }
                CompoundTag section = new CompoundTag();
                section.m_128405_("index", index);
                ListTag names = new ListTag();
                palette.forEach(name -> names.add(StringTag.m_129297_(name)));
                section.m_128365_("palette", names);
                section.m_128365_("data", new IntArrayTag(data));
                sections.add(section);
            }
            root.m_128365_("sections", sections);
            ListTag biomes = new ListTag();
            for (int y = m_141937_() >> 2; y < m_151558_() >> 2; y++) {
                for (int i = 0; i < 16; i++) {
                    Holder<Biome> biome = chunk.m_203495_(i & 3, y, i >> 2);
                    biomes.add(StringTag.m_129297_(biome.m_203543_().map(key -> key.m_135782_().toString()).orElse("minecraft:plains")));
                }
            }
            root.m_128365_("biomes", biomes);
            ListTag entities = new ListTag();
            for (BlockEntity entity : List.copyOf(chunk.m_62954_().values())) { entities.add(entity.m_187480_()); }
            root.m_128365_("block_entities", entities);
            try {
                Files.createDirectories(chunkFile(chunk).getParent());
                Files.writeString(chunkFile(chunk), root.toString());
            } catch (IOException failure) { throw new UncheckedIOException(failure); }
            chunk.m_8092_(false);
        }
    }
    private boolean readChunk(LevelChunk chunk) {
        if (saveFolder == null || !Files.isRegularFile(chunkFile(chunk))) { return false; }
        CompoundTag root;
        try {
            root = TagParser.m_129359_(Files.readString(chunkFile(chunk)));
        } catch (IOException | CommandSyntaxException failure) {
            throw new IllegalStateException("Cannot read chunk " + chunkFile(chunk), failure);
        }
        ListTag sections = root.m_128437_("sections", 10);
        for (int s = 0; s < sections.size(); s++) {
            CompoundTag section = sections.m_128728_(s);
            ListTag names = section.m_128437_("palette", 8);
            BlockState[] palette = new BlockState[names.size()];
            for (int i = 0; i < palette.length; i++) { palette[i] = parseState(names.m_128778_(i)); }
            int[] data = section.m_128465_("data");
            LevelChunkSection target = chunk.m_7103_()[section.m_128451_("index")];
            for (int i = 0; i < data.length; i++) { target.m_62986_(i & 15, i >> 8, (i >> 4) & 15, palette[data[i]]); }
        }
        ListTag biomes = root.m_128437_("biomes", 8);
        int minQuart = m_141937_() >> 2;
        chunk.m_183442_(biomes.isEmpty() ? biomeSource : (x, y, z, sampler) -> BuiltInRegistries.BIOMES.m_246971_(ResourceKey.m_135785_(
                Registries.f_256952_, new ResourceLocation(biomes.m_128778_((y - minQuart) * 16 + (z & 3) * 4 + (x & 3))))), climate);
        ListTag entities = root.m_128437_("block_entities", 10);
        for (int i = 0; i < entities.size(); i++) {
            CompoundTag tag = entities.m_128728_(i);
            BlockPos pos = new BlockPos(tag.m_128451_("x"), tag.m_128451_("y"), tag.m_128451_("z"));
            BlockEntity entity = BlockEntity.m_155241_(pos, chunk.m_8055_(pos), tag);
            if (entity != null) { chunk.m_62954_().put(pos, entity); entity.m_142339_(this); addTicker(entity); }
        }
        return true;
    }
    public static BlockState parseState(String text) {
        int open = text.indexOf('[');
        ResourceLocation id = ResourceLocation.m_135820_(open < 0 ? text : text.substring(0, open));
        Block block = id == null ? Blocks.f_50016_ : BuiltInRegistries.f_256975_.m_7745_(id);
        BlockState state = block.m_49966_();
        if (open >= 0) {
            for (String pair : text.substring(open + 1, text.length() - 1).split(",")) {
                String[] kv = pair.split("=", 2);
                for (Property<?> property : block.m_49965_().m_61092_()) {
                    if (property.m_61708_().equals(kv[0])) { state = with(state, property, kv[1]); }
                }
            }
        }
        return state;
    }
    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        return property.m_6215_(value).map(v -> state.m_61124_(property, v)).orElse(state);
    }
}
