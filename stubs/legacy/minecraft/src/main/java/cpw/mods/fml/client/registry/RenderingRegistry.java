package cpw.mods.fml.client.registry;

import java.util.*;
import net.minecraft.block.*;
import net.minecraft.client.renderer.*;
import net.minecraft.world.*;

/** Stand-in for FML 1.7.10: custom block render types and their handlers. */
public class RenderingRegistry {
    private static final RenderingRegistry INSTANCE = new RenderingRegistry();
    private final Map<Integer, ISimpleBlockRenderingHandler> blockRenderers = new HashMap<>();
    private int nextRenderId = 42;

    public static RenderingRegistry instance() { return INSTANCE; }
    public static int getNextAvailableRenderId() { return INSTANCE.nextRenderId++; }
    public static void registerBlockHandler(ISimpleBlockRenderingHandler handler) { INSTANCE.blockRenderers.put(handler.getRenderId(), handler); }

    public boolean renderWorldBlock(RenderBlocks renderer, IBlockAccess world, int x, int y, int z, Block block, int modelId) {
        ISimpleBlockRenderingHandler handler = blockRenderers.get(modelId);
        return handler != null && handler.renderWorldBlock(world, x, y, z, block, modelId, renderer);
    }

    public void renderInventoryBlock(RenderBlocks renderer, Block block, int metadata, int modelId) {
        ISimpleBlockRenderingHandler handler = blockRenderers.get(modelId);
        if (handler != null) handler.renderInventoryBlock(block, metadata, modelId, renderer);
    }

    public boolean renderItemAsFull3DBlock(int modelId) {
        ISimpleBlockRenderingHandler handler = blockRenderers.get(modelId);
        return handler != null && handler.shouldRender3DInInventory(modelId);
    }
}
