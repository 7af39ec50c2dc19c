package thaumcraft.common.items;

import net.minecraft.entity.player.*;
import net.minecraft.item.*;
import net.minecraft.nbt.*;
import net.minecraft.world.*;
import thaumcraft.api.aspects.*;
import thaumcraft.common.tiles.*;

/** Stand-in for Thaumcraft 4: phials (0 empty, 1 holding 8 essentia): fill from or empty into a jar. */
public class ItemEssence extends ItemMeta {
    public ItemEssence() { super("phial_empty", "phial_full"); setMaxStackSize(64); }

    @Override
    public boolean onItemUseFirst(ItemStack stack, EntityPlayer player, World world, int x, int y, int z, int side, float hx, float hy, float hz) {
        if (world.field_72995_K || !(world.func_147438_o(x, y, z) instanceof TileEssentia jar)) return false;
        if (stack.func_77960_j() == 0 && jar.aspect != null && jar.amount >= 8) {
            Aspect aspect = jar.aspect;
            jar.takeFromContainer(aspect, 8);
            ItemStack full = new ItemStack(this, 1, 1);
            full.func_77982_d(new NBTTagCompound());
            new AspectList().add(aspect, 8).writeToNBT(full.func_77978_p());
            stack.field_77994_a--;
            if (!player.field_71071_by.addItemStackToInventory(full)) return true;
            return true;
        }
        if (stack.func_77960_j() == 1 && stack.func_77978_p() != null) {
            AspectList held = new AspectList();
            held.readFromNBT(stack.func_77978_p());
            Aspect aspect = held.size() == 0 ? null : held.getAspects()[0];
            if (aspect == null || jar.addToContainer(aspect, 8) != 0) return false;
            stack.setItemDamage(0);
            stack.func_77982_d(null);
            return true;
        }
        return false;
    }
}
