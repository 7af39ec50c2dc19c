package net.minecraft.nbt;

/** Stand-in for Minecraft 1.7.10: base of the two container tags; leaf values are boxed Java values. */
public abstract class NBTBase {
    public abstract NBTBase copy();

    static Object copyValue(Object value) {
        if (value instanceof NBTBase tag) return tag.copy();
        if (value instanceof byte[] bytes) return bytes.clone();
        if (value instanceof int[] ints) return ints.clone();
        return value;
    }

    static String text(Object value) {
        if (value instanceof String s) return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        if (value instanceof Byte b) return b + "b";
        if (value instanceof Short s) return s + "s";
        if (value instanceof Long l) return l + "L";
        if (value instanceof Float f) return f + "f";
        if (value instanceof Double d) return d + "d";
        if (value instanceof byte[] bytes) return "[" + bytes.length + " bytes]";
        if (value instanceof int[] ints) return java.util.Arrays.toString(ints).replace(" ", "");
        return String.valueOf(value);
    }
}
