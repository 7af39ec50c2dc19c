package thaumcraft.api.wands;

import java.util.*;
import net.minecraft.item.*;

/** Stand-in for Thaumcraft 4: a wand rod (vis capacity, crafting item and cost, research). */
public class WandRod {
    public static final LinkedHashMap<String, WandRod> rods = new LinkedHashMap<>();
    private final String tag;
    private final int capacity, craftCost;
    private final ItemStack item;
    private String research;

    /**
     * Sets no model texture here, unlike Thaumcraft's, which derives one from the tag.
     */
    public WandRod(String tag, int capacity, ItemStack item, int craftCost) {
        this.tag = tag; this.capacity = capacity; this.item = item; this.craftCost = craftCost;
        research = "ROD_" + tag;
        rods.put(tag, this);
    }

    public String getTag() { return tag; }
    public int getCapacity() { return capacity; }
    public ItemStack getItem() { return item; }
    public int getCraftCost() { return craftCost; }
    public String getResearch() { return research; }
    public void setResearch(String key) { research = key; }
}
