package net.minecraft.client.renderer.texture;

import java.util.*;
import net.minecraft.block.*;
import net.minecraft.item.*;
import net.minecraft.util.*;

/** Stand-in for Minecraft 1.7.10: the block (type 0) and item (type 1) atlases. */
public class TextureMap implements IIconRegister {
    public static final int SIZE = 64;
    public static final TextureMap blocks = new TextureMap(0, "textures/blocks");
    public static final TextureMap items = new TextureMap(1, "textures/items");
    public static final ResourceLocation locationBlocksTexture = new ResourceLocation("textures/atlas/blocks.png");
    public static final ResourceLocation locationItemsTexture = new ResourceLocation("textures/atlas/items.png");
    public static final ResourceLocation field_110575_b = locationBlocksTexture, field_110576_c = locationItemsTexture;

    public final int textureType;
    public final String basePath;
    public final Map<String, TextureAtlasSprite> field_110574_e = new LinkedHashMap<>();

    public TextureMap(int type, String basePath) { textureType = type; this.basePath = basePath; }

    @Override
    public synchronized IIcon func_94245_a(String name) {
        TextureAtlasSprite icon = field_110574_e.get(name);
        if (icon != null) return icon;
        // Cells go in registration order on a fixed 64 by 64 grid, so the 65th name gets u 0 and v
        // 1/64, while vanilla lays sprites out when stitching.
        int cell = field_110574_e.size();
        float u = (float) (cell % SIZE) / SIZE, v = (float) (cell / SIZE) / SIZE, step = 1F / SIZE;
        icon = new TextureAtlasSprite(name, u, u + step, v, v + step);
        field_110574_e.put(name, icon);
        return icon;
    }

    public static void registerAll() {
        for (Object block : Block.field_149771_c) ((Block) block).func_149651_a(blocks);
        for (Object item : Item.field_150901_e) ((Item) item).func_94581_a(items);
    }
}
