package net.minecraft.entity;

import net.minecraft.world.*;

/** Stand-in for Minecraft 1.7.10: a mob. */
public class EntityLiving extends EntityLivingBase {
    public EntityLiving(World world) { super(world); }
}
