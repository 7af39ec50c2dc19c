package net.minecraft.nbt;

import java.util.*;

/** Stand-in for Minecraft 1.7.10: a named map of boxed values, lists and compounds. */
public class NBTTagCompound extends NBTBase {
    public final Map<String, Object> tagMap = new LinkedHashMap<>();

    public Set<String> func_150296_c() { return tagMap.keySet(); }
    public boolean func_74764_b(String key) { return tagMap.containsKey(key); }
    public void removeTag(String key) { tagMap.remove(key); }

    public void func_74782_a(String key, NBTBase tag) { tagMap.put(key, tag); }
    public void setByte(String key, byte v) { tagMap.put(key, v); }
    public void setShort(String key, short v) { tagMap.put(key, v); }
    public void func_74768_a(String key, int v) { tagMap.put(key, v); }
    public void func_74772_a(String key, long v) { tagMap.put(key, v); }
    public void setFloat(String key, float v) { tagMap.put(key, v); }
    public void setDouble(String key, double v) { tagMap.put(key, v); }
    public void func_74778_a(String key, String v) { tagMap.put(key, v); }
    public void setBoolean(String key, boolean v) { tagMap.put(key, (byte) (v ? 1 : 0)); }

    private Number number(String key) { return tagMap.get(key) instanceof Number n ? n : 0; }
    public byte getByte(String key) { return number(key).byteValue(); }
    public short getShort(String key) { return number(key).shortValue(); }
    public int getInteger(String key) { return number(key).intValue(); }
    public long getLong(String key) { return number(key).longValue(); }
    public float getFloat(String key) { return number(key).floatValue(); }
    public double getDouble(String key) { return number(key).doubleValue(); }
    public boolean getBoolean(String key) { return getByte(key) != 0; }
    public String func_74779_i(String key) { return tagMap.get(key) instanceof String s ? s : ""; }
    public String getString(String key) { return func_74779_i(key); }
    public NBTTagCompound func_74775_l(String key) { return tagMap.get(key) instanceof NBTTagCompound c ? c : new NBTTagCompound(); }
    /**
     * Takes no element type, so any list comes back, while Minecraft's getTagList(key, type) gives
     * an empty list when a non-empty list holds another type.
     */
    public NBTTagList getTagList(String key) { return tagMap.get(key) instanceof NBTTagList l ? l : new NBTTagList(); }

    @Override
    public NBTTagCompound copy() {
        NBTTagCompound copy = new NBTTagCompound();
        tagMap.forEach((k, v) -> copy.tagMap.put(k, copyValue(v)));
        return copy;
    }

    @Override
    public boolean equals(Object other) { return other instanceof NBTTagCompound c && toString().equals(c.toString()); }

    @Override
    public int hashCode() { return toString().hashCode(); }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, Object> e : tagMap.entrySet()) {
            if (out.length() > 1) out.append(',');
            out.append(e.getKey()).append(':').append(text(e.getValue()));
        }
        return out.append('}').toString();
    }
}
