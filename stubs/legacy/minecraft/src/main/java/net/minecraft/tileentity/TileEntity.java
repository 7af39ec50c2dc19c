package net.minecraft.tileentity;

import java.util.*;
import net.minecraft.block.*;
import net.minecraft.nbt.*;
import net.minecraft.world.*;

/** Stand-in for Minecraft 1.7.10: per-position block data that may tick and saves to NBT. */
public class TileEntity {
    private static Map<String, Class<?>> field_145855_i = new HashMap<>();
    private static final Map<Class<?>, String> classToNameMap = new HashMap<>();

    protected World worldObj;
    public int field_145851_c, field_145848_d, field_145849_e;
    public int field_145847_g = -1;
    public Block field_145854_h;
    protected boolean tileEntityInvalid;

    public static void addMapping(Class<?> type, String id) {
        if (field_145855_i.containsKey(id)) throw new IllegalArgumentException("Duplicate id: " + id);
        field_145855_i.put(id, type);
        classToNameMap.put(type, id);
    }

    public World func_145831_w() { return worldObj; }
    public void func_145834_a(World world) { worldObj = world; }

    public void func_145839_a(NBTTagCompound tag) {
        field_145851_c = tag.getInteger("x");
        field_145848_d = tag.getInteger("y");
        field_145849_e = tag.getInteger("z");
    }

    public void func_145841_b(NBTTagCompound tag) {
        String id = classToNameMap.get(getClass());
        if (id == null) throw new RuntimeException(getClass() + " is missing a mapping! This is a bug!");
        tag.func_74778_a("id", id);
        tag.func_74768_a("x", field_145851_c);
        tag.func_74768_a("y", field_145848_d);
        tag.func_74768_a("z", field_145849_e);
    }

    public void func_145845_h() { }
    public boolean canUpdate() { return true; }

    /**
     * Skips the game's comparator update through func_147453_f, and the chunk-modified call it
     * makes is empty in World here.
     */
    public void func_70296_d() {
        if (worldObj != null) {
            field_145847_g = worldObj.func_72805_g(field_145851_c, field_145848_d, field_145849_e);
            worldObj.func_147476_b(field_145851_c, field_145848_d, field_145849_e, this);
        }
    }

    public boolean func_145837_r() { return tileEntityInvalid; }
    public void func_145843_s() { tileEntityInvalid = true; }
    public void func_145829_t() { tileEntityInvalid = false; }
    public void updateContainingBlockInfo() { field_145854_h = null; field_145847_g = -1; }

}
