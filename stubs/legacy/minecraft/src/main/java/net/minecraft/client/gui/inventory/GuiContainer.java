package net.minecraft.client.gui.inventory;

import net.minecraft.client.gui.*;
import net.minecraft.inventory.*;

/** Stand-in for Minecraft 1.7.10: a screen over a container, xSize by ySize, centred. */
public class GuiContainer extends GuiScreen {
    public Container field_147002_h;
    protected int field_146999_f = 176, field_147000_g = 166;

    public GuiContainer(Container container) { field_147002_h = container; }
}
