package net.minecraft.util;

import net.minecraft.entity.*;

/** Stand-in for Minecraft 1.7.10: a ray trace hit on a block or an entity. */
public class MovingObjectPosition {
    public enum MovingObjectType { MISS, BLOCK, ENTITY }

    public MovingObjectType typeOfHit;
    public int blockX, blockY, blockZ, sideHit;
    public Vec3 hitVec;
    public Entity entityHit;

    public MovingObjectPosition(int x, int y, int z, int side, Vec3 hit) {
        typeOfHit = MovingObjectType.BLOCK;
        blockX = x; blockY = y; blockZ = z; sideHit = side;
        hitVec = Vec3.func_72443_a(hit.field_72450_a, hit.field_72448_b, hit.field_72449_c);
    }

    public MovingObjectPosition(Entity entity) {
        typeOfHit = MovingObjectType.ENTITY;
        entityHit = entity;
        hitVec = Vec3.func_72443_a(entity.field_70165_t, entity.field_70163_u, entity.field_70161_v);
    }
}
