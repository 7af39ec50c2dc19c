package net.minecraft.entity.passive;

import net.minecraft.world.*;

/** Stand-in for Minecraft 1.7.10: a pig. */
public class EntityPig extends EntityAnimal {
    public EntityPig(World world) { super(world); field_70130_N = 0.9F; field_70131_O = 0.9F; }
}
