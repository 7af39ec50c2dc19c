package thaumcraft.common.tiles;

import net.minecraft.inventory.*;
import net.minecraft.item.*;
import net.minecraft.nbt.*;
import net.minecraft.tileentity.*;
import thaumcraft.api.*;
import thaumcraft.api.aspects.*;

/** Stand-in for Thaumcraft 4: the alchemical furnace: burns fuel (slot 1) to boil items (slot 0) into essentia. */
public class TileAlchemyFurnace extends TileInventory implements ISidedInventory {
    public static final int CAPACITY = 50, COOK_TIME = 40;
    public AspectList aspects = new AspectList();
    public int furnaceBurnTime, currentItemBurnTime, furnaceCookTime;

    public TileAlchemyFurnace() { super(2); }

    @Override public boolean canUpdate() { return true; }

    @Override
    public void func_145845_h() {
        if (!server()) return;
        boolean changed = false;
        if (furnaceBurnTime > 0) furnaceBurnTime--;
        AspectList tags = ThaumcraftApi.getObjectTags(contents[0]);
        boolean cookable = tags != null && aspects.visSize() + tags.visSize() <= CAPACITY;
        if (cookable && furnaceBurnTime == 0 && TileEntityFurnace.getItemBurnTime(contents[1]) > 0) {
            currentItemBurnTime = furnaceBurnTime = TileEntityFurnace.getItemBurnTime(contents[1]);
            decrStackSize(1, 1);
            changed = true;
        }
        if (cookable && furnaceBurnTime > 0) {
            // In this stub each item always takes COOK_TIME ticks, while Thaumcraft's furnace also
            // speeds up with adjacent arcane bellows.
            if (++furnaceCookTime >= COOK_TIME) {
                furnaceCookTime = 0;
                tags.aspects.forEach(aspects::add);
                decrStackSize(0, 1);
                changed = true;
            }
        } else { furnaceCookTime = 0; }
        if (changed) func_70296_d();
    }

    public Aspect takeOne() {
        if (aspects.size() == 0) return null;
        Aspect aspect = aspects.getAspects()[0];
        aspects.reduce(aspect, 1);
        func_70296_d();
        return aspect;
    }

    @Override
    public boolean func_94041_b(int slot, ItemStack stack) {
        return slot == 0 ? ThaumcraftApi.getObjectTags(stack) != null : TileEntityFurnace.getItemBurnTime(stack) > 0;
    }

    @Override public int[] func_94128_d(int side) { return side == 1 ? new int[0] : side == 0 ? new int[] { 1 } : new int[] { 0, 1 }; }
    @Override public boolean func_102007_a(int slot, ItemStack stack, int side) { return func_94041_b(slot, stack); }
    @Override public boolean func_102008_b(int slot, ItemStack stack, int side) { return false; }

    @Override
    public void func_145839_a(NBTTagCompound tag) {
        super.func_145839_a(tag);
        aspects.readFromNBT(tag);
        furnaceBurnTime = tag.getShort("BurnTime");
        furnaceCookTime = tag.getShort("CookTime");
    }

    @Override
    public void func_145841_b(NBTTagCompound tag) {
        super.func_145841_b(tag);
        aspects.writeToNBT(tag);
        tag.setShort("BurnTime", (short) furnaceBurnTime);
        tag.setShort("CookTime", (short) furnaceCookTime);
    }
}
