/*
 * Starts the game in this JVM as a client or a dedicated server, takes the legacy services from
 * the active content bridge and runs one group of checks. The client group covers key bindings;
 * the server group covers biomes, the outer lands dimension and the mirroring of a host item
 * entity. Each check goes through GameRun.check, and the PASS line is printed only after every
 * check has returned, which is the line WorldStartTest looks for. The launcher is stopped on both
 * paths.
 */
package github.com.gengyoubo.mfcl.bridge;

import static github.com.gengyoubo.mfcl.GameRun.check;

import github.com.gengyoubo.mfcl.GameRun;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.stub.Launcher;

/** Runs in its own JVM (WorldStartTest starts it): starts the game through the launcher and checks the world types. */
public final class WorldStartCheck {
    private WorldStartCheck() {
    }

    public static void main(String[] args) throws Exception {
        // args[0] selects the side: exactly "client" gives the client, and any other value gives
        // the dedicated server. args[1] is the game directory; with fewer than two arguments this
        // fails with an index error before anything starts.
        boolean client = args[0].equals("client");
        Launcher launcher = Launcher.start(client ? Dist.CLIENT : Dist.DEDICATED_SERVER, Path.of(args[1]));
        try {
            LegacyServices services = ModernContentBridge.active().services();
            // The client checks run on this thread, while the world checks are handed to
            // GameRun.onServer with the launcher's server, which is why world returns a Void
            // value.
            if (client) keys(services);
            else GameRun.onServer(launcher.server(), () -> world(launcher.server(), services));
            System.out.println("WORLD_START_CHECK PASS");
        } finally {
            // Runs even when a check throws, so a failed run still stops the launcher; System.exit
            // below is reached only after success.
            launcher.stop();
        }
        System.exit(0);
    }

    /** Biomes, the Outer Lands binding, and a host item entity seen and moved by legacy code. */
    private static Void world(MinecraftServer server, LegacyServices services) throws Exception {
        ClassLoader loader = services.loader();
        // The biome object the legacy mod holds in a static field, compared by identity with what
        // the bridge resolves.
        Object forest = loader.loadClass("thaumcraft.common.lib.world.ThaumcraftWorldGenerator")
                .getField("biomeMagicalForest").get(null);
        check(services.biomes().resolve("thaumcraft:magical_forest") == forest, "magical forest resolves");
        check(services.biomes().key(forest).equals("thaumcraft:magical_forest"), "magical forest key");
        check(services.biomes().key(services.biomes().resolve("minecraft:desert")).equals("minecraft:desert"),
                "desert round trip");
        int outerId = loader.loadClass("thaumcraft.common.config.Config").getField("dimensionOuterId").getInt(null);
        // The bridge's legacy id for the dimension must match the id the mod reads from its own
        // Config class.
        check(services.dimensions().legacyId("thaumcraft:outer_lands") == outerId, "outer lands legacy id");
        ServerLevel outer = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_,
                ResourceLocation.parse("thaumcraft:outer_lands")));
        check(outer != null, "outer lands level exists");
        ServerLevel overworld = server.m_129783_();
        // A drop at (0.5, 100, 0.5): each coordinate lies between its matching pair in the bounds
        // -1, 99, -1 and 2, 102, 2 given to the legacy box below, so the query must find exactly
        // this one mirror.
        ItemEntity drop = new ItemEntity(overworld, 0.5, 100, 0.5, new ItemStack(Items.f_41905_));
        overworld.m_7967_(drop);
        services.items().inLegacy(() -> {
            Object provider = loader.loadClass("net.minecraft.world.World").getField("field_73011_w")
                    .get(services.worlds().bound(outer));
            check(loader.loadClass("net.minecraft.world.WorldProvider").getField("field_76574_g").getInt(provider)
                    == outerId, "outer lands world carries its legacy id");
            Object world = services.worlds().bound(overworld);
            Object box = loader.loadClass("net.minecraft.util.AxisAlignedBB").getMethod("func_72330_a", double.class,
                    double.class, double.class, double.class, double.class, double.class).invoke(null, -1D, 99D, -1D, 2D, 102D, 2D);
            // The query is opened before entities is called, and the motion is committed after the
            // field write. The check after inLegacy expects the 0.5 written on the mirror to
            // appear in drop's motion.
            LegacyWorlds.beginEntityQueries(world);
            List<Object> items = LegacyWorlds.entities(world, loader.loadClass("net.minecraft.entity.item.EntityItem"), box);
            check(items.size() == 1, "one legacy item mirror: " + items);
            Class<?> entity = loader.loadClass("net.minecraft.entity.Entity");
            check(drop.m_20148_().equals(entity.getMethod("func_110124_au").invoke(items.get(0))), "mirror keeps the id");
            entity.getField("field_70181_x").setDouble(items.get(0), 0.5);
            LegacyWorlds.commitEntityMotion(world);
            return null;
        });
        check(drop.m_20184_().f_82480_ == 0.5, "legacy motion reached the host entity");
        return null;
    }

    /** Every legacy mod binding is a host key mapping, and a host click reaches the legacy binding. */
    private static void keys(LegacyServices services) throws Exception {
        LegacyKeyBindings bindings = new LegacyKeyBindings(services);
        // Counts the bindings so that an empty modBindings list fails the final check instead of
        // passing with no loop iterations.
        int seen = 0;
        for (LegacyKeyBindings.Binding binding : bindings.modBindings()) {
            check(github.com.gengyoubo.mfcl.client.LegacyKeyMappings.find(binding.description()) != null,
                    "host mapping for " + binding.description());
            check(bindings.apply(List.of(new LegacyKeyBindings.State(binding, binding.defaultCode(), false, 1)), true),
                    "a click is key input");
            Object key = binding.legacy();
            check(services.items().<Boolean>inLegacy(() -> (Boolean) key.getClass().getMethod("func_151468_f")
                    .invoke(key)), "legacy binding was pressed");
            seen++;
        }
        check(seen > 0, "the legacy mods register key bindings");
    }
}
