/*
 * Stores legacy research and scan knowledge per player. server installs a per-world knowledge
 * object in the legacy proxy for as long as the returned Scope is open. nbt loads or saves a
 * player's sections through the legacy research manager, and initialize loads missing player data
 * and completes auto-unlock research. Each entry point does nothing when the legacy classes are
 * absent. Callers must close the Scope so the previous proxy value is restored.
 */
package github.com.gengyoubo.mfcl.compat.thaumcraft;

import github.com.gengyoubo.mfcl.bridge.LegacyObjects;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;

/** Thaumcraft research and scanning storage, with per-world server knowledge swapped into the CommonProxy field. */
public final class ThaumcraftKnowledge
{
    /**
     * Keyed weakly by world object: each world gets one knowledge object, created on first use,
     * and its entry can be dropped once the world is no longer reachable.
     */
    private static final Map<Object, Object> SERVER = new WeakHashMap<>();
    /**
     * Pairs of an NBT key and the proxy getter for the map that holds that section, keyed by
     * player name; they are used only when loading.
     */
    private static final String[][] SECTIONS = {
            {"THAUMCRAFT.RESEARCH", "getCompletedResearch"},
            {"THAUMCRAFT.ASPECTS", "getKnownAspects"},
            {"THAUMCRAFT.SCAN.OBJECTS", "getScannedObjects"},
            {"THAUMCRAFT.SCAN.ENTITIES", "getScannedEntities"},
            {"THAUMCRAFT.SCAN.PHENOMENA", "getScannedPhenomena"}
    };

    private ThaumcraftKnowledge()
    {
    }

    /**
     * Returns an inert Scope when the legacy classes are missing or the world's field_72995_K flag
     * is true. Otherwise it records the current proxy knowledge, installs this world's object, and
     * returns a Scope that puts the old value back.
     */
    public static Scope server(ClassLoader loader, Object world) throws Exception
    {
        if (!ThaumcraftReflection.present(loader)
                || loader.loadClass("net.minecraft.world.World").getField("field_72995_K").getBoolean(world))
            return new Scope(null, null, null);
        Object proxy = ThaumcraftReflection.proxy(loader);
        Field field = loader.loadClass("thaumcraft.common.CommonProxy").getField("playerKnowledge");
        // The old value is kept even when it is null, so close restores exactly what was there
        // before.
        Object previous = field.get(proxy);
        Object knowledge = SERVER.get(world);
        if (knowledge == null)
        {
            knowledge = loader.loadClass("thaumcraft.common.lib.research.PlayerKnowledge")
                    .getConstructor().newInstance();
            SERVER.put(world, knowledge);
        }
        field.set(proxy, knowledge);
        return new Scope(proxy, field, previous);
    }

    public record Scope(Object proxy, Field field, Object previous) implements AutoCloseable
    {
        @Override
        public void close() throws IllegalAccessException
        {
            // Only a Scope from the swap path holds a field, so closing an inert Scope does
            // nothing.
            if (field != null) field.set(proxy, previous);
        }
    }

    @SuppressWarnings("unchecked")
    public static void nbt(ClassLoader loader, Object player, Object nbt, boolean save) throws Exception
    {
        if (!ThaumcraftReflection.present(loader)) return;
        if (!save)
        {
            Object proxy = ThaumcraftReflection.proxy(loader);
            String name = LegacyObjects.playerName(player);
            Method has = nbt.getClass().getMethod("func_74764_b", String.class);
            for (String[] section : SECTIONS)
                if ((Boolean) has.invoke(nbt, section[0]))
                    ((Map<Object, Object>) proxy.getClass().getMethod(section[1]).invoke(proxy)).remove(name);
        }
        Class<?> manager = loader.loadClass("thaumcraft.common.lib.research.ResearchManager");
        Class<?> nbtType = loader.loadClass("net.minecraft.nbt.NBTTagCompound");
        Class<?> playerType = loader.loadClass("net.minecraft.entity.player.EntityPlayer");
        for (String section : new String[]{"Research", "Aspect", "Scanned"})
            manager.getMethod((save ? "save" : "load") + section + "NBT", nbtType, playerType)
                    .invoke(null, nbt, player);
    }

    @SuppressWarnings("unchecked")
    public static void initialize(ClassLoader loader, Object player) throws Exception
    {
        if (!ThaumcraftReflection.present(loader)) return;
        Class<?> playerType = loader.loadClass("net.minecraft.entity.player.EntityPlayer");
        Object proxy = ThaumcraftReflection.proxy(loader);
        Map<Object, Object> known = (Map<Object, Object>) proxy.getClass()
                .getMethod("getKnownAspects").invoke(proxy);
        Class<?> managerType = loader.loadClass("thaumcraft.common.lib.research.ResearchManager");
        if (!known.containsKey(LegacyObjects.playerName(player)))
            managerType.getMethod("loadPlayerData", playerType, File.class, File.class, boolean.class)
                    .invoke(null, player, null, null, false);
        Object manager = proxy.getClass().getMethod("getResearchManager").invoke(proxy);
        Method complete = managerType.getMethod("completeResearch", playerType, String.class);
        Map<Object, Object> categories = (Map<Object, Object>) loader
                .loadClass("thaumcraft.api.research.ResearchCategories").getField("researchCategories").get(null);
        for (Object category : categories.values())
            for (Object research : ((Map<String, Object>) category.getClass().getField("research")
                    .get(category)).values())
                if ((Boolean) research.getClass().getMethod("isAutoUnlock").invoke(research))
                    complete.invoke(manager, player, research.getClass().getField("key").get(research));
    }
}
