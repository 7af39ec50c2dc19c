package thaumcraft.client.gui;

import java.util.*;
import net.minecraft.client.*;
import thaumcraft.api.research.*;

/** Stand-in for Thaumcraft 4: the "research complete" toast queue; each entry shows for 120 ticks. */
public class GuiResearchPopup {
    private final Minecraft mc;
    public final List<ResearchItem> theResearch = new ArrayList<>();
    private int shown;

    public GuiResearchPopup(Minecraft mc) { this.mc = mc; }

    public void queueResearchInformation(ResearchItem research) { if (!theResearch.contains(research)) theResearch.add(research); }

    public void updateResearchPopup() { if (theResearch.isEmpty()) return; if (++shown >= 120) { theResearch.remove(0); shown = 0; } }
}
