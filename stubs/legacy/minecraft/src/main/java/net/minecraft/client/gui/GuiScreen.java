package net.minecraft.client.gui;

import java.util.*;
import net.minecraft.client.*;

/** Stand-in for Minecraft 1.7.10: a screen with buttons; what it draws goes to the capture hook. */
public class GuiScreen extends Gui {
    public Minecraft mc;
    public FontRenderer fontRendererObj = new FontRenderer();
    public int width, height;
    public List<GuiButton> buttonList = new ArrayList<>();

    public void func_146280_a(Minecraft mc, int width, int height) {
        // Keeps its own font renderer; Minecraft takes mc.fontRenderer here.
        this.mc = mc;
        this.width = width;
        this.height = height;
        buttonList.clear();
        initGui();
    }

    public void initGui() { }
    public void func_73876_c() { }
    public void func_146281_b() { }
    public boolean func_73868_f() { return false; }

    public void func_73863_a(int mouseX, int mouseY, float partial) {
        // Only labels, left-aligned and without texture or hover colour; Minecraft draws centred
        // textured buttons.
        for (GuiButton b : buttonList) if (b.visible) fontRendererObj.drawString(b.displayString, b.xPosition + 2, b.yPosition + 6, b.enabled ? 0xE0E0E0 : 0xA0A0A0);
    }

    protected void func_73864_a(int x, int y, int button) {
        for (GuiButton b : new ArrayList<>(buttonList))
            if (button == 0 && b.enabled && b.visible && x >= b.xPosition && y >= b.yPosition && x < b.xPosition + b.width && y < b.yPosition + b.height) {
                actionPerformed(b);
                return;
            }
    }

    protected void func_146286_b(int x, int y, int button) { }
    protected void actionPerformed(GuiButton button) { }

    protected void func_73869_a(char c, int key) { if (key == 1) mc.func_147108_a(null); }
}
