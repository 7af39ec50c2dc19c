package net.minecraft.entity.projectile;

import net.minecraft.entity.*;
import net.minecraft.world.*;

/** Stand-in for Minecraft 1.7.10: a flying arrow with its shooter and damage. */
public class EntityArrow extends Entity {
    public Entity field_70250_c;
    private double damage = 2.0;

    public EntityArrow(World world) { super(world); field_70130_N = field_70131_O = 0.5F; }

    public double func_70242_d() { return damage; }
}
