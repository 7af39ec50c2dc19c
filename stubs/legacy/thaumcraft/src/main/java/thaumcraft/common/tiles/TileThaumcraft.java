package thaumcraft.common.tiles;

import net.minecraft.entity.*;
import net.minecraft.entity.player.*;
import net.minecraft.tileentity.*;

/** Stand-in for Thaumcraft 4: base of its tiles; BlockTC forwards use, collision and comparator here. */
public class TileThaumcraft extends TileEntity {
    public boolean activate(EntityPlayer player, int side) { return false; }
    public void collide(Entity entity) { }
    public int comparator() { return 0; }

    @Override
    public boolean canUpdate() { return false; }

    protected boolean server() { return worldObj != null && !worldObj.field_72995_K; }

    protected TileEntity neighbour(int dx, int dy, int dz) {
        return worldObj == null ? null : worldObj.func_147438_o(field_145851_c + dx, field_145848_d + dy, field_145849_e + dz);
    }
}
