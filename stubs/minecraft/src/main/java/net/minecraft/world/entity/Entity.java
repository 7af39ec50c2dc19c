package net.minecraft.world.entity;

import java.util.*;
import java.util.concurrent.atomic.*;
import net.minecraft.core.*;
import net.minecraft.nbt.*;
import net.minecraft.network.chat.*;
import net.minecraft.world.level.*;
import net.minecraft.world.phys.*;

/** Stand-in for Minecraft 1.20.1: an entity with id, position, motion, rotation and Forge persistent data. */
public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final EntityType<?> type;
    private final int id = NEXT_ID.incrementAndGet();
    protected UUID f_19820_ = UUID.randomUUID();
    protected Level f_19853_;
    private double x;
    private double y;
    private double z;
    private Vec3 motion = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    public float f_19789_;
    public boolean f_19864_;
    public int f_19797_;
    protected boolean f_19861_;
    private boolean removed;
    private boolean shiftKeyDown;
    private int fireTicks;
    private CompoundTag persistentData;
    protected Entity(EntityType<?> type, Level level) { this.type = type; this.f_19853_ = level; }
    public EntityType<?> m_6095_() { return type; }
    public int m_19879_() { return id; }
    public UUID m_20148_() { return f_19820_; }
    public void m_20084_(UUID uuid) { f_19820_ = uuid; }
    public Component m_7755_() { return type.m_20676_(); }
    public Level m_9236_() { return f_19853_; }
    public void m_284127_(Level level) { f_19853_ = level; }
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public BlockPos m_20183_() { return BlockPos.m_274446_(m_20182_()); }
    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void m_6021_(double x, double y, double z) { m_6034_(x, y, z); }
    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public Vec3 m_20184_() { return motion; }
    public void m_20256_(Vec3 motion) { this.motion = motion; }
    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yaw) { yRot = yaw; }
    public void m_146926_(float pitch) { xRot = pitch; }
    public float m_20205_() { return type.m_20678_(); }
    public float m_20206_() { return type.m_20679_(); }
    public AABB m_20191_() { double half = m_20205_() / 2.0; return new AABB(x - half, y, z - half, x + half, y + m_20206_(), z + half); }
    public boolean m_6144_() { return shiftKeyDown; }
    public void m_20260_(boolean sneaking) { shiftKeyDown = sneaking; }
    public boolean m_20096_() { return f_19861_; }
    public boolean m_20069_() {
        // Checks only for a still-water block at the feet, while real entities use a per-tick flag
        // set by any water touching their box, flowing water included.
        return f_19853_ != null && f_19853_.m_8055_(m_20183_()).m_60819_().m_76152_() == net.minecraft.world.level.material.Fluids.f_76193_;
    }
    public boolean m_6094_() { return false; }
    public boolean m_6084_() { return !removed; }
    public boolean m_20159_() { return false; }
    public boolean m_20160_() { return false; }
    /**
     * Skips the Fire Protection reduction that real living entities get.
     */
    public void m_20254_(int seconds) { fireTicks = Math.max(fireTicks, seconds * 20); }
    public boolean m_213877_() { return removed; }
    public void m_146870_() { removed = true; if (f_19853_ != null) { f_19853_.removeEntity(this); } }
    /**
     * Fire only counts down here, while a burning real entity takes damage and water puts the fire
     * out.
     */
    public void m_8119_() { f_19797_++; if (fireTicks > 0) { fireTicks--; } m_6478_(); }
    protected void m_6478_() {
        // Moves by motion with 0.98 damping and no collision, while the real base tick does not
        // move an entity at all.
        if (motion.m_82556_() < 1.0E-5) { motion = Vec3.f_82478_; return; }
        m_6034_(x + motion.f_82479_, y + motion.f_82480_, z + motion.f_82481_);
        motion = motion.m_82490_(0.98);
    }
    public CompoundTag getPersistentData() { if (persistentData == null) { persistentData = new CompoundTag(); } return persistentData; }
    public CompoundTag m_20240_(CompoundTag tag) {
        ListTag pos = new ListTag();
        pos.add(DoubleTag.m_128500_(x));
        pos.add(DoubleTag.m_128500_(y));
        pos.add(DoubleTag.m_128500_(z));
        tag.m_128365_("Pos", pos);
        // Real saves store rotation as a two-float Rotation list, not as separate Yaw and Pitch
        // keys.
        tag.m_128350_("Yaw", yRot);
        tag.m_128350_("Pitch", xRot);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128362_("UUID", f_19820_);
        if (persistentData != null) { tag.m_128365_("ForgeData", persistentData.m_6426_()); }
        return tag;
    }
    public void m_20258_(CompoundTag tag) {
        ListTag pos = tag.m_128437_("Pos", 6);
        if (pos.size() == 3) {
            m_6034_(((DoubleTag) pos.get(0)).m_7061_(), ((DoubleTag) pos.get(1)).m_7061_(), ((DoubleTag) pos.get(2)).m_7061_());
        }
        yRot = tag.m_128457_("Yaw");
        xRot = tag.m_128457_("Pitch");
        f_19789_ = tag.m_128457_("FallDistance");
        if (tag.m_128441_("UUID")) { f_19820_ = tag.m_128342_("UUID"); }
        if (tag.m_128441_("ForgeData")) { persistentData = tag.m_128469_("ForgeData").m_6426_(); }
    }
    @Override public String toString() {
        return getClass().getSimpleName() + "['" + m_7755_().getString() + "'/" + id + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }
}
