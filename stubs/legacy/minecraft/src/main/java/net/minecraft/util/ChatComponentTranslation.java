package net.minecraft.util;

/** Stand-in for Minecraft 1.7.10: chat text translated through StatCollector with format arguments. */
public class ChatComponentTranslation implements IChatComponent {
    private final String key;
    private final Object[] args;

    public ChatComponentTranslation(String key, Object... args) { this.key = key; this.args = args; }

    @Override
    public String func_150260_c() {
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof IChatComponent c ? c.func_150260_c() : args[i];
        String pattern = StatCollector.func_74838_a(key);
        try {
            return String.format(pattern, shown);
        } catch (java.util.IllegalFormatException badPattern) { return pattern; }
    }

    /**
     * toString returns the translated text, not the game's TranslatableComponent debug form.
     */
    @Override
    public String toString() { return func_150260_c(); }
}
