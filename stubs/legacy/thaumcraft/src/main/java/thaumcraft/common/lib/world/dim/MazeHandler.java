package thaumcraft.common.lib.world.dim;

import java.io.*;
import java.util.*;
import java.util.concurrent.*;
import net.minecraft.nbt.*;
import net.minecraft.world.*;
import thaumcraft.common.config.*;

/** Stand-in for Thaumcraft 4: the labyrinth cells, saved as labyrinth.dat in the world's save directory. */
public class MazeHandler {
    public static final Map<CellLoc, Short> labyrinth = new ConcurrentHashMap<>();

    public static void putToHashMap(CellLoc loc, Cell cell) { labyrinth.put(loc, cell.pack()); }
    public static Short getFromHashMap(CellLoc loc) { return labyrinth.get(loc); }

    private static File file(World world) {
        return world.getSaveHandler() == null ? null : new File(world.getSaveHandler().func_75765_b(), "labyrinth.dat");
    }

    public static synchronized void loadMaze(World world) {
        File file = file(world);
        labyrinth.clear();
        if (file == null || !file.exists()) return;
        try (FileInputStream in = new FileInputStream(file)) {
            NBTTagList cells = CompressedStreamTools.func_152457_a(in.readAllBytes(), new NBTSizeTracker(16777216)).getTagList("cells");
            for (int i = 0; i < cells.tagCount(); i++) {
                NBTTagCompound cell = cells.getCompoundTagAt(i);
                labyrinth.put(new CellLoc(cell.getInteger("x"), cell.getInteger("z")), cell.getShort("cell"));
            }
        } catch (Exception failure) { throw new IllegalStateException("Cannot read " + file, failure); }
    }

    public static synchronized void saveMaze(World world) {
        File file = file(world);
        if (file == null) return;
        NBTTagList cells = new NBTTagList();
        labyrinth.forEach((loc, value) -> {
            NBTTagCompound cell = new NBTTagCompound();
            cell.func_74768_a("x", loc.x);
            cell.func_74768_a("z", loc.z);
            cell.setShort("cell", value);
            cells.appendTag(cell);
        });
        NBTTagCompound root = new NBTTagCompound();
        root.func_74782_a("cells", cells);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(CompressedStreamTools.func_74798_a(root));
        } catch (Exception failure) { throw new IllegalStateException("Cannot write " + file, failure); }
    }

    public static void generateEldritch(World world, Random random, int chunkX, int chunkZ) {
        Short packed = getFromHashMap(new CellLoc(chunkX, chunkZ));
        if (packed == null) return;
        Cell cell = new Cell(packed);
        int x0 = chunkX * 16, z0 = chunkZ * 16;
        // In this stub each cell becomes only a floor at y 52, walls on its closed sides and, for
        // feature 1, a portal. The above and below flags and other features are ignored, while
        // Thaumcraft builds full labyrinth rooms, including boss areas.
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 16; j++) {
                world.func_147465_d(x0 + i, 52, z0 + j, ConfigBlocks.blockEldritch, 1, 2);
                boolean wall = (!cell.north && j == 0) || (!cell.south && j == 15) || (!cell.west && i == 0) || (!cell.east && i == 15);
                if (wall) for (int y = 53; y <= 58; y++) world.func_147465_d(x0 + i, y, z0 + j, ConfigBlocks.blockEldritch, 0, 2);
            }
        }
        if (cell.feature == 1) world.func_147465_d(x0 + 8, 53, z0 + 8, ConfigBlocks.blockEldritchPortal, 0, 3);
    }
}
