package net.minecraft.network.chat;

import java.util.*;
import net.minecraft.*;
import net.minecraft.locale.*;

/** Stand-in for Minecraft 1.20.1's mutable component: literal text or a translation key, formats and siblings. */
public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] arguments;
    private final Set<ChatFormatting> formats = EnumSet.noneOf(ChatFormatting.class);
    private final List<Component> siblings = new ArrayList<>();
    MutableComponent(String text, String key, Object[] arguments) { this.text = text; this.key = key; this.arguments = arguments; }
    public MutableComponent m_130940_(ChatFormatting format) { formats.add(format); return this; }
    public MutableComponent m_7220_(Component sibling) { siblings.add(sibling); return this; }
    @Override public String getString() {
        StringBuilder out = new StringBuilder();
        if (key == null) {
            out.append(text);
        } else {
            String pattern = Language.m_128107_().m_118919_(key, key);
            Object[] values = new Object[arguments.length];
            for (int i = 0; i < values.length; i++) { values[i] = arguments[i] instanceof Component c ? c.getString() : arguments[i]; }
            try {
                // String.format applies any Java conversion, such as %d; Minecraft's translations
                // handle only %s, %n$s and %%, and show the raw pattern otherwise.
                out.append(String.format(pattern, values));
            } catch (java.util.IllegalFormatException badPattern) { out.append(pattern); }
        }
        siblings.forEach(sibling -> out.append(sibling.getString()));
        return out.toString();
    }
    @Override public String toString() { return getString(); }
}
