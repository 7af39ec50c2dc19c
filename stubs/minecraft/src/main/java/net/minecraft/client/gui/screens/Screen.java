package net.minecraft.client.gui.screens;

import java.util.*;
import net.minecraft.client.*;
import net.minecraft.client.gui.*;
import net.minecraft.client.gui.components.*;
import net.minecraft.client.gui.components.events.*;
import net.minecraft.network.chat.*;

/** Stand-in for Minecraft 1.20.1's screen: widgets built in m_7856_, input forwarded to them. */
public class Screen implements GuiEventListener, Renderable {
    protected final Component f_96539_;
    protected Minecraft f_96541_;
    protected Font f_96547_;
    public int f_96543_;
    public int f_96544_;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    protected Screen(Component title) { this.f_96539_ = title; }
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_232761_();
    }
    protected void m_7856_() {}
    protected void m_232761_() { children.clear(); renderables.clear(); m_7856_(); }
    protected <T extends GuiEventListener> T m_142416_(T widget) {
        children.add(widget);
        if (widget instanceof Renderable renderable) renderables.add(renderable);
        return widget;
    }
    public List<? extends GuiEventListener> m_6702_() { return children; }
    public boolean m_7043_() { return true; }
    public boolean m_6913_() { return true; }
    public void m_86600_() {}
    public void m_7861_() {}
    public void m_7379_() { f_96541_.m_91152_(null); }
    /**
     * Minecraft draws a gradient in a world and a dirt texture otherwise; this stub always fills
     * one flat colour.
     */
    public void m_280273_(GuiGraphics graphics) { graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010); }
    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : List.copyOf(renderables)) renderable.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
    @Override public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Other keys go to no focused child and Tab navigation is absent here, unlike Minecraft.
        if (keyCode == 256 && m_6913_()) { m_7379_(); return true; }
        return false;
    }
    @Override public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(children)) { if (child.m_6375_(mouseX, mouseY, button)) return true; }
        return false;
    }
    @Override public boolean m_6348_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(children)) { if (child.m_6348_(mouseX, mouseY, button)) return true; }
        return false;
    }
}
