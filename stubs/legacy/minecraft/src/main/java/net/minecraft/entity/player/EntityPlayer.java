package net.minecraft.entity.player;

import com.mojang.authlib.*;
import cpw.mods.fml.common.network.internal.*;
import java.util.*;
import net.minecraft.command.*;
import net.minecraft.entity.*;
import net.minecraft.inventory.*;
import net.minecraft.item.*;
import net.minecraft.nbt.*;
import net.minecraft.util.*;
import net.minecraft.world.*;

/** Stand-in for Minecraft 1.7.10: a player with inventory, containers, item use and chat. */
public class EntityPlayer extends EntityLivingBase implements ICommandSender {
    public InventoryPlayer field_71071_by = new InventoryPlayer(this);
    private GameProfile field_146106_i;
    public float eyeHeight = 1.62F;
    public PlayerCapabilities field_71075_bZ = new PlayerCapabilities();
    public Container field_71069_bz;
    public Container field_71070_bA;
    private ItemStack itemInUse;
    private int itemInUseCount;
    public final List<String> chatMessages = new ArrayList<>();

    public EntityPlayer(World world, GameProfile profile) {
        super(world);
        field_146106_i = profile;
        field_71069_bz = new ContainerPlayer(field_71071_by, world == null || !world.field_72995_K, this);
        field_71070_bA = field_71069_bz;
    }

    public GameProfile func_146103_bH() { return field_146106_i; }
    public ItemStack getHeldItem() { return field_71071_by.getCurrentItem(); }

    /**
     * Stores only the held stack here; Minecraft stores whatever stack it is given.
     */
    public void func_71008_a(ItemStack stack, int count) { if (stack == getHeldItem()) { itemInUse = stack; itemInUseCount = count; } }

    public boolean func_71039_bw() { return itemInUse != null; }

    public void clearItemInUse() { itemInUse = null; itemInUseCount = 0; }

    public void openGui(Object mod, int id, World world, int x, int y, int z) { FMLNetworkHandler.openGui(this, mod, id, world, x, y, z); }

    public boolean isCreative() { return field_71075_bZ.field_75098_d; }

    @Override
    public String func_70005_c_() { return field_146106_i == null ? "Player" : field_146106_i.getName(); }

    public IChatComponent func_145748_c_() { return new ChatComponentText(func_70005_c_()); }
    public void func_145747_a(IChatComponent message) { chatMessages.add(message.func_150260_c()); }
    public boolean func_70003_b(int level, String command) { return level <= 0 || isCreative(); }
    public ChunkCoordinates func_82114_b() {
        return new ChunkCoordinates((int) Math.floor(field_70165_t), (int) Math.floor(field_70163_u + 0.5), (int) Math.floor(field_70161_v));
    }
    public World func_130014_f_() { return field_70170_p; }

    @Override
    public void func_70014_b(NBTTagCompound tag) {
        // Writes only the inventory and selected slot, with no super call; Minecraft also saves
        // experience, food, abilities and the ender chest.
        tag.func_74782_a("Inventory", field_71071_by.writeToNBT(new net.minecraft.nbt.NBTTagList()));
        tag.func_74768_a("SelectedItemSlot", field_71071_by.field_70461_c);
    }

    @Override
    public void func_70037_a(NBTTagCompound tag) {
        field_71071_by.readFromNBT(tag.getTagList("Inventory"));
        field_71071_by.field_70461_c = tag.getInteger("SelectedItemSlot");
    }
}
