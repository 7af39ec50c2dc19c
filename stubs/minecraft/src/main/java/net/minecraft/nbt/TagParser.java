package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.*;
import java.util.*;

/** Stand-in for Minecraft 1.20.1: reads SNBT text (as CompoundTag.toString writes it) back into tags. */
public final class TagParser {
    private final String text;
    private int pos;
    private TagParser(String text) { this.text = text; }
    public static CompoundTag m_129359_(String snbt) throws CommandSyntaxException {
        TagParser parser = new TagParser(snbt);
        try {
            Tag tag = parser.value();
            parser.skip();
            if (!(tag instanceof CompoundTag compound) || parser.pos != snbt.length()) {
                throw new IllegalArgumentException("Expected one compound");
            }
            return compound;
        } catch (RuntimeException bad) {
            throw new CommandSyntaxException("Bad SNBT at " + parser.pos + ": " + bad.getMessage() + " in " + snbt);
        }
    }
    private void skip() { while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) { pos++; } }
    private boolean take(char c) { skip(); if (pos < text.length() && text.charAt(pos) == c) { pos++; return true; } return false; }
    private void expect(char c) { if (!take(c)) { throw new IllegalArgumentException("Expected '" + c + "'"); } }
    private String string() {
        skip();
        char quote = text.charAt(pos);
        StringBuilder out = new StringBuilder();
        if (quote == '"' || quote == '\'') {
            pos++;
            // Takes any character after a backslash; Brigadier's reader, which Minecraft uses,
            // allows only the quote or a backslash there and throws otherwise.
            while (text.charAt(pos) != quote) { char c = text.charAt(pos++); out.append(c == '\\' ? text.charAt(pos++) : c); }
            pos++;
            return out.toString();
        }
        while (pos < text.length() && "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz_-.+".indexOf(text.charAt(pos)) >= 0) {
            out.append(text.charAt(pos++));
        }
        if (out.length() == 0) { throw new IllegalArgumentException("Expected a value"); }
        return out.toString();
    }
    private Tag value() {
        if (take('{')) {
            CompoundTag compound = new CompoundTag();
            if (!take('}')) {
                do {
                    String key = string();
                    expect(':');
                    compound.m_128365_(key, value());
                } while (take(','));
                expect('}');
            }
            return compound;
        }
        if (take('[')) {
            skip();
            if (pos + 1 < text.length() && text.charAt(pos + 1) == ';') {
                char kind = text.charAt(pos);
                pos += 2;
                List<Number> numbers = new ArrayList<>();
                if (!take(']')) {
                    do {
                        // Takes any number and narrows it; Minecraft throws unless each element
                        // matches the array's type, such as 1b in a B array.
                        numbers.add(((NumericTag) value()).m_8103_());
                    } while (take(','));
                    expect(']');
                }
                int n = numbers.size();
                return switch (kind) {
                    case 'B' -> { byte[] a = new byte[n]; for (int i = 0; i < n; i++) a[i] = numbers.get(i).byteValue(); yield new ByteArrayTag(a); }
                    case 'I' -> new IntArrayTag(numbers.stream().mapToInt(Number::intValue).toArray());
                    default -> new LongArrayTag(numbers.stream().mapToLong(Number::longValue).toArray());
                };
            }
            ListTag list = new ListTag();
            if (!take(']')) {
                do {
                    list.add(value());
                } while (take(','));
                expect(']');
            }
            return list;
        }
        skip();
        boolean quoted = text.charAt(pos) == '"' || text.charAt(pos) == '\'';
        String s = string();
        return quoted ? StringTag.m_129297_(s) : scalar(s);
    }
    private static Tag scalar(String s) {
        try {
            char last = Character.toLowerCase(s.charAt(s.length() - 1));
            String body = s.substring(0, s.length() - 1);
            switch (last) {
                case 'b': return ByteTag.m_128266_(Byte.parseByte(body));
                case 's': return ShortTag.m_129258_(Short.parseShort(body));
                case 'l': return LongTag.m_128882_(Long.parseLong(body));
                case 'f': return FloatTag.m_128566_(Float.parseFloat(body));
                case 'd': return DoubleTag.m_128500_(Double.parseDouble(body));
                default: break;
            }
            return s.contains(".") ? DoubleTag.m_128500_(Double.parseDouble(s)) : IntTag.m_128679_(Integer.parseInt(s));
        } catch (NumberFormatException notNumber) {
            return s.equals("true") || s.equals("false") ? ByteTag.m_128266_((byte) (s.equals("true") ? 1 : 0)) : StringTag.m_129297_(s);
        }
    }
}
