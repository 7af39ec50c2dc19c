package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.*;
import net.minecraft.world.level.*;

/** Stand-in for Minecraft 1.20.1: an arrow with owner and damage. */
public class Arrow extends Entity {
    private Entity owner;
    private double baseDamage = 2.0;
    public Arrow(Level level, double x, double y, double z) { super(EntityType.f_20548_, level); m_6034_(x, y, z); }
    public void m_5602_(Entity owner) { this.owner = owner; }
    public void m_36781_(double damage) { baseDamage = damage; }
    /**
     * Despawns at age 1200; Minecraft counts only grounded ticks.
     */
    @Override public void m_8119_() { super.m_8119_(); if (f_19797_ >= 1200) { m_146870_(); } }
}
