package thaumcraft.common.blocks;

import net.minecraft.block.*;
import net.minecraft.block.material.*;
import net.minecraft.client.renderer.texture.*;
import net.minecraft.creativetab.*;
import net.minecraft.entity.*;
import net.minecraft.entity.player.*;
import net.minecraft.tileentity.*;
import net.minecraft.util.*;
import net.minecraft.world.*;
import thaumcraft.common.tiles.*;

/** Stand-in for Thaumcraft 4: a metadata block whose metas may carry a tile; use and comparator go to the tile. */
public class BlockTC extends Block {
    private final String[] textures;
    private final IIcon[] icons;
    private final Class<?>[] tiles = new Class<?>[16];
    private int renderType;

    public BlockTC(Material material, boolean opaque, String... textures) {
        super(material);
        this.opaque = opaque;
        this.textures = textures;
        icons = new IIcon[textures.length];
        setHardness(2).setCreativeTab(CreativeTabs.tabMisc);
    }

    public BlockTC tile(int meta, Class<? extends TileEntity> type) { tiles[meta] = type; return this; }
    public BlockTC renderType(int type) { renderType = type; return this; }

    @Override
    public void func_149651_a(IIconRegister register) {
        for (int i = 0; i < textures.length; i++) if (textures[i] != null) icons[i] = register.registerIcon("thaumcraft:" + textures[i]);
    }

    @Override
    public IIcon func_149691_a(int side, int meta) { return meta < icons.length && icons[meta] != null ? icons[meta] : icons[0]; }
    @Override public boolean hasTileEntity(int meta) { return tiles[meta & 15] != null; }
    @Override public int func_149645_b() { return renderType; }
    @Override public int func_149692_a(int meta) { return meta; }
    @Override public boolean func_149740_M() { return true; }

    @Override
    public TileEntity createTileEntity(World world, int meta) {
        try {
            return tiles[meta & 15] == null ? null : (TileEntity) tiles[meta & 15].getConstructor().newInstance();
        } catch (ReflectiveOperationException failure) { throw new IllegalStateException(failure); }
    }

    @Override
    public boolean func_149727_a(World world, int x, int y, int z, EntityPlayer player, int side, float hx, float hy, float hz) {
        return world.func_147438_o(x, y, z) instanceof TileThaumcraft tile && tile.activate(player, side);
    }

    @Override
    public int func_149736_g(World world, int x, int y, int z, int side) {
        return world.func_147438_o(x, y, z) instanceof TileThaumcraft tile ? tile.comparator() : 0;
    }

    public static class Colliding extends BlockTC {
        public Colliding(Material material, boolean opaque, String... textures) { super(material, opaque, textures); }

        @Override
        public void func_149670_a(World world, int x, int y, int z, Entity entity) {
            if (world.func_147438_o(x, y, z) instanceof TileThaumcraft tile) tile.collide(entity);
        }
    }
}
