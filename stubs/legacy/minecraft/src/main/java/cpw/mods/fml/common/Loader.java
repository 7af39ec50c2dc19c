package cpw.mods.fml.common;

import cpw.mods.fml.common.event.*;
import cpw.mods.fml.relauncher.*;
import java.io.*;
import java.nio.charset.*;
import java.util.*;
import java.util.jar.*;
import net.minecraft.client.*;
import net.minecraft.client.renderer.texture.*;
import net.minecraft.util.*;

/** Stand-in for FML 1.7.10: finds the @Mod classes in the jars, makes their containers and runs pre-init, init and post-init on them. */
public class Loader {
    private static final byte[] MOD_DESCRIPTOR = "Lcpw/mods/fml/common/Mod;".getBytes(StandardCharsets.UTF_8);
    private static Loader instance;

    private final LoadController modController = new LoadController();
    private final List<ModContainer> mods = new ArrayList<>();
    private ModContainer active;
    private File configDir;
    private boolean booted;

    public static synchronized Loader instance() { if (instance == null) instance = new Loader(); return instance; }

    public LoadController modController() { return modController; }
    public List<ModContainer> getActiveModList() { return Collections.unmodifiableList(mods); }
    public List<Throwable> errors(String modId) { return modController.errors().get(modId); }

    public Map<String, ModContainer> getIndexedModList() {
        Map<String, ModContainer> indexed = new LinkedHashMap<>();
        for (ModContainer mod : mods) indexed.put(mod.getModId(), mod);
        return indexed;
    }
    public ModContainer activeModContainer() { return active; }
    void setActiveModContainer(ModContainer container) { active = container; }

    public static boolean isModLoaded(String modId) {
        for (ModContainer mod : instance().mods) if (mod.getModId().equals(modId)) return true;
        return false;
    }

    public ModContainer containerFor(Object mod) {
        for (ModContainer container : mods) if (container.getMod() == mod || container.getModId().equals(mod)) return container;
        return null;
    }

    /**
     * Unlike FML, which halts loading with an error once a mod fails, this records each failure
     * and carries the remaining mods through every later phase.
     */
    public synchronized List<ModContainer> boot(File[] jars, File gameDir, boolean client) {
        if (booted) return getActiveModList();
        booted = true;
        FMLCommonHandler.instance().side = client ? Side.CLIENT : Side.SERVER;
        configDir = new File(gameDir, "config");
        configDir.mkdirs();
        if (client && Minecraft.func_71410_x() == null) new Minecraft();
        ClassLoader classes = Loader.class.getClassLoader();
        List<FMLModContainer> found = new ArrayList<>();
        for (File jar : jars) {
            List<String> names;
            try {
                names = modClasses(jar);
            } catch (IOException unreadable) { modController.errors().put(jar.getName(), unreadable); continue; }
            for (String name : names) {
                try {
                    Class<?> type = Class.forName(name, false, classes);
                    if (type.isAnnotationPresent(Mod.class)) found.add(new FMLModContainer(type, jar));
                } catch (ClassNotFoundException | LinkageError unreadable) { modController.errors().put(name, unreadable); }
            }
        }
        // Mods are constructed and dispatched in jar and entry order, where FML first sorts them
        // by their declared dependencies.
        for (FMLModContainer mod : found) {
            try {
                mod.construct(client);
                mods.add(mod);
                StatCollector.loadDomain(mod.getModId().toLowerCase(Locale.ROOT));
            } catch (java.lang.reflect.InvocationTargetException failure) { modController.errors().put(mod.getModId(), failure.getCause());
            } catch (Throwable failure) { modController.errors().put(mod.getModId(), failure); }
        }
        // Mods get no FMLConstructionEvent before pre-init, as they would under FML.
        for (FMLModContainer mod : found) {
            if (mods.contains(mod)) dispatch(mod, new FMLPreInitializationEvent(configDir, mod.getSource()));
        }
        for (FMLModContainer mod : found) if (mods.contains(mod)) dispatch(mod, new FMLInitializationEvent());
        // Loading ends after post-init here; FML also sends FMLLoadCompleteEvent.
        for (FMLModContainer mod : found) if (mods.contains(mod)) dispatch(mod, new FMLPostInitializationEvent());
        TextureMap.registerAll();
        return getActiveModList();
    }

    private static void dispatch(FMLModContainer mod, FMLEvent event) { event.applyModContainer(mod); mod.handleModStateEvent(event); }

    private static List<String> modClasses(File jar) throws IOException {
        List<String> names = new ArrayList<>();
        try (JarFile file = new JarFile(jar)) {
            for (Enumeration<JarEntry> e = file.entries(); e.hasMoreElements(); ) {
                JarEntry entry = e.nextElement();
                if (!entry.getName().endsWith(".class") || entry.getName().contains("-")) continue;
                try (InputStream in = file.getInputStream(entry)) {
                    if (contains(in.readAllBytes(), MOD_DESCRIPTOR)) names.add(entry.getName().replace('/', '.').substring(0, entry.getName().length() - 6));
                }
            }
        }
        return names;
    }

    private static boolean contains(byte[] data, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= data.length; i++) {
            for (int j = 0; j < part.length; j++) if (data[i + j] != part[j]) continue outer;
            return true;
        }
        return false;
    }
}
