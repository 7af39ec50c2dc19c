package net.minecraft.world;

import net.minecraft.block.*;
import net.minecraft.tileentity.*;
import net.minecraft.world.biome.*;
import net.minecraftforge.common.util.*;

/** Stand-in for Minecraft 1.7.10: read access to blocks, as renderers and redstone see a world. */
public interface IBlockAccess {
    Block func_147439_a(int x, int y, int z);
    int func_72805_g(int x, int y, int z);
    TileEntity func_147438_o(int x, int y, int z);
    int func_72802_i(int x, int y, int z, int minLight);
    int func_72800_K();
    boolean func_72806_s(int x, int y, int z);
    BiomeGenBase func_72807_a(int x, int z);
    int func_72879_k(int x, int y, int z, int side);
    boolean isSideSolid(int x, int y, int z, ForgeDirection side, boolean fallback);
}
