package net.minecraft.world;

import net.minecraft.entity.*;

/** Stand-in for Minecraft 1.7.10: places an entity arriving in a world. */
public class Teleporter {
    protected final WorldServer worldServerInstance;

    public Teleporter(WorldServer world) { worldServerInstance = world; }

    public void placeInPortal(Entity entity, double x, double y, double z, float yaw) {
        entity.setLocationAndAngles(x, y, z, yaw, entity.field_70125_A);
    }
}
