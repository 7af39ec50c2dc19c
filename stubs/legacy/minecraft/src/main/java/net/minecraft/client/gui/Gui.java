package net.minecraft.client.gui;

import net.minecraft.client.renderer.*;

/** Stand-in for Minecraft 1.7.10: textured and filled rectangles drawn through the Tessellator. */
public class Gui {
    protected float field_73735_i;

    public void func_73729_b(int x, int y, int u, int v, int w, int h) {
        Tessellator t = Tessellator.field_78398_a;
        float f = 0.00390625F;
        t.func_78382_b();
        t.addVertexWithUV(x, y + h, field_73735_i, u * f, (v + h) * f);
        t.addVertexWithUV(x + w, y + h, field_73735_i, (u + w) * f, (v + h) * f);
        t.addVertexWithUV(x + w, y, field_73735_i, (u + w) * f, v * f);
        t.addVertexWithUV(x, y, field_73735_i, u * f, v * f);
        t.func_78381_a();
    }
}
