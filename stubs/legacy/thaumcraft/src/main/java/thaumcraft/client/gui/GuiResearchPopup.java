package thaumcraft.client.gui;

import java.util.*;
import net.minecraft.client.*;
import thaumcraft.api.research.*;

/** Stand-in for Thaumcraft 4: the "research complete" toast queue; each entry shows for 120 frames. */
public class GuiResearchPopup {
    private final Minecraft mc;
    public final List<ResearchItem> theResearch = new ArrayList<>();
    private int shown;

    public GuiResearchPopup(Minecraft mc) { this.mc = mc; }

    public void queueResearchInformation(ResearchItem research) { if (!theResearch.contains(research)) theResearch.add(research); }

    /** Draws the head entry's name at the top right of the scaled (half-size) screen, then ages it. */
    public void updateResearchPopup() {
        if (theResearch.isEmpty()) return;
        String name = theResearch.get(0).getName();
        mc.fontRenderer.drawString(name, mc.displayWidth / 2 - mc.fontRenderer.getStringWidth(name) - 4, 4, 0xFFFFFF);
        if (++shown >= 120) { theResearch.remove(0); shown = 0; }
    }
}
