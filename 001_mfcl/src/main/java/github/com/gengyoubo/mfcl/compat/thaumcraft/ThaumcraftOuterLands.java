/*
 * Connects the legacy outer-lands dimension to the host. install registers the configured
 * dimension id under HOST_KEY and adds a teleport placement that looks for the legacy portal block
 * near the target. It also loads and saves maze data with dimension 0's world. Every config value,
 * registry name and reflective handle is read once in install, and the callbacks use those
 * captured values.
 */
package github.com.gengyoubo.mfcl.compat.thaumcraft;

import github.com.gengyoubo.mfcl.bridge.LegacyServices;
import github.com.gengyoubo.mfcl.bridge.LegacyTravel;
import github.com.gengyoubo.mfcl.bridge.LegacyWorlds;

import java.lang.reflect.Field;
import java.util.Random;

final class ThaumcraftOuterLands
{
    static final String HOST_KEY = "thaumcraft:outer_lands";

    private ThaumcraftOuterLands()
    {
    }

    static void install(LegacyServices services) throws Exception
    {
        ClassLoader loader = services.loader();
        int outer = loader.loadClass("thaumcraft.common.config.Config").getField("dimensionOuterId").getInt(null);
        services.dimensions().register(HOST_KEY, outer, "thaumcraft:eldritch");
        Object portal = loader.loadClass("thaumcraft.common.config.ConfigBlocks")
                .getField("blockEldritchPortal").get(null);
        Object registry = loader.loadClass("net.minecraft.block.Block").getField("field_149771_c").get(null);
        // The portal block's registry name, taken from the legacy block registry, is the key
        // passed to findBlock.
        String portalKey = (String) registry.getClass().getMethod("func_148750_c", Object.class)
                .invoke(registry, portal);
        Field random = loader.loadClass("net.minecraft.world.World").getField("field_73012_v");
        LegacyTravel.placement("thaumcraft.common.lib.world.dim.TeleporterThaumcraft",
                (level, teleporter, x, y, z, yaw) ->
        {
            // The target coordinates are floored to block coordinates and 128 is passed as the
            // search range; with no block found the placement returns null.
            int[] found = LegacyTravel.findBlock(level, portalKey, (int) Math.floor(x), (int) Math.floor(y),
                    (int) Math.floor(z), 128);
            if (found == null) return null;
            try
            {
                Random rand = (Random) random.get(level);
                // Lands one block off the portal centre on X and Z, with each sign drawn from the
                // world's own Random. Example: portal (4,70,-3) with draws true, false gives (5.5,
                // 70, -3.5); Y is the portal block's Y.
                return new double[]{found[0] + 0.5D + (rand.nextBoolean() ? 1 : -1), found[1],
                        found[2] + 0.5D + (rand.nextBoolean() ? 1 : -1)};
            }
            catch (IllegalAccessException e)
            {
                // The placement lambda cannot throw a checked exception, so a reflective access
                // error is wrapped in an unchecked one.
                throw new IllegalStateException(e);
            }
        });
        Class<?> mazes = loader.loadClass("thaumcraft.common.lib.world.dim.MazeHandler");
        Class<?> world = loader.loadClass("net.minecraft.world.World");
        services.worlds().lifecycle(new LegacyWorlds.Lifecycle()
        {
            @Override
            public void loaded(Object legacy, int dimension) throws Exception
            {
                // Maze data follows only dimension 0's load and save events; other dimensions are
                // ignored.
                if (dimension == 0) mazes.getMethod("loadMaze", world).invoke(null, legacy);
            }

            @Override
            public void saving(Object legacy, int dimension) throws Exception
            {
                if (dimension == 0) mazes.getMethod("saveMaze", world).invoke(null, legacy);
            }
        });
    }
}
