package net.minecraft.client.gui.components.events;

/** Stand-in for Minecraft 1.20.1's input receiver in a screen. */
public interface GuiEventListener {
    default boolean m_6375_(double mouseX, double mouseY, int button) { return false; }
    default boolean m_6348_(double mouseX, double mouseY, int button) { return false; }
    default boolean m_7933_(int keyCode, int scanCode, int modifiers) { return false; }
    default boolean m_5534_(char typed, int modifiers) { return false; }
}
