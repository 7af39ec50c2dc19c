package net.minecraft.nbt;

/** Stand-in for Minecraft 1.7.10: parses the SNBT text that NBTTagCompound.toString writes. */
public class JsonToNBT {
    private final String s;
    private int i;

    private JsonToNBT(String s) { this.s = s; }

    /**
     * Bad text throws IllegalArgumentException or an index exception here, while Minecraft
     * declares NBTException.
     */
    public static NBTBase func_150315_a(String text) {
        JsonToNBT p = new JsonToNBT(text.trim());
        Object v = p.value();
        if (!(v instanceof NBTBase tag)) throw new IllegalArgumentException("Not a compound or list: " + text);
        return tag;
    }

    private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

    private Object value() {
        ws();
        char c = s.charAt(i);
        if (c == '{') {
            NBTTagCompound tag = new NBTTagCompound();
            i++;
            for (ws(); s.charAt(i) != '}'; ws()) {
                String key = c() == '"' ? quoted() : token();
                ws(); i++;
                tag.tagMap.put(key, value());
                ws();
                if (s.charAt(i) == ',') i++;
            }
            i++;
            return tag;
        }
        // Bracketed numbers always become a list here, while Minecraft reads them as an int array.
        if (c == '[') {
            NBTTagList list = new NBTTagList();
            i++;
            for (ws(); s.charAt(i) != ']'; ws()) { list.tagList.add(value()); ws(); if (s.charAt(i) == ',') i++; }
            i++;
            return list;
        }
        if (c == '"') return quoted();
        // The words true and false stay strings here, while Minecraft reads them as bytes 1 and 0.
        String t = token();
        char last = Character.toLowerCase(t.charAt(t.length() - 1));
        String body = t.substring(0, t.length() - 1);
        try {
            switch (last) {
                case 'b': return Byte.parseByte(body);
                case 's': return Short.parseShort(body);
                case 'l': return Long.parseLong(body);
                case 'f': return Float.parseFloat(body);
                case 'd': return Double.parseDouble(body);
                default: return t.contains(".") ? (Object) Double.parseDouble(t) : (Object) Integer.parseInt(t);
            }
        } catch (NumberFormatException notNumber) { return t; }
    }

    private char c() { return s.charAt(i); }

    private String token() {
        int start = i;
        while (i < s.length() && ",:}]".indexOf(s.charAt(i)) < 0) i++;
        return s.substring(start, i).trim();
    }

    private String quoted() {
        StringBuilder out = new StringBuilder();
        for (i++; s.charAt(i) != '"'; i++) out.append(s.charAt(i) == '\\' ? s.charAt(++i) : s.charAt(i));
        i++;
        return out.toString();
    }
}
