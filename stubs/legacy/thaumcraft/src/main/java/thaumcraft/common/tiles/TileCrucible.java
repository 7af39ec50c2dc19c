package thaumcraft.common.tiles;

import net.minecraft.block.*;
import net.minecraft.entity.player.*;
import net.minecraft.init.*;
import net.minecraft.item.*;
import net.minecraft.nbt.*;
import net.minecraftforge.fluids.*;

/** Stand-in for Thaumcraft 4: the crucible: a water tank that heats over lava. */
public class TileCrucible extends TileThaumcraft {
    public FluidTank tank = new FluidTank(1000);
    public short heat;

    @Override public boolean canUpdate() { return true; }

    @Override
    public void func_145845_h() {
        Block below = worldObj.func_147439_a(field_145851_c, field_145848_d - 1, field_145849_e);
        short before = heat;
        if (below == Blocks.lava) heat = (short) Math.min(heat + 1, 200);
        else if (heat > 0) heat--;
        if (heat != before && heat % 10 == 0) func_70296_d();
    }

    @Override
    public boolean activate(EntityPlayer player, int side) {
        ItemStack held = player.getHeldItem();
        if (held == null || held.func_77973_b() != Items.water_bucket || tank.fill(new FluidStack(FluidRegistry.WATER, 1000), false) == 0) return false;
        tank.fill(new FluidStack(FluidRegistry.WATER, 1000), true);
        player.field_71071_by.func_70299_a(player.field_71071_by.field_70461_c, new ItemStack(Items.bucket));
        func_70296_d();
        return true;
    }

    public void spill() { tank.drain(tank.getCapacity(), true); func_70296_d(); }

    @Override
    public void func_145839_a(NBTTagCompound tag) { super.func_145839_a(tag); heat = tag.getShort("Heat"); tank.readFromNBT(tag); }

    @Override
    public void func_145841_b(NBTTagCompound tag) { super.func_145841_b(tag); tag.setShort("Heat", heat); tank.writeToNBT(tag); }
}
