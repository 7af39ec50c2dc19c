package net.minecraftforge.client;

import net.minecraft.item.*;

/** Stand-in for Forge 1.7.10: a custom item renderer. */
public interface IItemRenderer {
    enum ItemRenderType { ENTITY, EQUIPPED, EQUIPPED_FIRST_PERSON, INVENTORY, FIRST_PERSON_MAP }


    /**
     * Lacks Forge's shouldUseRenderHelper method.
     */
    boolean handleRenderType(ItemStack item, ItemRenderType type);
    void renderItem(ItemRenderType type, ItemStack item, Object... data);
}
