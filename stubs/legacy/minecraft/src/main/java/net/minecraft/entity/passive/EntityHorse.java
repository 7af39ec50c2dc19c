package net.minecraft.entity.passive;

import net.minecraft.world.*;

/** Stand-in for Minecraft 1.7.10: a horse. */
public class EntityHorse extends EntityAnimal {
    public EntityHorse(World world) { super(world); field_70130_N = 1.4F; field_70131_O = 1.6F; }
}
