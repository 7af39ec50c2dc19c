package thaumcraft.client.gui;

import net.minecraft.client.gui.*;
import net.minecraft.util.*;
import thaumcraft.api.research.*;

/** Stand-in for Thaumcraft 4: a research entry's pages; Escape returns to the map where it was. */
public class GuiResearchRecipe extends GuiScreen {
    private final ResearchItem research;
    private final double mapX, mapY;
    private int page;

    /**
     * Always starts at page 0; Thaumcraft's constructor also takes the starting page.
     */
    public GuiResearchRecipe(ResearchItem research, double mapX, double mapY) {
        this.research = research; this.mapX = mapX; this.mapY = mapY;
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partial) {
        int left = (width - 256) / 2, top = (height - 181) / 2;
        fontRendererObj.drawString(research.getName(), left + 20, top + 12, 0x505050);
        String[] pages = research.getPages();
        if (page < pages.length) fontRendererObj.drawString(StatCollector.func_74838_a(pages[page]), left + 20, top + 30, 0x202020);
    }

    @Override
    protected void func_73864_a(int x, int y, int button) { if (button == 0 && page + 1 < research.getPages().length) page++; }

    @Override
    protected void func_73869_a(char c, int key) { if (key == 1) mc.func_147108_a(new GuiResearchBrowser(mapX, mapY)); }
}
