package thaumcraft.api.research;

import net.minecraft.item.*;
import net.minecraft.util.*;
import thaumcraft.api.aspects.*;

/** Stand-in for Thaumcraft 4: one research entry with its place in the book and its prerequisites. */
public class ResearchItem {
    public final String key, category;
    public final AspectList tags;
    public String[] parents, siblings;
    public final int displayColumn, displayRow, complexity;
    public final ItemStack icon;
    private boolean autoUnlock, virtual;
    private String[] pages = new String[0];

    public ResearchItem(String key, String category, AspectList tags, int col, int row, int complexity, ItemStack icon) {
        this.key = key; this.category = category; this.tags = tags; displayColumn = col; displayRow = row;
        this.complexity = complexity; this.icon = icon;
    }

    public ResearchItem setParents(String... keys) { parents = keys; return this; }
    public ResearchItem setAutoUnlock() { autoUnlock = true; return this; }
    /**
     * Pages are text keys here, not Thaumcraft's ResearchPage objects.
     */
    public ResearchItem setPages(String... keys) { pages = keys; return this; }
    public boolean isAutoUnlock() { return autoUnlock; }
    /**
     * Never set here; Thaumcraft has setVirtual.
     */
    public boolean isVirtual() { return virtual; }
    public String[] getPages() { return pages; }
    public String getName() { return StatCollector.func_74838_a("tc.research_name." + key); }

    public ResearchItem registerResearchItem() { ResearchCategories.researchCategories.get(category).research.put(key, this); return this; }
}
