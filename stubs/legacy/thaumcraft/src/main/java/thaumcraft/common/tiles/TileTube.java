package thaumcraft.common.tiles;

import net.minecraft.nbt.*;
import net.minecraft.tileentity.*;
import net.minecraftforge.common.util.*;

/** Stand-in for Thaumcraft 4: an essentia tube: pulls one point from an alembic and hands it on to a jar or a further tube. */
public class TileTube extends TileEssentia {
    private int ticks, from = -1;

    public TileTube() { super(1); }

    @Override public boolean canUpdate() { return true; }

    public boolean open() { return true; }

    @Override
    public void func_145845_h() {
        if (!server() || ++ticks % 5 != 0 || !open()) return;
        for (ForgeDirection d : ForgeDirection.VALID_DIRECTIONS) {
            TileEntity next = neighbour(d.offsetX, d.offsetY, d.offsetZ);
            if (amount == 0 && next instanceof TileAlembic alembic && alembic.aspect != null) {
                addToContainer(alembic.aspect, 1);
                alembic.takeFromContainer(aspect, 1);
                from = d.ordinal();
            }
        }
        if (amount == 0) return;
        for (ForgeDirection d : ForgeDirection.VALID_DIRECTIONS) {
            TileEntity next = neighbour(d.offsetX, d.offsetY, d.offsetZ);
            boolean accepts = next instanceof TileJarFillable || (next instanceof TileTube tube && tube.open() && tube.amount == 0 && d.ordinal() != from);
            if (accepts && ((TileEssentia) next).addToContainer(aspect, 1) == 0) {
                if (next instanceof TileTube tube) tube.from = d.getOpposite().ordinal();
                takeFromContainer(aspect, 1);
                return;
            }
        }
    }

    @Override
    public void func_145839_a(NBTTagCompound tag) { super.func_145839_a(tag); from = tag.func_74764_b("From") ? tag.getByte("From") : -1; }

    @Override
    public void func_145841_b(NBTTagCompound tag) { super.func_145841_b(tag); tag.setByte("From", (byte) from); }
}
