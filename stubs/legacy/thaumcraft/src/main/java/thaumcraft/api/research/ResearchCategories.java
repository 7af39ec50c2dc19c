package thaumcraft.api.research;

import java.util.*;
import net.minecraft.util.*;

/** Stand-in for Thaumcraft 4: the book tabs by key. */
public class ResearchCategories {
    public static final LinkedHashMap<String, ResearchCategoryList> researchCategories = new LinkedHashMap<>();

    public static void registerCategory(String key, ResourceLocation icon, ResourceLocation background) {
        researchCategories.putIfAbsent(key, new ResearchCategoryList(icon, background));
    }

    public static ResearchItem getResearch(String key) {
        for (ResearchCategoryList list : researchCategories.values()) {
            ResearchItem item = list.research.get(key);
            if (item != null) return item;
        }
        return null;
    }
}
