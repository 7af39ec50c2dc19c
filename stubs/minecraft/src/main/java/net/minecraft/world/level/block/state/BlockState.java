package net.minecraft.world.level.block.state;

import java.util.*;
import java.util.stream.*;
import net.minecraft.core.*;
import net.minecraft.core.registries.*;
import net.minecraft.server.level.*;
import net.minecraft.tags.*;
import net.minecraft.util.*;
import net.minecraft.world.*;
import net.minecraft.world.entity.player.*;
import net.minecraft.world.item.context.*;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.state.properties.*;
import net.minecraft.world.level.material.*;
import net.minecraft.world.phys.*;
import net.minecraft.world.phys.shapes.*;

/** Stand-in for Minecraft 1.20.1: one canonical state of a block; behaviour is asked of the block. */
public class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;
    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) { this.owner = owner; this.values = values; }
    public Block m_60734_() { return owner; }
    public Map<Property<?>, Comparable<?>> m_61148_() { return values; }
    public boolean m_61138_(Property<?> property) { return values.containsKey(property); }
    @SuppressWarnings("unchecked") public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner.m_49965_());
        }
        return (T) value;
    }
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property) || !property.m_6908_().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        }
        Map<Property<?>, Comparable<?>> changed = new HashMap<>(values);
        changed.put(property, value);
        return owner.m_49965_().lookup(changed);
    }
    public boolean m_60713_(Block block) { return owner == block; }
    public boolean m_204336_(TagKey<Block> tag) { return tag.contains(owner); }
    public boolean m_60795_() { return owner.m_49957_().air; }
    public boolean m_60815_() { return owner.m_49957_().canOcclude; }
    /**
     * Approximates the redstone-conductor test from occlusion, air and fluid; the real state asks
     * a per-block predicate that defaults to a full collision shape.
     */
    public boolean m_60804_(BlockGetter level, BlockPos pos) { return m_60815_() && !m_60795_() && m_60819_().m_76178_(); }
    public boolean m_155947_() { return owner instanceof EntityBlock; }
    public boolean m_60823_() { return owner.m_6724_(this); }
    public void m_222972_(ServerLevel level, BlockPos pos, RandomSource random) { owner.m_213898_(this, level, pos, random); }
    public void m_222963_(ServerLevel level, BlockPos pos, RandomSource random) { owner.m_213897_(this, level, pos, random); }
    public FluidState m_60819_() { return owner.m_5888_(this); }
    public int m_60791_() { return owner.m_49957_().light.applyAsInt(this); }
    public int m_60746_(BlockGetter level, BlockPos pos, Direction side) { return owner.m_6378_(this, level, pos, side); }
    public int m_60775_(BlockGetter level, BlockPos pos, Direction side) { return owner.m_6376_(this, level, pos, side); }
    public boolean m_60807_() { return owner.m_7278_(this); }
    public int m_60674_(Level level, BlockPos pos) { return owner.m_6782_(this, level, pos); }
    public InteractionResult m_60664_(Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return owner.m_6227_(this, level, hit.m_82425_(), player, hand, hit);
    }
    public MenuProvider m_60750_(Level level, BlockPos pos) { return owner.m_7246_(this, level, pos); }
    public boolean m_60629_(BlockPlaceContext context) { return owner.m_6864_(this, context); }
    public VoxelShape m_60808_(BlockGetter level, BlockPos pos) { return owner.m_5940_(this, level, pos, CollisionContext.m_82749_()); }
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return owner.m_5939_(this, level, pos, CollisionContext.m_82749_()); }
    /**
     * Prints the bare registry id; the real state prints the block's own toString, Block{id},
     * before the bracketed properties.
     */
    @Override public String toString() {
        String id = String.valueOf(BuiltInRegistries.f_256975_.m_7981_(owner));
        if (values.isEmpty()) { return id; }
        return id + values.entrySet().stream().map(e -> e.getKey().m_61708_() + "=" + name(e.getKey(), e.getValue()))
                .collect(Collectors.joining(",", "[", "]"));
    }
    @SuppressWarnings("unchecked") private static <T extends Comparable<T>> String name(Property<T> property, Comparable<?> value) {
        return property.m_6940_((T) value);
    }
}
