package thaumcraft.common.lib.world.dim;

import java.util.*;

/** Stand-in for Thaumcraft 4: carves a w x h labyrinth from cell (x, z) with the seed; the start cell holds the portal. */
public class MazeThread implements Runnable {
    private final int x, z, width, height;
    private final long seed;

    public MazeThread(int x, int z, int width, int height, long seed) {
        this.x = x; this.z = z; this.width = width; this.height = height; this.seed = seed;
    }

    @Override
    public void run() {
        Random random = new Random(seed);
        Cell[][] cells = new Cell[width][height];
        for (int i = 0; i < width; i++) for (int j = 0; j < height; j++) cells[i][j] = new Cell();
        boolean[][] seen = new boolean[width][height];
        Deque<int[]> path = new ArrayDeque<>();
        path.push(new int[] { 0, 0 });
        seen[0][0] = true;
        while (!path.isEmpty()) {
            int[] at = path.peek();
            List<int[]> next = new ArrayList<>();
            int[][] steps = { { 0, -1 }, { 0, 1 }, { 1, 0 }, { -1, 0 } };
            for (int[] s : steps) {
                int nx = at[0] + s[0], nz = at[1] + s[1];
                if (nx >= 0 && nz >= 0 && nx < width && nz < height && !seen[nx][nz]) next.add(new int[] { nx, nz, s[0], s[1] });
            }
            if (next.isEmpty()) { path.pop(); continue; }
            int[] go = next.get(random.nextInt(next.size()));
            open(cells[at[0]][at[1]], go[2], go[3]);
            open(cells[go[0]][go[1]], -go[2], -go[3]);
            seen[go[0]][go[1]] = true;
            path.push(new int[] { go[0], go[1] });
        }
        // Only the start cell gets a feature here, and no cell is opened above or below, while
        // Thaumcraft's labyrinth also places boss rooms and other features.
        cells[0][0].feature = 1;
        for (int i = 0; i < width; i++) for (int j = 0; j < height; j++) MazeHandler.putToHashMap(new CellLoc(x + i, z + j), cells[i][j]);
    }

    private static void open(Cell cell, int dx, int dz) {
        if (dz < 0) cell.north = true;
        if (dz > 0) cell.south = true;
        if (dx > 0) cell.east = true;
        if (dx < 0) cell.west = true;
    }
}
