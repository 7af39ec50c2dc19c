package net.minecraft.block;

import java.util.*;
import net.minecraft.block.material.*;
import net.minecraft.client.renderer.texture.*;
import net.minecraft.creativetab.*;
import net.minecraft.entity.*;
import net.minecraft.entity.player.*;
import net.minecraft.item.*;
import net.minecraft.tileentity.*;
import net.minecraft.util.*;
import net.minecraft.world.*;
import net.minecraftforge.common.util.*;

/** Stand-in for Minecraft 1.7.10 (with Forge's hooks): a block type and its default behaviour. */
public class Block {
    public static final RegistryNamespaced field_149771_c = new RegistryNamespaced();

    protected float field_149782_v;
    protected float blockResistance;
    protected int lightValue;
    protected boolean opaque = true;
    protected IIcon blockIcon;
    protected String textureName;
    private String unlocalizedName = "tile.null";
    public final Material blockMaterial;
    public CreativeTabs displayOnCreativeTab;
    public double minX, minY, minZ, maxX = 1, maxY = 1, maxZ = 1;

    static { net.minecraft.init.VanillaContent.registerBlocks(); }

    /**
     * Opacity follows the material's solid flag here; Minecraft's base block is an opaque cube
     * whatever its material.
     */
    protected Block(Material material) { blockMaterial = material; opaque = material.solid; }

    public static int getIdFromBlock(Block block) { return field_149771_c.func_148757_b(block); }

    public Block setHardness(float hardness) {
        field_149782_v = hardness;
        blockResistance = Math.max(blockResistance, hardness * 5);
        return this;
    }
    public Block setLightLevel(float level) { lightValue = (int) (15 * level); return this; }
    public Block setBlockTextureName(String name) { textureName = name; return this; }
    public Block setCreativeTab(CreativeTabs tab) { displayOnCreativeTab = tab; return this; }
    public Block func_149663_c(String name) { unlocalizedName = "tile." + name; return this; }
    public String getUnlocalizedName() { return unlocalizedName; }
    /**
     * Minecraft also appends an underscore and the unlocalized name to this fallback.
     */
    public String getTextureName() { return textureName == null ? "MISSING_ICON_BLOCK_" + getIdFromBlock(this) : textureName; }
    public void setBlockBounds(float x0, float y0, float z0, float x1, float y1, float z1) {
        minX = x0; minY = y0; minZ = z0; maxX = x1; maxY = y1; maxZ = z1;
    }

    public void func_149651_a(IIconRegister register) { blockIcon = register.registerIcon(getTextureName()); }
    public IIcon func_149691_a(int side, int meta) { return blockIcon; }
    public IIcon func_149673_e(IBlockAccess world, int x, int y, int z, int side) { return func_149691_a(side, world.func_72805_g(x, y, z)); }
    public int func_149660_a(World world, int x, int y, int z, int side, float hx, float hy, float hz, int meta) { return meta; }
    public void func_149719_a(IBlockAccess world, int x, int y, int z) { }
    public AxisAlignedBB func_149633_g(World world, int x, int y, int z) {
        return AxisAlignedBB.func_72330_a(x + minX, y + minY, z + minZ, x + maxX, y + maxY, z + maxZ);
    }
    public AxisAlignedBB getCollisionBoundingBoxFromPool(World world, int x, int y, int z) {
        // Non-solid materials give no collision box here; Minecraft's base block always returns
        // its bounds box, leaving air and liquids to override.
        return blockMaterial.solid ? func_149633_g(world, x, y, z) : null;
    }
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void func_149743_a(World world, int x, int y, int z, AxisAlignedBB mask, List list, Entity entity) {
        AxisAlignedBB box = getCollisionBoundingBoxFromPool(world, x, y, z);
        if (box != null && mask.intersectsWith(box)) list.add(box);
    }
    public boolean hasTileEntity(int meta) { return false; }
    public TileEntity createTileEntity(World world, int meta) { return null; }
    public int func_149645_b() { return 0; }
    public float func_149638_a(Entity exploder) { return blockResistance / 5; }
    public int func_149750_m() { return lightValue; }
    public boolean func_149662_c() { return opaque; }
    public int func_149679_a(int fortune, Random random) { return 1; }
    public int func_149692_a(int meta) { return 0; }
    public Item func_149650_a(int meta, Random random, int fortune) { return Item.func_150898_a(this); }
    public void func_149689_a(World world, int x, int y, int z, EntityLivingBase placer, ItemStack stack) { }
    public void func_149670_a(World world, int x, int y, int z, Entity entity) { }
    public void func_149734_b(World world, int x, int y, int z, Random random) { }
    public boolean func_149696_a(World world, int x, int y, int z, int event, int data) { return false; }
    public boolean func_149744_f() { return false; }
    public boolean func_149740_M() { return false; }
    public int func_149736_g(World world, int x, int y, int z, int side) { return 0; }
    public int func_149748_c(IBlockAccess world, int x, int y, int z, int side) { return 0; }
    public int func_149709_b(IBlockAccess world, int x, int y, int z, int side) { return 0; }
    public boolean func_149727_a(World world, int x, int y, int z, EntityPlayer player, int side, float hx, float hy, float hz) { return false; }
    public void func_149674_a(World world, int x, int y, int z, Random random) { }
    public int getRenderBlockPass() { return 0; }
    public boolean canRenderInPass(int pass) { return pass == getRenderBlockPass(); }
    public void func_149695_a(World world, int x, int y, int z, Block neighbour) { }
    public boolean isReplaceable(IBlockAccess world, int x, int y, int z) { return blockMaterial.replaceable; }
    public boolean func_149707_d(World world, int x, int y, int z, int side) {
        return world.func_147439_a(x, y, z).isReplaceable(world, x, y, z);
    }
    public boolean isSideSolid(IBlockAccess world, int x, int y, int z, ForgeDirection side) { return func_149662_c(); }
    public void onBlockAdded(World world, int x, int y, int z) { }
    public void breakBlock(World world, int x, int y, int z, Block block, int meta) {
        if (hasTileEntity(meta)) world.func_147475_p(x, y, z);
    }

    /**
     * Minecraft's block keeps Object's toString; here it gives the registry name when one is set.
     */
    @Override
    public String toString() { String name = field_149771_c.func_148750_c(this); return name == null ? super.toString() : name; }
}
