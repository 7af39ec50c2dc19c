/*
 * Blocks, metadata and tiles live in hash maps keyed by packed coordinates instead of chunks, and
 * light is fixed.
 */
package net.minecraft.world;

import java.util.*;
import net.minecraft.block.*;
import net.minecraft.command.*;
import net.minecraft.entity.*;
import net.minecraft.entity.player.*;
import net.minecraft.init.*;
import net.minecraft.item.*;
import net.minecraft.nbt.*;
import net.minecraft.scoreboard.*;
import net.minecraft.tileentity.*;
import net.minecraft.util.*;
import net.minecraft.world.biome.*;
import net.minecraft.world.chunk.*;
import net.minecraft.world.storage.*;
import net.minecraftforge.common.util.*;

/** Stand-in for Minecraft 1.7.10 (with Forge's hooks): a world. */
public class World implements IBlockAccess {
    public boolean field_72995_K;
    public WorldProvider field_73011_w;
    public Random field_73012_v = new Random();
    protected ArrayList<Object> field_73021_x = new ArrayList<>();
    public List<EntityPlayer> field_73010_i = new ArrayList<>();
    protected WorldInfo field_72986_A;
    protected Scoreboard field_96442_D = new Scoreboard();
    public MapStorage field_72988_C;
    public MapStorage perWorldStorage;
    protected final ISaveHandler field_73019_z;
    public List<Entity> loadedEntityList = new ArrayList<>();
    private Map<Long, Block> blocks;
    private Map<Long, Integer> metas;
    private Map<Long, TileEntity> tiles;
    private List<long[]> scheduled;
    private Map<Long, byte[]> biomeArrays;

    public World(WorldProvider provider, boolean remote) {
        field_73011_w = provider;
        field_72995_K = remote;
        field_73019_z = null;
        NBTTagCompound info = new NBTTagCompound();
        info.func_74772_a("RandomSeed", field_73012_v.nextLong());
        field_72986_A = new WorldInfo(info);
        field_72988_C = new MapStorage(null);
        perWorldStorage = field_72988_C;
        if (provider != null) provider.func_76558_a(this);
    }

    /**
     * Keeps 26 bits of x and z, so coordinates 2^26 apart share a slot; the game refuses x or z
     * beyond 30,000,000 instead.
     */
    private static long key(int x, int y, int z) { return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | (y & 0xFFF); }

    private Map<Long, Block> blockMap() {
        if (blocks == null) { blocks = new HashMap<>(); metas = new HashMap<>(); tiles = new HashMap<>(); scheduled = new ArrayList<>(); }
        return blocks;
    }

    public long func_82737_E() { return field_72986_A.getWorldTotalTime(); }
    public long func_72820_D() { return field_72986_A.getWorldTime(); }
    public void func_72877_b(long time) { field_72986_A.setWorldTime(time); }
    public long getSeed() { return field_72986_A.getSeed(); }
    public ISaveHandler getSaveHandler() { return field_73019_z; }

    @Override
    public Block func_147439_a(int x, int y, int z) { return blockMap().getOrDefault(key(x, y, z), Blocks.air); }

    @Override
    public int func_72805_g(int x, int y, int z) { blockMap(); return metas.getOrDefault(key(x, y, z), 0); }


    /**
     * Returns true and calls breakBlock even when block and meta are unchanged, where the game
     * returns false; flag 2 (client sync) is ignored.
     */
    public boolean func_147465_d(int x, int y, int z, Block block, int meta, int flags) {
        if (y < 0 || y >= 256) return false;
        Block old = func_147439_a(x, y, z);
        int oldMeta = func_72805_g(x, y, z);
        old.breakBlock(this, x, y, z, old, oldMeta);
        long k = key(x, y, z);
        if (block == Blocks.air) { blockMap().remove(k); metas.remove(k); } else { blockMap().put(k, block); metas.put(k, meta); }
        if (block.hasTileEntity(meta)) {
            TileEntity tile = block.createTileEntity(this, meta);
            if (tile != null) func_147455_a(x, y, z, tile);
        }
        block.onBlockAdded(this, x, y, z);
        if ((flags & 1) != 0) func_147459_d(x, y, z, block);
        return true;
    }

