package thaumcraft.api.aspects;

import java.util.*;
import net.minecraft.nbt.*;

/** Stand-in for Thaumcraft 4: aspects with amounts. */
public class AspectList {
    public final LinkedHashMap<Aspect, Integer> aspects = new LinkedHashMap<>();

    public AspectList add(Aspect aspect, int amount) {
        if (aspect != null && amount > 0) aspects.merge(aspect, amount, Integer::sum);
        return this;
    }

    public boolean reduce(Aspect aspect, int amount) {
        int have = getAmount(aspect);
        if (have < amount) return false;
        if (have == amount) aspects.remove(aspect); else aspects.put(aspect, have - amount);
        return true;
    }

    public AspectList remove(Aspect aspect) { aspects.remove(aspect); return this; }
    public int getAmount(Aspect aspect) { return aspects.getOrDefault(aspect, 0); }
    public Aspect[] getAspects() { return aspects.keySet().toArray(new Aspect[0]); }
    public int size() { return aspects.size(); }
    public int visSize() { return aspects.values().stream().mapToInt(Integer::intValue).sum(); }

    public AspectList copy() { AspectList copy = new AspectList(); copy.aspects.putAll(aspects); return copy; }

    public void readFromNBT(NBTTagCompound tag) {
        aspects.clear();
        // Reads a compound keyed by aspect tag in this stub, unlike Thaumcraft, which keeps
        // Aspects as a list of compounds with key and amount.
        NBTTagCompound list = tag.func_74775_l("Aspects");
        for (String key : list.func_150296_c()) add(Aspect.getAspect(key), list.getInteger(key));
    }

    public void writeToNBT(NBTTagCompound tag) {
        NBTTagCompound list = new NBTTagCompound();
        aspects.forEach((a, n) -> list.func_74768_a(a.getTag(), n));
        tag.func_74782_a("Aspects", list);
    }

    @Override
    public String toString() { return aspects.toString(); }
}
