package net.minecraft.client.gui;

/** Stand-in for Minecraft 1.7.10: a clickable button. */
public class GuiButton {
    public int id, xPosition, yPosition, width = 200, height = 20;
    public String displayString;
    public boolean enabled = true, visible = true;

    public GuiButton(int id, int x, int y, int width, int height, String text) {
        this.id = id; xPosition = x; yPosition = y; this.width = width; this.height = height; displayString = text;
    }
}