    public boolean func_72921_c(int x, int y, int z, int meta, int flags) {
        if (func_147437_c(x, y, z)) return false;
        blockMap();
        metas.put(key(x, y, z), meta);
        TileEntity tile = func_147438_o(x, y, z);
        if (tile != null) tile.updateContainingBlockInfo();
        if ((flags & 1) != 0) func_147459_d(x, y, z, func_147439_a(x, y, z));
        return true;
    }

    @Override
    public TileEntity func_147438_o(int x, int y, int z) { blockMap(); return tiles.get(key(x, y, z)); }

    public void func_147455_a(int x, int y, int z, TileEntity tile) {
        blockMap();
        tile.func_145834_a(this);
        tile.field_145851_c = x; tile.field_145848_d = y; tile.field_145849_e = z;
        tile.func_145829_t();
        TileEntity old = tiles.put(key(x, y, z), tile);
        if (old != null && old != tile) old.func_145843_s();
    }

    public void func_147475_p(int x, int y, int z) {
        blockMap();
        TileEntity tile = tiles.remove(key(x, y, z));
        if (tile != null) tile.func_145843_s();
    }

    /**
     * Empty here; the game marks the chunk modified or has its listeners resend or re-render the
     * block.
     */
    public void func_147476_b(int x, int y, int z, TileEntity tile) { }
    public void func_147471_g(int x, int y, int z) { }
    public void func_147479_m(int x, int y, int z) { }
    public boolean func_147437_c(int x, int y, int z) { return func_147439_a(x, y, z) == Blocks.air; }
    @Override public boolean func_72806_s(int x, int y, int z) { return func_147437_c(x, y, z); }
    public boolean func_147468_f(int x, int y, int z) { return func_147465_d(x, y, z, Blocks.air, 0, 3); }

    /**
     * ignoreBox, entity and stack are ignored, so entities in the way never prevent placement as
     * they do in the game.
     */
    public boolean func_147472_a(Block block, int x, int y, int z, boolean ignoreBox, int side, Entity entity, ItemStack stack) {
        Block here = func_147439_a(x, y, z);
        return here.isReplaceable(this, x, y, z) && block.func_149707_d(this, x, y, z, side);
    }

    @Override
    public boolean isSideSolid(int x, int y, int z, ForgeDirection side, boolean fallback) {
        if (y < 0 || y >= 256) return fallback;
        return func_147439_a(x, y, z).isSideSolid(this, x, y, z, side);
    }

    public synchronized byte[] chunkBiomes(int chunkX, int chunkZ) {
        if (biomeArrays == null) biomeArrays = new HashMap<>();
        return biomeArrays.computeIfAbsent(((long) chunkX << 32) ^ (chunkZ & 0xFFFFFFFFL), k -> {
            byte[] ids = new byte[256];
            Arrays.fill(ids, (byte) -1);
            return ids;
        });
    }

    @Override
    public BiomeGenBase func_72807_a(int x, int z) {
        int id = chunkBiomes(x >> 4, z >> 4)[(z & 15) << 4 | (x & 15)] & 255;
        if (id != 255 && BiomeGenBase.func_150568_d(id) != null) return BiomeGenBase.func_150568_d(id);
        return field_73011_w == null ? BiomeGenBase.plains : field_73011_w.getBiomeGenForCoords(x, z);
    }
    /**
     * Always 0xF000F0, sky light 15 shifted by 20 and block light 15 shifted by 4, where the game
     * reads stored light.
     */
    @Override public int func_72802_i(int x, int y, int z, int minLight) { return 0xF000F0; }
    @Override public int func_72800_K() { return 256; }
    public boolean func_72806_N() { return false; }

    @Override
    public int func_72879_k(int x, int y, int z, int side) { return func_147439_a(x, y, z).func_149748_c(this, x, y, z, side); }
    public int func_72849_a(int x, int y, int z, boolean checkNeighbours) { return 15; }

    /**
     * Sees only adjacent weak power; the game also counts strong power conducted through a solid
     * neighbour.
     */
    public boolean func_72864_z(int x, int y, int z) {
        for (ForgeDirection d : ForgeDirection.VALID_DIRECTIONS) {
            int nx = x + d.offsetX, ny = y + d.offsetY, nz = z + d.offsetZ;
            if (func_147439_a(nx, ny, nz).func_149709_b(this, nx, ny, nz, d.ordinal()) > 0) return true;
        }
        return false;
    }

