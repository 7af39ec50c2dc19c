package thaumcraft.common.lib.utils;

import java.util.*;
import net.minecraft.entity.*;
import net.minecraft.entity.player.*;
import net.minecraft.util.*;
import net.minecraft.world.*;
import net.minecraft.world.biome.*;

/** Stand-in for Thaumcraft 4: what a player looks at. */
public class Utils {
    public static void setBiomeAt(World world, int x, int z, BiomeGenBase biome) {
        // Only the server's chunk biome array changes in this stub; Thaumcraft 4 also sends the
        // biome change to nearby clients so their view updates.
        world.func_72964_e(x >> 4, z >> 4).getBiomeArray()[(z & 15) << 4 | (x & 15)] = (byte) biome.field_76756_M;
    }

    public static Vec3 eye(EntityPlayer player) {
        return Vec3.func_72443_a(player.field_70165_t, player.field_70163_u + (player.field_70170_p.field_72995_K ? player.eyeHeight - 0.12F : player.eyeHeight), player.field_70161_v);
    }

    public static Vec3 look(EntityPlayer player) {
        double yaw = Math.toRadians(player.field_70177_z), pitch = Math.toRadians(player.field_70125_A);
        return Vec3.func_72443_a(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public static MovingObjectPosition rayTrace(World world, EntityPlayer player, double range) {
        Vec3 from = eye(player), dir = look(player);
        return world.func_147447_a(from, from.addVector(dir.field_72450_a * range, dir.field_72448_b * range, dir.field_72449_c * range), false, false, false);
    }

    public static Entity entityInSight(World world, EntityPlayer player, double range) {
        Vec3 from = eye(player), dir = look(player);
        List<?> near = world.func_72839_b(player, player.getBoundingBox().expand(range, range, range));
        for (double d = 0; d <= range; d += 0.25) {
            Vec3 at = from.addVector(dir.field_72450_a * d, dir.field_72448_b * d, dir.field_72449_c * d);
            for (Object e : near) if (((Entity) e).getBoundingBox().expand(0.3, 0.3, 0.3).isVecInside(at)) return (Entity) e;
            MovingObjectPosition block = world.func_147447_a(from, at, false, false, false);
            if (block != null) return null;
        }
        return null;
    }
}
