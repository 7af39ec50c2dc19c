package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.*;
import net.minecraft.world.entity.player.*;
import net.minecraft.world.level.*;

/** Stand-in for Minecraft 1.20.1: an animal that can be put in love mode. */
public abstract class Animal extends AgeableMob {
    private int inLove;
    protected Animal(EntityType<?> type, Level level) { super(type, level); }
    public int m_27591_() { return inLove; }
    public boolean m_27593_() { return inLove > 0; }
    public void m_27595_(Player player) { inLove = 600; }
    @Override public void m_8119_() { super.m_8119_(); if (inLove > 0) { inLove--; } }
}