    /**
     * Checks y only; the game also needs the chunk loaded, and func_72904_c here reports every
     * region loaded.
     */
    public boolean func_72899_e(int x, int y, int z) { return y >= 0 && y < 256; }
    public boolean func_72904_c(int x0, int y0, int z0, int x1, int y1, int z1) { return true; }

    public void func_147452_c(int x, int y, int z, Block block, int event, int data) {
        if (func_147439_a(x, y, z) == block) block.func_149696_a(this, x, y, z, event, data);
    }

    public void func_147464_a(int x, int y, int z, Block block, int delay) {
        blockMap();
        scheduled.add(new long[] { x, y, z, func_82737_E() + delay, Block.getIdFromBlock(block) });
    }

    public void tick() {
        blockMap();
        field_72986_A.incrementTotalWorldTime(func_82737_E() + 1);
        field_72986_A.setWorldTime(func_72820_D() + 1);
        for (long[] due : new ArrayList<>(scheduled)) {
            if (due[3] > func_82737_E()) continue;
            scheduled.remove(due);
            Block block = func_147439_a((int) due[0], (int) due[1], (int) due[2]);
            if (Block.getIdFromBlock(block) == due[4]) block.func_149674_a(this, (int) due[0], (int) due[1], (int) due[2], field_73012_v);
        }
        for (TileEntity tile : new ArrayList<>(tiles.values())) if (!tile.func_145837_r() && tile.canUpdate()) tile.func_145845_h();
    }

    public void func_147453_f(int x, int y, int z, Block block) { func_147459_d(x, y, z, block); }

    public void func_147459_d(int x, int y, int z, Block block) {
        for (ForgeDirection d : ForgeDirection.VALID_DIRECTIONS) func_147444_c(x + d.offsetX, y + d.offsetY, z + d.offsetZ, block);
    }

    public void func_147444_c(int x, int y, int z, Block neighbour) {
        if (!field_72995_K) func_147439_a(x, y, z).func_149695_a(this, x, y, z, neighbour);
    }

    public boolean func_147463_c(EnumSkyBlock kind, int x, int y, int z) { return true; }
    public void func_72908_a(double x, double y, double z, String sound, float volume, float pitch) { }
    public void func_72980_b(double x, double y, double z, String sound, float volume, float pitch, boolean delayed) { }
    public void func_72956_a(Entity entity, String sound, float volume, float pitch) {
        func_72908_a(entity.field_70165_t, entity.field_70163_u - entity.field_70129_M, entity.field_70161_v, sound, volume, pitch);
    }
    public void func_85173_a(EntityPlayer except, String sound, float volume, float pitch) {
        func_72908_a(except.field_70165_t, except.field_70163_u - except.field_70129_M, except.field_70161_v, sound, volume, pitch);
    }

