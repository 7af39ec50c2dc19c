package thaumcraft.common.tiles;

import net.minecraft.entity.player.*;
import net.minecraft.nbt.*;

/** Stand-in for Thaumcraft 4: a tube valve: use toggles it; a redstone signal closes it. */
public class TileTubeValve extends TileTube {
    public boolean allowFlow = true;
    private boolean wasPowered;

    @Override public boolean open() { return allowFlow; }

    @Override
    public boolean activate(EntityPlayer player, int side) { allowFlow = !allowFlow; func_70296_d(); return true; }

    @Override
    public void func_145845_h() {
        if (server()) {
            boolean powered = worldObj.func_72864_z(field_145851_c, field_145848_d, field_145849_e);
            if (powered != wasPowered) { wasPowered = powered; allowFlow = !powered; func_70296_d(); }
        }
        super.func_145845_h();
    }

    @Override
    public void func_145839_a(NBTTagCompound tag) {
        super.func_145839_a(tag);
        allowFlow = tag.getBoolean("Flow");
        wasPowered = tag.getBoolean("Powered");
    }

    @Override
    public void func_145841_b(NBTTagCompound tag) {
        super.func_145841_b(tag);
        tag.setBoolean("Flow", allowFlow);
        tag.setBoolean("Powered", wasPowered);
    }
}
