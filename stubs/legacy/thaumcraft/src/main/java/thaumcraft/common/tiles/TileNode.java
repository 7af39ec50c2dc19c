package thaumcraft.common.tiles;

import net.minecraft.nbt.*;
import thaumcraft.api.aspects.*;

/** Stand-in for Thaumcraft 4: an aura node; wands draw vis from its aspects (the list given is kept, not copied). */
public class TileNode extends TileThaumcraft implements IAspectContainer {
    private AspectList aspects = new AspectList();
    public int nodeType;

    @Override public AspectList getAspects() { return aspects; }
    @Override public void setAspects(AspectList list) { aspects = list; func_70296_d(); }

    @Override
    public int addToContainer(Aspect aspect, int amount) { aspects.add(aspect, amount); func_70296_d(); return 0; }

    @Override
    public boolean takeFromContainer(Aspect aspect, int amount) {
        boolean taken = aspects.reduce(aspect, amount);
        if (taken) func_70296_d();
        return taken;
    }

    @Override
    public void func_145839_a(NBTTagCompound tag) { super.func_145839_a(tag); aspects.readFromNBT(tag); nodeType = tag.getInteger("type"); }

    @Override
    public void func_145841_b(NBTTagCompound tag) { super.func_145841_b(tag); aspects.writeToNBT(tag); tag.func_74768_a("type", nodeType); }
}
