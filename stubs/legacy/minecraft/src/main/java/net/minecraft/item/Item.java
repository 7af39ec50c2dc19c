package net.minecraft.item;

import java.util.*;
import net.minecraft.block.*;
import net.minecraft.client.renderer.texture.*;
import net.minecraft.creativetab.*;
import net.minecraft.entity.*;
import net.minecraft.entity.player.*;
import net.minecraft.util.*;
import net.minecraft.world.*;

/** Stand-in for Minecraft 1.7.10 (with Forge's hooks): an item type and its default behaviour. */
public class Item {
    public static final RegistryNamespaced field_150901_e = new RegistryNamespaced();
    static final Map<Block, Item> BLOCK_ITEMS = new IdentityHashMap<>();

    protected int maxStackSize = 64;
    private int maxDamage;
    protected boolean hasSubtypes;
    protected IIcon itemIcon;
    protected String iconString;
    private String unlocalizedName = "null";
    private CreativeTabs tabToDisplayOn;

    static { net.minecraft.init.VanillaContent.registerItems(); }

    public static int getIdFromItem(Item item) { return field_150901_e.func_148757_b(item); }
    public static Item func_150899_d(int id) { return (Item) field_150901_e.func_148754_a(id); }
    public static Item func_150898_a(Block block) { return BLOCK_ITEMS.get(block); }

    public Item setMaxStackSize(int size) { maxStackSize = size; return this; }
    public Item setMaxDamage(int damage) { maxDamage = damage; return this; }
    public Item setHasSubtypes(boolean value) { hasSubtypes = value; return this; }
    public Item setCreativeTab(CreativeTabs tab) { tabToDisplayOn = tab; return this; }
    public CreativeTabs getCreativeTab() { return tabToDisplayOn; }
    public Item setTextureName(String name) { iconString = name; return this; }
    public Item func_77655_b(String name) { unlocalizedName = name; return this; }
    public String func_77658_a() { return "item." + unlocalizedName; }
    public String func_77667_c(ItemStack stack) { return func_77658_a(); }
    public String func_77653_i(ItemStack stack) { return StatCollector.func_74838_a(func_77667_c(stack) + ".name").trim(); }
    public boolean isDamageable() { return maxDamage > 0 && !hasSubtypes; }

    public void func_94581_a(IIconRegister register) {
        // A missing texture name gives MISSING_ICON_ITEM_ plus the id only; Minecraft also appends
        // an underscore and the unlocalized name.
        itemIcon = register.registerIcon(iconString == null ? "MISSING_ICON_ITEM_" + getIdFromItem(this) : iconString);
    }
    public IIcon func_77617_a(int meta) { return itemIcon; }
    public IIcon getIcon(ItemStack stack, int pass) { return func_77617_a(stack.func_77960_j()); }
    public IIcon getIcon(ItemStack stack, int pass, EntityPlayer player, ItemStack using, int useRemaining) { return getIcon(stack, pass); }
    public int func_82790_a(ItemStack stack, int pass) { return 0xFFFFFF; }
    public int func_94901_k() { return 1; }
    @SuppressWarnings("rawtypes")
    public void func_77624_a(ItemStack stack, EntityPlayer player, List lines, boolean advanced) { }
    public boolean requiresMultipleRenderPasses() { return false; }
    public int getRenderPasses(int meta) { return requiresMultipleRenderPasses() ? 2 : 1; }
    public int getItemStackLimit(ItemStack stack) { return maxStackSize; }
    public int getMaxDamage(ItemStack stack) { return maxDamage; }
    public CreativeTabs[] getCreativeTabs() { return new CreativeTabs[] { tabToDisplayOn }; }
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void func_150895_a(Item item, CreativeTabs tab, List list) { list.add(new ItemStack(item, 1, 0)); }
    public int func_77619_b() { return 0; }
    public void onArmorTick(World world, EntityPlayer player, ItemStack stack) { }
    public String getArmorTexture(ItemStack stack, Entity entity, int slot, String type) { return null; }
    public EnumAction func_77661_b(ItemStack stack) { return EnumAction.none; }
    public int func_77626_a(ItemStack stack) { return 0; }
    public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player) { return stack; }
    public void onUsingTick(ItemStack stack, EntityPlayer player, int remaining) { }
    public void func_77663_a(ItemStack stack, World world, Entity holder, int slot, boolean held) { }
    public void func_77615_a(ItemStack stack, World world, EntityPlayer player, int remaining) { }
    public boolean func_82789_a(ItemStack target, ItemStack material) { return false; }
    public boolean onItemUseFirst(ItemStack stack, EntityPlayer player, World world, int x, int y, int z, int side, float hx, float hy, float hz) { return false; }
    public boolean func_77648_a(ItemStack stack, EntityPlayer player, World world, int x, int y, int z, int side, float hx, float hy, float hz) { return false; }

    @Override
    public String toString() { String name = field_150901_e.func_148750_c(this); return name == null ? super.toString() : name; }
}
