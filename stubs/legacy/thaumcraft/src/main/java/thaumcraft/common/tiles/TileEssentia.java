package thaumcraft.common.tiles;

import net.minecraft.nbt.*;
import thaumcraft.api.aspects.*;

/** Stand-in for Thaumcraft 4: a tile holding up to maxAmount of a single essentia aspect. */
public class TileEssentia extends TileThaumcraft implements IAspectContainer {
    public Aspect aspect;
    public int amount;
    protected int maxAmount;

    public TileEssentia(int max) { maxAmount = max; }

    @Override
    public AspectList getAspects() { return aspect == null ? new AspectList() : new AspectList().add(aspect, amount); }

    @Override
    public void setAspects(AspectList list) {
        Aspect[] held = list.getAspects();
        aspect = held.length == 0 ? null : held[0];
        amount = aspect == null ? 0 : Math.min(maxAmount, list.getAmount(aspect));
    }

    @Override
    public int addToContainer(Aspect add, int count) {
        if (add == null || (aspect != null && aspect != add && amount > 0)) return count;
        int taken = Math.min(count, maxAmount - amount);
        if (taken > 0) { aspect = add; amount += taken; func_70296_d(); }
        return count - taken;
    }

    @Override
    public boolean takeFromContainer(Aspect take, int count) {
        if (take != aspect || amount < count) return false;
        amount -= count;
        if (amount == 0) aspect = null;
        func_70296_d();
        return true;
    }

    @Override
    public void func_145839_a(NBTTagCompound tag) {
        super.func_145839_a(tag);
        aspect = Aspect.getAspect(tag.func_74779_i("Aspect"));
        amount = tag.getShort("Amount");
    }

    @Override
    public void func_145841_b(NBTTagCompound tag) {
        super.func_145841_b(tag);
        if (aspect != null) tag.func_74778_a("Aspect", aspect.getTag());
        tag.setShort("Amount", (short) amount);
    }
}
