package thaumcraft.common.lib.world.dim;

import java.util.*;
import net.minecraft.entity.*;
import net.minecraft.world.*;

/** Stand-in for Thaumcraft 4: lands a traveller beside the portal of the nearest labyrinth portal cell. */
public class TeleporterThaumcraft extends Teleporter {
    public TeleporterThaumcraft(WorldServer world) { super(world); }

    @Override
    public void placeInPortal(Entity entity, double x, double y, double z, float yaw) {
        CellLoc best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Map.Entry<CellLoc, Short> e : MazeHandler.labyrinth.entrySet()) {
            if (new Cell(e.getValue()).feature != 1) continue;
            double dx = e.getKey().x * 16 + 8 - x, dz = e.getKey().z * 16 + 8 - z, d = dx * dx + dz * dz;
            if (d < bestDistance) { bestDistance = d; best = e.getKey(); }
        }
        if (best == null) super.placeInPortal(entity, x, y, z, yaw);
        else entity.setLocationAndAngles(best.x * 16 + 9.5, 53, best.z * 16 + 9.5, yaw, entity.field_70125_A);
    }
}
