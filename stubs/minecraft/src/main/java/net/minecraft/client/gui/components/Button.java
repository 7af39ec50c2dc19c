package net.minecraft.client.gui.components;

import net.minecraft.client.*;
import net.minecraft.client.gui.*;
import net.minecraft.client.gui.components.events.*;
import net.minecraft.network.chat.*;

/** Stand-in for Minecraft 1.20.1's button: a labelled rectangle that runs its action on a left click. */
public class Button implements GuiEventListener, Renderable {
    private final int x, y, width, height;
    private final Component message;
    private final OnPress onPress;
    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
        this.onPress = onPress;
    }
    public static Builder m_253074_(Component message, OnPress onPress) { return new Builder(message, onPress); }
    public Component m_6035_() { return message; }
    public void m_5691_() { onPress.onPress(this); }
    @Override public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Minecraft also requires the button to be active and visible and plays a click sound;
        // this stub checks only the left button and the bounds.
        if (button != 0 || mouseX < x || mouseY < y || mouseX >= x + width || mouseY >= y + height) return false;
        m_5691_();
        return true;
    }
    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280509_(x, y, x + width, y + height, 0xFF555555);
        graphics.m_280653_(Minecraft.m_91087_().f_91062_, message, x + width / 2, y + (height - 8) / 2, 0xFFFFFF);
    }
    @FunctionalInterface public interface OnPress { void onPress(Button button); }
    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, width = 150, height = 20;
        Builder(Component message, OnPress onPress) { this.message = message; this.onPress = onPress; }
        public Builder m_252987_(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }
        public Button m_253136_() { return new Button(x, y, width, height, message, onPress); }
    }
}
