package net.minecraft.nbt;

import java.util.*;

/** Stand-in for Minecraft 1.7.10: an ordered list of boxed values or compounds. */
public class NBTTagList extends NBTBase {
    public final List<Object> tagList = new ArrayList<>();

    /**
     * Accepts mixed types, while Minecraft's appendTag skips, with a warning, a tag whose type
     * differs from the list's.
     */
    public void appendTag(Object tag) { tagList.add(tag); }
    public int tagCount() { return tagList.size(); }
    public NBTTagCompound getCompoundTagAt(int i) {
        return i < tagList.size() && tagList.get(i) instanceof NBTTagCompound c ? c : new NBTTagCompound();
    }
    public String getStringTagAt(int i) { return i < tagList.size() && tagList.get(i) instanceof String s ? s : ""; }

    @Override
    public NBTTagList copy() { NBTTagList copy = new NBTTagList(); tagList.forEach(v -> copy.tagList.add(copyValue(v))); return copy; }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[");
        for (Object v : tagList) out.append(out.length() > 1 ? "," : "").append(text(v));
        return out.append(']').toString();
    }
}
