package net.minecraft.entity;

import java.util.*;
import net.minecraft.entity.item.*;
import net.minecraft.nbt.*;
import net.minecraft.util.*;
import net.minecraft.world.*;

/** Stand-in for Minecraft 1.7.10: a positioned, moving thing in a world. */
public class Entity {
    private static int nextEntityID;

    private int entityId = nextEntityID++;
    public int field_70173_aa;
    public double field_70159_w, field_70181_x, field_70179_y;
    public float field_70143_R;
    public boolean field_70122_E;
    protected boolean field_70171_ac;
    private UUID field_96093_i = UUID.randomUUID();
    public float field_70129_M;
    public World field_70170_p;
    public int field_71093_bK;
    public double field_70165_t, field_70163_u, field_70161_v;
    public double field_70169_q, field_70167_r, field_70166_s;
    public double field_70142_S, field_70137_T, field_70136_U;
    public float field_70177_z, field_70125_A, field_70126_B, field_70127_C;
    private final AxisAlignedBB field_70121_D = AxisAlignedBB.func_72330_a(0, 0, 0, 0, 0, 0);
    public float field_70130_N = 0.6F, field_70131_O = 1.8F;
    protected Random field_70146_Z = new Random();
    public ArrayList<EntityItem> capturedDrops = new ArrayList<>();
    protected DataWatcher field_70180_af;
    public boolean field_70128_L;
    public int field_71088_bW;
    protected int fire;
    private NBTTagCompound customEntityData;

    public Entity(World world) {
        field_70170_p = world;
        if (world != null && world.field_73011_w != null) field_71093_bK = world.field_73011_w.field_76574_g;
        field_70180_af = new DataWatcher(this);
        // Only index 0 is registered, while vanilla also registers index 1 for air, so a subclass
        // reusing 1 works here but throws in vanilla.
        field_70180_af.func_75682_a(0, (byte) 0);
        func_70088_a();
    }

    protected void func_70088_a() { }

    public int func_145782_y() { return entityId; }
    public void func_145769_d(int id) { entityId = id; }
    /**
     * Gives the simple class name, while vanilla translates the EntityList name.
     */
    public String func_70005_c_() { return getClass().getSimpleName(); }
    public DataWatcher func_70096_w() { return field_70180_af; }
    public NBTTagCompound getEntityData() {
        if (customEntityData == null) customEntityData = new NBTTagCompound();
        return customEntityData;
    }
    public UUID func_110124_au() { return field_96093_i; }
    public AxisAlignedBB getBoundingBox() { return field_70121_D; }
    public boolean func_70027_ad() { return fire > 0; }
    public void setFire(int seconds) { fire = Math.max(fire, seconds * 20); }
    public boolean isSneaking() { return (field_70180_af.func_75683_a(0) & 2) != 0; }

    public void func_70095_a(boolean sneaking) {
        byte flags = field_70180_af.func_75683_a(0);
        field_70180_af.func_75692_b(0, (byte) (sneaking ? flags | 2 : flags & ~2));
    }

    public double func_70092_e(double x, double y, double z) {
        double dx = field_70165_t - x, dy = field_70163_u - y, dz = field_70161_v - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public void func_70107_b(double x, double y, double z) {
        field_70165_t = x; field_70163_u = y; field_70161_v = z;
        double w = field_70130_N / 2;
        field_70121_D.setBounds(x - w, y - field_70129_M, z - w, x + w, y - field_70129_M + field_70131_O, z + w);
    }

    public void setLocationAndAngles(double x, double y, double z, float yaw, float pitch) {
        field_70169_q = field_70142_S = x; field_70167_r = field_70137_T = y; field_70166_s = field_70136_U = z;
        field_70177_z = field_70126_B = yaw; field_70125_A = field_70127_C = pitch;
        func_70107_b(x, y, z);
    }

    public void setDead() { field_70128_L = true; }

    /**
     * Empty here, while vanilla declares both NBT methods abstract.
     */
    public void func_70037_a(NBTTagCompound tag) { }
    public void func_70014_b(NBTTagCompound tag) { }


}
