package cpw.mods.fml.client.registry;

import net.minecraft.client.*;
import net.minecraft.client.renderer.tileentity.*;
import net.minecraft.client.settings.*;
import net.minecraft.tileentity.*;

/** Stand-in for FML 1.7.10: client-only registrations (key bindings, tile renderers). */
public class ClientRegistry {
    public static void registerKeyBinding(KeyBinding key) {
        if (Minecraft.func_71410_x() != null) Minecraft.func_71410_x().field_71474_y.keyBindings.add(key);
    }

    public static void bindTileEntitySpecialRenderer(Class<? extends TileEntity> type, TileEntitySpecialRenderer renderer) {
        // Unlike FML, the renderer is never handed the dispatcher through func_147497_a.
        TileEntityRendererDispatcher.field_147556_a.mapSpecialRenderers.put(type, renderer);
    }
}
