package github.com.gengyoubo.mfcl.bridge;

import java.lang.reflect.Method;

/** Runs a Forge 1.7.10 IItemRenderer for one render type the way RenderItem and ItemRenderer call it. */
public final class LegacyItemRendering {
    private final ClassLoader loader;
    private final Method renderItem;
    private final Class<?> stackType;

    public LegacyItemRendering(ClassLoader loader) {
        this.loader = loader;
        try {
            stackType = loader.loadClass("net.minecraft.item.ItemStack");
            renderItem = loader.loadClass("net.minecraftforge.client.IItemRenderer").getMethod("renderItem",
                    loader.loadClass("net.minecraftforge.client.IItemRenderer$ItemRenderType"), stackType,
                    Object[].class);
        } catch (ReflectiveOperationException missing) {
            throw new IllegalStateException("Legacy item renderer API is unavailable", missing);
        }
    }

    /** Binds the stack's atlas and calls the renderer with the data its render type expects. */
    public void render(Object itemRenderType, Object renderer, Object legacyStack) throws Exception {
        String type = ((Enum<?>) itemRenderType).name();
        Object blocks = loader.loadClass("net.minecraft.client.renderer.RenderBlocks").getConstructor().newInstance();
        // Sprite number 0 is the block atlas, as RenderItem binds it for block items.
        int sprite = (Integer) stackType.getMethod("getItemSpriteNumber").invoke(legacyStack);
        LegacyWorldGraphics.texture(sprite == 0 ? "minecraft:textures/atlas/blocks.png"
                : "minecraft:textures/atlas/items.png");
        Object[] data = switch (type) {
            case "EQUIPPED", "EQUIPPED_FIRST_PERSON" -> new Object[] {blocks, player()};
            case "ENTITY" -> new Object[] {blocks, entity(legacyStack)};
            default -> new Object[] {blocks};
        };
        LegacyWorldGraphics.isolated(loader, () -> renderItem.invoke(renderer, itemRenderType, legacyStack, data));
    }

    /** The legacy client player, or null before one exists. */
    private Object player() throws Exception {
        Class<?> mc = loader.loadClass("net.minecraft.client.Minecraft");
        Object minecraft = mc.getMethod("func_71410_x").invoke(null);
        return minecraft == null ? null : mc.getField("field_71439_g").get(minecraft);
    }

    /** A dropped-item entity holding the stack in the legacy client world, or null without a world. */
    private Object entity(Object legacyStack) {
        try {
            Class<?> mc = loader.loadClass("net.minecraft.client.Minecraft");
            Object minecraft = mc.getMethod("func_71410_x").invoke(null);
            Object world = minecraft == null ? null : mc.getField("field_71441_e").get(minecraft);
            if (world == null) return null;
            return loader.loadClass("net.minecraft.entity.item.EntityItem").getConstructor(
                    loader.loadClass("net.minecraft.world.World"), double.class, double.class, double.class,
                    stackType).newInstance(world, 0.0, 0.0, 0.0, legacyStack);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError noEntity) {
            // Renderers that need no entity still draw; the rest fail on their own and are reported.
            return null;
        }
    }
}
