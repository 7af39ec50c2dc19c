package thaumcraft.client.gui;

import java.util.*;
import net.minecraft.client.gui.*;
import thaumcraft.api.research.*;
import thaumcraft.common.lib.network.*;
import thaumcraft.common.lib.network.playerdata.*;

/** Stand-in for Thaumcraft 4: the Thaumonomicon map. */
public class GuiResearchBrowser extends GuiScreen {
    public static HashMap<String, ArrayList<String>> completedResearch = new HashMap<>();
    private static String selectedCategory;
    protected double field_74117_m = -100, field_74115_n = -20;
    private int guiMapTop, guiMapLeft, guiMapBottom, guiMapRight;
    private ArrayList<ResearchItem> research = new ArrayList<>();

    public GuiResearchBrowser() { }

    public GuiResearchBrowser(double mapX, double mapY) { field_74117_m = mapX; field_74115_n = mapY; }

    @Override
    public void initGui() {
        List<String> categories = new ArrayList<>(ResearchCategories.researchCategories.keySet());
        if (selectedCategory == null || !categories.contains(selectedCategory)) selectedCategory = categories.isEmpty() ? null : categories.get(0);
        research = selectedCategory == null ? new ArrayList<>() : new ArrayList<>(ResearchCategories.researchCategories.get(selectedCategory).research.values());
        int minCol = 0, maxCol = 0, minRow = 0, maxRow = 0;
        for (ResearchItem item : research) {
            minCol = Math.min(minCol, item.displayColumn); maxCol = Math.max(maxCol, item.displayColumn);
            minRow = Math.min(minRow, item.displayRow); maxRow = Math.max(maxRow, item.displayRow);
        }
        guiMapTop = minCol * 24 - 112; guiMapBottom = maxCol * 24 + 112;
        guiMapLeft = minRow * 24 - 112; guiMapRight = maxRow * 24 + 112;
        for (int i = 0; i < categories.size(); i++) buttonList.add(new GuiButton(i, left() - 24, top() + 12 + i * 24, 24, 24, categories.get(i)));
    }

    private int left() { return (width - 256) / 2; }
    private int top() { return (height - 230) / 2; }
    private String player() { return mc.field_71439_g.func_70005_c_(); }
    private List<String> completed() { return completedResearch.getOrDefault(player(), new ArrayList<>()); }

    private boolean canUnlockResearch(ResearchItem item) {
        if (item.parents != null) for (String parent : item.parents) if (!completed().contains(parent)) return false;
        return true;
    }

    private ResearchItem at(int x, int y) {
        int mapX = (int) Math.floor(Math.max(guiMapTop, Math.min(field_74117_m, guiMapBottom - 1)));
        int mapY = (int) Math.floor(Math.max(guiMapLeft, Math.min(field_74115_n, guiMapRight - 1)));
        for (ResearchItem item : research) {
            int ex = item.displayColumn * 24 - mapX, ey = item.displayRow * 24 - mapY;
            if (item.isVirtual() || ex < 0 || ex > 210 || ey < 0 || ey > 180) continue;
            ex += left() + 27;
            ey += top() + 28;
            if (x >= ex && x < ex + 22 && y >= ey && y < ey + 22) return item;
        }
        return null;
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partial) {
        mc.getTextureManager().bindTexture(new net.minecraft.util.ResourceLocation("thaumcraft", "textures/gui/gui_research.png"));
        func_73729_b(left(), top(), 0, 0, 256, 230);
        fontRendererObj.drawString(net.minecraft.util.StatCollector.func_74838_a("tc.research_category." + selectedCategory), left() + 8, top() + 8, 0xFFFFFF);
        ResearchItem hover = at(mouseX, mouseY);
        if (hover != null) fontRendererObj.drawString(hover.getName(), mouseX + 12, mouseY - 12, canUnlockResearch(hover) ? 0xFFFFFF : 0x808080);
    }

    @Override
    protected void func_73864_a(int x, int y, int button) {
        ResearchItem item = button == 0 ? at(x, y) : null;
        if (item == null) { super.func_73864_a(x, y, button); return; }
        if (mc.field_71441_e != null) mc.field_71441_e.func_72980_b(mc.field_71439_g.field_70165_t, mc.field_71439_g.field_70163_u, mc.field_71439_g.field_70161_v, "thaumcraft:cameraclack", 0.4F, 1.0F, false);
        // In Thaumcraft 4 a click in the map can only buy secondary research, and only when the
        // player has its aspect cost, but this stub asks the server to complete any entry whose
        // parents are all done.
        if (completed().contains(item.key)) mc.func_147108_a(new GuiResearchRecipe(item, field_74117_m, field_74115_n));
        else if (canUnlockResearch(item)) PacketHandler.INSTANCE.sendToServer(new PacketPlayerCompleteToServer(item.key, player(), mc.field_71439_g.field_71093_bK, (byte) 0));
    }

    @Override
    protected void actionPerformed(GuiButton button) { selectedCategory = button.displayString; func_146280_a(mc, width, height); }
}
