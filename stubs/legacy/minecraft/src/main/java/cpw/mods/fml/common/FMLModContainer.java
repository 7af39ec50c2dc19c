package cpw.mods.fml.common;

import cpw.mods.fml.common.event.*;
import java.lang.reflect.*;

/** Stand-in for FML 1.7.10: a @Mod class, its instance and its @Mod.EventHandler methods. */
public class FMLModContainer implements ModContainer {
    private final Class<?> modClass;
    private final Mod info;
    private final java.io.File source;
    private Object modInstance;

    public FMLModContainer(Class<?> modClass, java.io.File source) {
        this.modClass = modClass;
        this.source = source;
        info = modClass.getAnnotation(Mod.class);
    }

    @Override public String getModId() { return info.modid(); }
    @Override public String getName() { return info.name().isEmpty() ? info.modid() : info.name(); }
    @Override public String getVersion() { return info.version(); }
    @Override public Object getMod() { return modInstance; }
    public java.io.File getSource() { return source; }

    void construct(boolean client) throws Exception {
        for (Field field : modClass.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.isAnnotationPresent(Mod.Instance.class)) {
                field.setAccessible(true);
                modInstance = field.get(null);
            }
        }
        // Reuses a value already held by a static @Mod.Instance field instead of constructing one,
        // whereas FML always makes a new mod instance.
        if (modInstance == null) modInstance = modClass.getConstructor().newInstance();
        for (Field field : modClass.getDeclaredFields()) {
            field.setAccessible(true);
            // Every @Mod.Instance field gets this mod, with the annotation's mod id ignored, which
            // FML uses to inject another mod's instance.
            if (field.isAnnotationPresent(Mod.Instance.class)) field.set(Modifier.isStatic(field.getModifiers()) ? null : modInstance, modInstance);
            SidedProxy proxy = field.getAnnotation(SidedProxy.class);
            if (proxy != null) {
                String type = client ? proxy.clientSide() : proxy.serverSide();
                field.set(Modifier.isStatic(field.getModifiers()) ? null : modInstance,
                    Class.forName(type, true, modClass.getClassLoader()).getConstructor().newInstance());
            }
        }
    }

    public void handleModStateEvent(FMLEvent event) {
        Loader loader = Loader.instance();
        ModContainer previous = loader.activeModContainer();
        loader.setActiveModContainer(this);
        try {
            for (Method method : modClass.getDeclaredMethods()) {
                if (!method.isAnnotationPresent(Mod.EventHandler.class) || method.getParameterCount() != 1
                    || !method.getParameterTypes()[0].isInstance(event)) continue;
                method.setAccessible(true);
                try {
                    method.invoke(Modifier.isStatic(method.getModifiers()) ? null : modInstance, event);
                } catch (InvocationTargetException failure) {
                    loader.modController().errors().put(getModId(), failure.getCause());
                } catch (ReflectiveOperationException failure) { loader.modController().errors().put(getModId(), failure); }
            }
        } finally { loader.setActiveModContainer(previous); }
    }

    @Override
    public String toString() { return "FMLMod:" + getModId() + "{" + getVersion() + "}"; }
}
