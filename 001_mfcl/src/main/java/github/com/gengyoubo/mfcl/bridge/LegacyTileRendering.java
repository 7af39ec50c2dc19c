/*
 * Captures what legacy tile-entity special renderers draw and keeps the legacy camera globals in
 * step with the host view. The constructor resolves the dispatcher singleton, its per-tile lookup
 * and the render method once, and hasRenderer and capture reuse them. capture opens a
 * LegacyWorldGraphics frame, runs the renderer inside a pushed matrix and passes the recorded
 * primitives to LegacyIconResolver with the items service's icon layout. view writes the
 * RenderManager, dispatcher, particle and ActiveRenderInfo statics that renderers read.
 */
package github.com.gengyoubo.mfcl.bridge;

import java.lang.reflect.Method;
import java.util.List;

/** Runs legacy TileEntitySpecialRenderers under capture and keeps the legacy camera state they read. */
public final class LegacyTileRendering {
    private final LegacyServices services;
    private final ClassLoader loader;
    /**
     * Read once from a static field at construction; every lookup goes through this instance.
     */
    private final Object dispatcher;
    /**
     * Gives the special renderer for a tile, or null when the tile has none.
     */
    private final Method lookup;
    /**
     * Resolved on the base renderer class, so invoking it dispatches to each renderer's own
     * override.
     */
    private final Method render;

    public LegacyTileRendering(LegacyServices services) throws Exception {
        this.services = services;
        loader = services.loader();
        Class<?> tileType = loader.loadClass("net.minecraft.tileentity.TileEntity");
        Class<?> dispatcherType = loader.loadClass(
                "net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher");
        dispatcher = dispatcherType.getField("field_147556_a").get(null);
        lookup = dispatcherType.getMethod("func_147547_b", tileType);
        render = loader.loadClass("net.minecraft.client.renderer.tileentity.TileEntitySpecialRenderer")
                .getMethod("renderTileEntityAt", tileType, double.class, double.class, double.class, float.class);
    }

    public boolean hasRenderer(Object legacyTile) throws Exception {
        // A null tile short-circuits, so the lookup is never invoked with null.
        return legacyTile != null && lookup.invoke(dispatcher, legacyTile) != null;
    }

    /**
     * Draws the tile at the origin, as the host pose already sits at the block, and returns what it
     * drew with atlas icons resolved; empty when the tile has no special renderer.
     */
    public List<LegacyVertexStream.Primitive> capture(Object legacyTile, float partialTicks) throws Exception {
        return services.items().inLegacy(() -> {
            // Repeats the lookup instead of calling hasRenderer, so a tile without a renderer
            // returns an empty list before any frame is opened.
            Object renderer = legacyTile == null ? null : lookup.invoke(dispatcher, legacyTile);
            if (renderer == null) return List.of();
            // try-with-resources closes the frame even when rendering throws, which pops the
            // capture and restores the texture bound before it.
            try (LegacyWorldGraphics.Frame frame = LegacyWorldGraphics.begin()) {
                // The offsets are zero because the host pose is already at the block. The push and
                // pop keep any matrix changes the renderer leaves out of later captures.
                LegacyWorldGraphics.isolated(loader,
                        () -> render.invoke(renderer, legacyTile, 0.0, 0.0, 0.0, partialTicks));
                // Resolution happens before the frame closes, using the frame's copy of the
                // primitives.
                return LegacyIconResolver.resolve(frame.primitives(), services.items().iconLayout());
            }
        });
    }

    /**
     * Points the legacy render state at the host camera: RenderManager, the dispatcher's player
     * position, particle interpolation origin, ActiveRenderInfo rotation and the player's tick age.
     */
    public void view(Object legacyWorld, double x, double y, double z, float yaw, float pitch, int ticks)
            throws Exception {
        services.items().inLegacy(() -> {
            Class<?> managerType = loader.loadClass("net.minecraft.client.renderer.entity.RenderManager");
            Object manager = managerType.getField("instance").get(null);
            managerType.getField("renderPosX").setDouble(manager, x);
            managerType.getField("renderPosY").setDouble(manager, y);
            managerType.getField("renderPosZ").setDouble(manager, z);
            // Mind the crossing: yaw goes to playerViewY and pitch to playerViewX.
            managerType.getField("playerViewY").setFloat(manager, yaw);
            managerType.getField("playerViewX").setFloat(manager, pitch);
            managerType.getField("worldObj").set(manager, legacyWorld);
            Class<?> dispatcherType = loader.loadClass(
                    "net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher");
            // The same position is written again, because the dispatcher's static player
            // coordinates are separate from RenderManager's.
            dispatcherType.getField("staticPlayerX").setDouble(null, x);
            dispatcherType.getField("staticPlayerY").setDouble(null, y);
            dispatcherType.getField("staticPlayerZ").setDouble(null, z);
            Class<?> particle = loader.loadClass("net.minecraft.client.particle.EntityFX");
            // The particle interpolation origin is set to the camera with no partial-tick offset.
            particle.getField("interpPosX").setDouble(null, x);
            particle.getField("interpPosY").setDouble(null, y);
            particle.getField("interpPosZ").setDouble(null, z);
            // The same billboard axes 1.7.10 derives from the view angles for particles.
            double yawRad = Math.toRadians(yaw);
            double pitchRad = Math.toRadians(pitch);
            // Example: yaw 90 and pitch 0 give rotationX of about 0, rotationZ 1, rotationYZ and
            // rotationXY 0, and rotationXZ 1.
            float rotationX = (float) Math.cos(yawRad);
            float rotationZ = (float) Math.sin(yawRad);
            Class<?> info = loader.loadClass("net.minecraft.client.renderer.ActiveRenderInfo");
            info.getField("rotationX").setFloat(null, rotationX);
            info.getField("rotationZ").setFloat(null, rotationZ);
            // Pitch only scales the cross terms. At pitch 90, rotationXZ is about 0, and
            // rotationYZ and rotationXY take the full -rotationZ and rotationX.
            info.getField("rotationYZ").setFloat(null, (float) (-rotationZ * Math.sin(pitchRad)));
            info.getField("rotationXY").setFloat(null, (float) (rotationX * Math.sin(pitchRad)));
            info.getField("rotationXZ").setFloat(null, (float) Math.cos(pitchRad));
            Class<?> mc = loader.loadClass("net.minecraft.client.Minecraft");
            Object minecraft = mc.getMethod("func_71410_x").invoke(null);
            // Either the Minecraft singleton or its player may be null; in that case the tick age
            // is simply not written.
            Object player = minecraft == null ? null : mc.getField("field_71439_g").get(minecraft);
            // Animated renderers age by the viewer's ticks.
            if (player != null) loader.loadClass("net.minecraft.entity.Entity")
                    .getField("field_70173_aa").setInt(player, ticks);
            // null only satisfies the value-returning callback that inLegacy takes.
            return null;
        });
    }
}
