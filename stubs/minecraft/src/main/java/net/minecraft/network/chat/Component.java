package net.minecraft.network.chat;

/** Stand-in for Minecraft 1.20.1's chat component. */
public interface Component extends FormattedText {
    static MutableComponent m_237113_(String text) { return new MutableComponent(text, null, new Object[0]); }
    static MutableComponent m_237115_(String key) { return new MutableComponent(null, key, new Object[0]); }
    static MutableComponent m_237110_(String key, Object... arguments) { return new MutableComponent(null, key, arguments); }
    static MutableComponent m_237119_() { return new MutableComponent("", null, new Object[0]); }
}
