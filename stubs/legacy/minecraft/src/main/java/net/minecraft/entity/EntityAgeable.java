package net.minecraft.entity;

import net.minecraft.nbt.*;
import net.minecraft.world.*;

/** Stand-in for Minecraft 1.7.10: a mob with an age (negative = child ticks left). */
public class EntityAgeable extends EntityLiving {
    private int growingAge;

    public EntityAgeable(World world) { super(world); }

    public void func_70873_a(int age) { growingAge = age; }

    @Override public void func_70014_b(NBTTagCompound tag) { tag.func_74768_a("Age", growingAge); }
    @Override public void func_70037_a(NBTTagCompound tag) { growingAge = tag.getInteger("Age"); }
}
