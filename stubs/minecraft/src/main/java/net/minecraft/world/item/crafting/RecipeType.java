package net.minecraft.world.item.crafting;

import net.minecraft.core.registries.*;
import net.minecraft.resources.*;

/** Stand-in for Minecraft 1.20.1: a kind of recipe (crafting, smelting). */
public interface RecipeType<T extends Recipe<?>> {
    RecipeType<CraftingRecipe> f_44107_ = m_44119_("crafting");
    RecipeType<SmeltingRecipe> f_44108_ = m_44119_("smelting");
    static <T extends Recipe<?>> RecipeType<T> m_44119_(String name) {
        RecipeType<T> type = new RecipeType<>() {
            @Override public String toString() { return name; }
        };
        return BuiltInRegistries.f_256990_.register(new ResourceLocation(name), type);
    }
}
