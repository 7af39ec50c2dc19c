package github.com.gengyoubo.mfcl.bridge;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Evaluates legacy collision and outline boxes, replaceability and placement metadata of a block. */
public final class LegacyBlockShapes {
    /** A box in block-local coordinates; the block sits at 0,0,0, so fences may reach past 1. */
    public record Box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {}

    public record Shapes(List<Box> collision, List<Box> outline, boolean replaceable) {}

    private final LegacyServices services;
    private final Class<?> blockType;
    private final Class<?> worldType;
    private final Class<?> accessType;
    private final Class<?> boxType;
    private final Object registry;
    private final Method lookup;

    public LegacyBlockShapes(LegacyServices services) throws Exception {
        this.services = services;
        ClassLoader loader = services.loader();
        blockType = loader.loadClass("net.minecraft.block.Block");
        worldType = loader.loadClass("net.minecraft.world.World");
        accessType = loader.loadClass("net.minecraft.world.IBlockAccess");
        boxType = loader.loadClass("net.minecraft.util.AxisAlignedBB");
        registry = blockType.getField("field_149771_c").get(null);
        lookup = registry.getClass().getMethod("func_82594_a", String.class);
    }

    private Object block(String key) throws Exception {
        Object block = lookup.invoke(registry, key);
        if (block == null) throw new IllegalArgumentException("Unknown legacy block " + key);
        return block;
    }

    /** The metadata the legacy block chooses when placed against side at the hit point. */
    public int placement(String key, Object world, int x, int y, int z, int side, float hitX, float hitY,
                         float hitZ, int meta) throws Exception {
        return services.items().<Integer>inLegacy(() -> (Integer) blockType.getMethod("func_149660_a", worldType,
                        int.class, int.class, int.class, int.class, float.class, float.class, float.class, int.class)
                .invoke(block(key), world, x, y, z, side, hitX, hitY, hitZ, meta));
    }

    /**
     * Collision boxes are what the block adds for a mask covering its cell and the neighbours
     * (fences and walls reach into them); the outline is its selection box after the bounds are
     * set for this neighbourhood. Both are read at the scene origin, so they are block-local.
     */
    public Shapes shapes(String key, LegacyBlockRendering.View view) throws Exception {
        return services.items().inLegacy(() -> {
            Object block = block(key);
            try (LegacyBlockScene scene = new LegacyBlockScene(services, view)) {
                Object world = scene.world();
                Method box = boxType.getMethod("func_72330_a", double.class, double.class, double.class,
                        double.class, double.class, double.class);
                List<Object> added = new ArrayList<>();
                blockType.getMethod("func_149743_a", worldType, int.class, int.class, int.class, boxType,
                                List.class, services.loader().loadClass("net.minecraft.entity.Entity"))
                        .invoke(block, world, 0, 0, 0, box.invoke(null, -1D, -1D, -1D, 2D, 2D, 2D), added, null);
                List<Box> collision = new ArrayList<>();
                for (Object value : added) collision.add(box(value));
                blockType.getMethod("func_149719_a", accessType, int.class, int.class, int.class)
                        .invoke(block, world, 0, 0, 0);
                Object selected = blockType.getMethod("func_149633_g", worldType, int.class, int.class, int.class)
                        .invoke(block, world, 0, 0, 0);
                boolean replaceable = (Boolean) blockType.getMethod("isReplaceable", accessType, int.class,
                        int.class, int.class).invoke(block, world, 0, 0, 0);
                return new Shapes(List.copyOf(collision), selected == null ? List.of() : List.of(box(selected)),
                        replaceable);
            }
        });
    }

    private Box box(Object value) throws Exception {
        return new Box(boxType.getField("field_72340_a").getDouble(value), boxType.getField("field_72338_b").getDouble(value),
                boxType.getField("field_72339_c").getDouble(value), boxType.getField("field_72336_d").getDouble(value),
                boxType.getField("field_72337_e").getDouble(value), boxType.getField("field_72334_f").getDouble(value));
    }
}
