package thaumcraft.api.wands;

import java.util.*;
import net.minecraft.item.*;

/** Stand-in for Thaumcraft 4: a wand cap (vis discount, crafting item and cost, research). */
public class WandCap {
    public static final LinkedHashMap<String, WandCap> caps = new LinkedHashMap<>();
    private final String tag;
    private final float baseCostModifier;
    private final ItemStack item;
    private final int craftCost;
    private String research;

    /**
     * Sets no model texture here; Thaumcraft's constructor also derives one from the tag.
     */
    public WandCap(String tag, float discount, ItemStack item, int craftCost) {
        this.tag = tag; baseCostModifier = discount; this.item = item; this.craftCost = craftCost;
        research = "CAP_" + tag;
        caps.put(tag, this);
    }

    public String getTag() { return tag; }
    public float getBaseCostModifier() { return baseCostModifier; }
    public ItemStack getItem() { return item; }
    public int getCraftCost() { return craftCost; }
    public String getResearch() { return research; }
    public void setResearch(String key) { research = key; }
}
