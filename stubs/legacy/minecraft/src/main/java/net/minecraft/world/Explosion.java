/*
 * Lacks doExplosionA and doExplosionB, so it breaks and hurts nothing.
 */
package net.minecraft.world;

import net.minecraft.entity.*;

/** Stand-in for Minecraft 1.7.10: an explosion's source, centre and size. */
public class Explosion {
    public boolean field_77286_a, field_82755_b = true;
    public final World worldObj;
    public final Entity exploder;
    public final double explosionX, explosionY, explosionZ;
    public final float explosionSize;

    public Explosion(World world, Entity exploder, double x, double y, double z, float size) {
        worldObj = world; this.exploder = exploder; explosionX = x; explosionY = y; explosionZ = z; explosionSize = size;
    }
}
