package thaumcraft.api.research;

import java.util.*;
import net.minecraft.util.*;

/** Stand-in for Thaumcraft 4: one book tab and its research. */
public class ResearchCategoryList {
    public final Map<String, ResearchItem> research = new LinkedHashMap<>();
    public final ResourceLocation icon, background;

    public ResearchCategoryList(ResourceLocation icon, ResourceLocation background) { this.icon = icon; this.background = background; }
}
