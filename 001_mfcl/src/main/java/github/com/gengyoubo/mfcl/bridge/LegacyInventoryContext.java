package github.com.gengyoubo.mfcl.bridge;

/**
 * The legacy state content declarations are read in: block and item icons registered, and on a
 * client with a world, a legacy client player. A player made here is removed again on close.
 */
public final class LegacyInventoryContext implements AutoCloseable {
    private final LegacyServices services;
    private final boolean madePlayer;

    public LegacyInventoryContext(LegacyServices services) throws Exception {
        this.services = services;
        services.items().iconLayout();
        madePlayer = services.items().inLegacy(() -> {
            Object before = player();
            services.containers().preparePlayer();
            return before == null && player() != null;
        });
    }

    /** The legacy Minecraft's thePlayer, or null (also when there is no legacy client). */
    private Object player() throws Exception {
        Class<?> mc = services.loader().loadClass("net.minecraft.client.Minecraft");
        Object instance = mc.getMethod("func_71410_x").invoke(null);
        return instance == null ? null : mc.getField("field_71439_g").get(instance);
    }

    @Override
    public void close() throws Exception {
        if (!madePlayer) return;
        services.items().inLegacy(() -> {
            Class<?> mc = services.loader().loadClass("net.minecraft.client.Minecraft");
            mc.getField("field_71439_g").set(mc.getMethod("func_71410_x").invoke(null), null);
            return null;
        });
    }
}
