package net.minecraft.client.gui;


/** Stand-in for Minecraft 1.7.10: textured and filled rectangles drawn through the Tessellator. */
public class Gui {

}
