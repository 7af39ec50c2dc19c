package net.minecraft.world.item.crafting;

import net.minecraft.core.*;
import net.minecraft.resources.*;
import net.minecraft.world.*;
import net.minecraft.world.item.*;
import net.minecraft.world.level.*;

/** Stand-in for Minecraft 1.20.1: a one-input cooking recipe with experience and cooking time. */
public abstract class AbstractCookingRecipe implements Recipe<Container> {
    protected final RecipeType<?> f_43729_;
    protected final ResourceLocation f_43730_;
    protected final String f_43732_;
    protected final CookingBookCategory category;
    protected final Ingredient f_43733_;
    protected final ItemStack f_43734_;
    protected final float f_43735_;
    protected final int f_43736_;
    protected AbstractCookingRecipe(RecipeType<?> type, ResourceLocation id, String group, CookingBookCategory category,
                                    Ingredient ingredient, ItemStack result, float experience, int cookingTime) {
        this.f_43729_ = type;
        this.f_43730_ = id;
        this.f_43732_ = group;
        this.category = category;
        this.f_43733_ = ingredient;
        this.f_43734_ = result;
        this.f_43735_ = experience;
        this.f_43736_ = cookingTime;
    }
    @Override public boolean m_5818_(Container container, Level level) { return f_43733_.test(container.m_8020_(0)); }
    @Override public ItemStack m_5874_(Container container, RegistryAccess access) { return f_43734_.m_41777_(); }
    @Override public boolean m_8004_(int width, int height) { return true; }
    @Override public ItemStack m_8043_(RegistryAccess access) { return f_43734_; }
    @Override public ResourceLocation m_6423_() { return f_43730_; }
    @Override public RecipeType<?> m_6671_() { return f_43729_; }
}