    @SuppressWarnings("rawtypes")
    public List func_72872_a(Class type, AxisAlignedBB box) { return func_82733_a(type, box, null); }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public List func_82733_a(Class type, AxisAlignedBB box, IEntitySelector selector) {
        List found = new ArrayList();
        for (Entity e : loadedEntityList)
            if (type.isInstance(e) && !e.field_70128_L && e.getBoundingBox().intersectsWith(box) && (selector == null || selector.func_82704_a(e))) found.add(e);
        return found;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public List func_72839_b(Entity except, AxisAlignedBB box) {
        List found = func_72872_a(Entity.class, box);
        found.remove(except);
        return found;
    }

    public int func_72957_l(int x, int y, int z) { return 15; }

    public int func_72976_f(int x, int z) { for (int y = 255; y > 0; y--) if (!func_147437_c(x, y - 1, z)) return y; return 0; }

    public boolean func_72937_j(int x, int y, int z) { return y >= func_72976_f(x, z); }

    public EntityPlayer func_72977_a(double x, double y, double z, double range) {
        EntityPlayer best = null;
        double bestDistance = range < 0 ? Double.MAX_VALUE : range * range;
        for (EntityPlayer p : field_73010_i) { double d = p.func_70092_e(x, y, z); if (d < bestDistance) { bestDistance = d; best = p; } }
        return best;
    }

    public EntityPlayer func_72890_a(Entity entity, double range) {
        return func_72977_a(entity.field_70165_t, entity.field_70163_u, entity.field_70161_v, range);
    }

    /**
     * Only builds the Explosion; the game then runs doExplosionA and doExplosionB(true), so
     * nothing breaks here.
     */
    public Explosion func_72885_a(Entity exploder, double x, double y, double z, float size, boolean flaming, boolean smoking) {
        Explosion explosion = new Explosion(this, exploder, x, y, z, size);
        explosion.field_77286_a = flaming;
        explosion.field_82755_b = smoking;
        return explosion;
    }

    public void func_72960_a(Entity entity, byte state) { }

    /**
     * Always true, with no chunk check or Forge join event, and a repeat call adds the entity to
     * loadedEntityList twice.
     */
    public boolean func_72838_d(Entity entity) {
        entity.field_70170_p = this;
        loadedEntityList.add(entity);
        if (entity instanceof EntityPlayer player && !field_73010_i.contains(player)) field_73010_i.add(player);
        return true;
    }

    public Entity func_73045_a(int id) {
        for (Entity e : loadedEntityList) if (e.func_145782_y() == id) return e;
        for (EntityPlayer p : field_73010_i) if (p.func_145782_y() == id) return p;
        return null;
    }

    public EntityPlayer func_72924_a(String name) {
        for (EntityPlayer p : field_73010_i) if (p.func_70005_c_().equals(name)) return p;
        return null;
    }

    /**
     * A new Chunk on each call, not the loaded one the game returns.
     */
    public Chunk func_72964_e(int x, int z) { return new Chunk(this, x, z); }

    /**
     * ignoreNoBox and returnLast are ignored, and hits use each block's min/max fields instead of
     * its collisionRayTrace.
     */
    public MovingObjectPosition func_147447_a(Vec3 a, Vec3 b, boolean liquids, boolean ignoreNoBox, boolean returnLast) {
        double dx = b.field_72450_a - a.field_72450_a, dy = b.field_72448_b - a.field_72448_b, dz = b.field_72449_c - a.field_72449_c;
        int x = (int) Math.floor(a.field_72450_a), y = (int) Math.floor(a.field_72448_b), z = (int) Math.floor(a.field_72449_c);
        int ex = (int) Math.floor(b.field_72450_a), ey = (int) Math.floor(b.field_72448_b), ez = (int) Math.floor(b.field_72449_c);
        for (int steps = 0; steps <= 200; steps++) {
            Block block = func_147439_a(x, y, z);
            if (block != Blocks.air && (liquids || !block.blockMaterial.liquid)) {
                MovingObjectPosition hit = hitBox(a, dx, dy, dz, x, y, z, block);
                if (hit != null) return hit;
            }
            if (x == ex && y == ey && z == ez) return null;
            double tx = cross(a.field_72450_a, dx, x), ty = cross(a.field_72448_b, dy, y), tz = cross(a.field_72449_c, dz, z);
            if (tx <= ty && tx <= tz) x += dx > 0 ? 1 : -1;
            else if (ty <= tz) y += dy > 0 ? 1 : -1;
            else z += dz > 0 ? 1 : -1;
        }
        return null;
    }

    private static double cross(double start, double d, int cell) {
        if (d == 0) return Double.MAX_VALUE;
        return ((d > 0 ? cell + 1 : cell) - start) / d;
    }

    private MovingObjectPosition hitBox(Vec3 a, double dx, double dy, double dz, int x, int y, int z, Block block) {
        double[] lo = { x + block.minX, y + block.minY, z + block.minZ }, hi = { x + block.maxX, y + block.maxY, z + block.maxZ };
        double[] o = { a.field_72450_a, a.field_72448_b, a.field_72449_c }, d = { dx, dy, dz };
        double enter = 0, leave = 1;
        int side = -1;
        for (int axis = 0; axis < 3; axis++) {
            if (d[axis] == 0) { if (o[axis] < lo[axis] || o[axis] > hi[axis]) return null; continue; }
            double t0 = (lo[axis] - o[axis]) / d[axis], t1 = (hi[axis] - o[axis]) / d[axis];
            boolean flip = t0 > t1;
            if (flip) { double t = t0; t0 = t1; t1 = t; }
            if (t0 > enter) { enter = t0; side = axis * 2 + (flip ? 1 : 0); }
            leave = Math.min(leave, t1);
            if (enter > leave) return null;
        }
        int[] sides = { 4, 5, 0, 1, 2, 3 };
        Vec3 point = Vec3.func_72443_a(o[0] + dx * enter, o[1] + dy * enter, o[2] + dz * enter);
        return new MovingObjectPosition(x, y, z, side < 0 ? 1 : sides[side], point);
    }
}
