/*
 * Starts a dedicated server in this JVM from the path in args[0], then reaches into the legacy
 * runtime through its class loader and reflection. It prints three BOOT lines: loaded legacy mods
 * with a registered block and an adapted class, the Thaumcraft biome, dimension and biome-setter
 * results, and a CodeChickenCore call with an adapted class. It then stops the launcher and exits.
 */
package github.com.gengyoubo.mfcl;

import github.com.gengyoubo.mfcl.bridge.LegacyServices;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;
import github.com.gengyoubo.mfcl.legacy1710.boot.LegacyClassLoader;

import java.nio.file.Path;
import java.util.Set;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.stub.Launcher;

/** Runs the server start in this JVM and prints what the boot jobs leave in the legacy runtime, one line each. */
public final class BootCheck {
    public static void main(String[] args) throws Exception {
        // Needs args[0]; with no argument the array access throws before anything starts.
        Launcher launcher = Launcher.start(Dist.DEDICATED_SERVER, Path.of(args[0]));
        LegacyServices services = ModernContentBridge.active().services();
        // The cast assumes the bridge's loader is a LegacyClassLoader, whose adapted() is used
        // below.
        LegacyClassLoader loader = (LegacyClassLoader) services.loader();
        Class<?> fml = loader.loadClass("cpw.mods.fml.common.Loader");
        // A static field, so get takes null; its value is then used as a registry whose key set
        // holds legacy block keys.
        Object registry = loader.loadClass("net.minecraft.block.Block").getField("field_149771_c").get(null);
        Set<?> blocks = (Set<?>) registry.getClass().getMethod("func_148742_b").invoke(registry);
        // Loading the portal tile now shows whether the adapter registered before the boot rewrites it.
        loader.loadClass("thaumcraft.common.tiles.TileEldritchPortal");
        System.out.println("BOOT legacy-mods mods=" + fml.getMethod("isModLoaded", String.class).invoke(null, "Thaumcraft")
                + "," + fml.getMethod("isModLoaded", String.class).invoke(null, "CodeChickenCore")
                + " chest=" + blocks.contains("Thaumcraft:blockChestHungry")
                + " portal=" + loader.adapted().contains("thaumcraft.common.tiles.TileEldritchPortal"));
        Object taint = loader.loadClass("thaumcraft.common.lib.world.ThaumcraftWorldGenerator")
                .getField("biomeTaint").get(null);
        String biomeWrite;
        // setBiomeAt is invoked with a null world, and the result is either "accepted" or the
        // message of the exception the call threw.
        try {
            // The rewritten setter goes to the host world; a legacy world with no host binding is refused there.
            loader.loadClass("thaumcraft.common.lib.utils.Utils").getMethod("setBiomeAt",
                    loader.loadClass("net.minecraft.world.World"), int.class, int.class, loader.loadClass("net.minecraft.world.biome.BiomeGenBase"))
                    .invoke(null, null, 0, 0, taint);
            biomeWrite = "accepted";
        } catch (java.lang.reflect.InvocationTargetException refused) {
            biomeWrite = refused.getCause().getMessage();
        }
        // An identity comparison: it is true only if the biome service resolves the host key to
        // the very object in the legacy static field.
        System.out.println("BOOT thaumcraft-adapter biome=" + (services.biomes().resolve("thaumcraft:tainted_land") == taint)
                + " outer=" + (services.dimensions().byHostKey("thaumcraft:outer_lands") != null)
                + " setBiome=" + biomeWrite);
        System.out.println("BOOT codechicken-adapter obfuscated=" + loader.loadClass("codechicken.core.CommonUtils")
                .getMethod("isObfuscated").invoke(null)
                + " namespace=" + loader.adapted().contains("codechicken.lib.asm.ObfMapping"));
        launcher.stop();
        // Ends the JVM with status 0 after stop, whatever threads are still running.
        System.exit(0);
    }
}
