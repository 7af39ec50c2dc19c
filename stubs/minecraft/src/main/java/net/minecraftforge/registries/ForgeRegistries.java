package net.minecraftforge.registries;

import net.minecraft.core.*;
import net.minecraft.core.registries.*;
import net.minecraft.resources.*;
import net.minecraft.world.item.crafting.*;

/** Stand-in for Forge's registry handles (the keys in use). */
public final class ForgeRegistries {
    private ForgeRegistries() {}
    public static final class Keys {
        /**
         * Forge defines many more keys; only this one exists here.
         */
        public static final ResourceKey<Registry<RecipeSerializer<?>>> RECIPE_SERIALIZERS = Registries.f_256764_;
        private Keys() {}
    }
}
