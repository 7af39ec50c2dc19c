package net.minecraft.entity.passive;

import net.minecraft.world.*;

/** Stand-in for Minecraft 1.7.10: a chicken. */
public class EntityChicken extends EntityAnimal {
    public EntityChicken(World world) { super(world); field_70130_N = 0.3F; field_70131_O = 0.7F; }
}
