package net.minecraft.entity.passive;

import net.minecraft.entity.*;
import net.minecraft.world.*;

/** Stand-in for Minecraft 1.7.10: a breedable animal (inLove counts down while it seeks a mate). */
public class EntityAnimal extends EntityAgeable {
    private int field_70881_d;

    public EntityAnimal(World world) { super(world); }

}
