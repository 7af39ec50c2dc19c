package thaumcraft.common.tiles;

import net.minecraft.entity.player.*;
import net.minecraft.nbt.*;

/** Stand-in for Thaumcraft 4: the arcane ear: use steps its note (0-24). */
public class TileSensor extends TileThaumcraft {
    public byte note;

    @Override
    public boolean activate(EntityPlayer player, int side) {
        note = (byte) ((note + 1) % 25);
        worldObj.func_72908_a(field_145851_c + 0.5, field_145848_d + 0.5, field_145849_e + 0.5, "note.harp", 3.0F, (float) Math.pow(2.0, (note - 12) / 12.0));
        func_70296_d();
        return true;
    }

    @Override
    public void func_145839_a(NBTTagCompound tag) { super.func_145839_a(tag); note = tag.getByte("note"); }

    @Override
    public void func_145841_b(NBTTagCompound tag) { super.func_145841_b(tag); tag.setByte("note", note); }
}
