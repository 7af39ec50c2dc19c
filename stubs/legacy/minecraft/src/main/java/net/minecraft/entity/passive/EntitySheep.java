package net.minecraft.entity.passive;

import net.minecraft.world.*;

/** Stand-in for Minecraft 1.7.10: a sheep. */
public class EntitySheep extends EntityAnimal {
    public EntitySheep(World world) { super(world); field_70130_N = 0.9F; field_70131_O = 1.3F; }
}
