package github.com.gengyoubo.mfcl.legacy1710;

import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderBlocks;
import net.minecraft.client.renderer.texture.TextureMap;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.client.MinecraftForgeClient;

/**
 * Runs a legacy block's own inventory renderer against the legacy Tessellator; what it draws
 * reaches the mod through the Tessellator's capture hook.
 */
public final class LegacyBlockRenderer {
    private final RenderBlocks renderer = new RenderBlocks();

    public LegacyBlockRenderer() {
    }

    /** False when the block is unknown, has no 3D inventory form or skips this render pass. */
    public boolean renderInventory(String key, int metadata, int pass) {
        Block block = (Block) Block.field_149771_c.func_82594_a(key);
        if (block == null || !RenderBlocks.func_147739_a(block.func_149645_b()) || !block.canRenderInPass(pass))
            return false;
        int previous = MinecraftForgeClient.getRenderPass();
        ForgeHooksClient.setRenderPass(pass);
        try {
            // RenderItem binds the block atlas before an item block draws, so icons resolve there.
            Minecraft minecraft = Minecraft.func_71410_x();
            if (minecraft != null && minecraft.getTextureManager() != null)
                minecraft.getTextureManager().bindTexture(TextureMap.locationBlocksTexture);
            renderer.renderBlockAsItem(block, metadata, 1.0F);
            return true;
        } finally {
            ForgeHooksClient.setRenderPass(previous);
        }
    }
}
