package net.minecraft.world.entity.item;

import net.minecraft.world.entity.*;
import net.minecraft.world.item.*;
import net.minecraft.world.level.*;

/** Stand-in for Minecraft 1.20.1: a dropped item stack. */
public class ItemEntity extends Entity {
    private ItemStack stack = ItemStack.f_41583_;
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(EntityType.f_20461_, level);
        m_6034_(x, y, z);
        this.stack = stack;
    }
    public ItemStack m_32055_() { return stack; }
    public void m_32045_(ItemStack stack) { this.stack = stack; }
    /**
     * Despawns at 6000 ticks, while real items also merge with nearby stacks and fall.
     */
    @Override public void m_8119_() { super.m_8119_(); if (f_19797_ >= 6000) { m_146870_(); } }
}
