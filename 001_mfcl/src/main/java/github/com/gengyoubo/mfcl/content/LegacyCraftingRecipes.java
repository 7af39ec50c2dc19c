/*
 * Defines the host recipe type behind mfcl:legacy_crafting files, where each file names a legacy
 * recipe by its hash. Both the JSON and network readers build a Recipe, and its constructor
 * resolves the hash against the active bridge at once. The active bridge must therefore exist
 * before recipes load, and an unknown hash throws there. Matching and crafting convert the grid to
 * legacy stacks, run the legacy matcher, and map its result back to a host stack.
 */
package github.com.gengyoubo.mfcl.content;

import com.google.gson.JsonObject;

import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.bridge.LegacyCrafting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

/** The mfcl:legacy_crafting recipe files: host crafting recipes that match and craft through the legacy IRecipe. */
final class LegacyCraftingRecipes {
    static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("mfcl", "legacy_crafting");
    /**
     * A file holds only the hash under "original". The network form sends the same hash, read and
     * written with the same 128-character cap.
     */
    static final RecipeSerializer<Recipe> SERIALIZER = new RecipeSerializer<>() {
        @Override public Recipe m_6729_(ResourceLocation id, JsonObject json) {
            return new Recipe(id, json.get("original").getAsString());
        }
        @Override public Recipe m_8005_(ResourceLocation id, FriendlyByteBuf buffer) {
            return new Recipe(id, buffer.m_130136_(128));
        }
        @Override public void m_6178_(FriendlyByteBuf buffer, Recipe recipe) {
            buffer.m_130072_(recipe.definition.hash(), 128);
        }
    };

    private LegacyCraftingRecipes() {
    }

    static void install(IEventBus bus) {
        bus.addListener((RegisterEvent event) -> event.register(ForgeRegistries.Keys.RECIPE_SERIALIZERS,
            helper -> helper.register(ID, SERIALIZER)));
    }

    /** The legacy crafting recipe a hash names; a hash no longer in the legacy registry fails the file. */
    static LegacyCrafting.Definition definition(String hash) {
        // Linear scan over the active bridge's definitions, so the first definition with an equal
        // hash wins.
        for (LegacyCrafting.Definition definition : ModernContentBridge.active().crafting().definitions())
            if (definition.hash().equals(hash)) return definition;
        throw new IllegalArgumentException("No original crafting recipe " + hash);
    }

    /**
     * Shown as special, so the recipe book does not list it: its ingredients are only known to
     * the legacy matcher.
     */
    static final class Recipe implements CraftingRecipe {
        private final ResourceLocation id;
        private final LegacyCrafting.Definition definition;

        Recipe(ResourceLocation id, String hash) {
            this.id = id;
            this.definition = definition(hash);
        }

        /** Null when a host stack in the grid has no legacy form or the legacy recipe does not match. */
        private LegacyClientData.Stack craft(CraftingContainer grid) {
            ModernContentBridge bridge = ModernContentBridge.active();
            List<LegacyClientData.Stack> legacy = new ArrayList<>();
            for (int slot = 0; slot < grid.m_6643_(); slot++) {
                ItemStack stack = grid.m_8020_(slot);
                LegacyClientData.Stack old = stack.m_41619_() ? null : bridge.toLegacy(stack);
                // One foreign stack rules the whole grid out, and the legacy matcher is not
                // called.
                if (!stack.m_41619_() && old == null) return null;
                // The legacy grid holds one item per slot, whatever the host stack size.
                legacy.add(old == null ? null : new LegacyClientData.Stack(old.key(), old.metadata(), 1, old.name(), old.tag()));
            }
            try {
                // The grid's two dimensions are passed with the flat slot list, so the legacy side
                // can lay the list out as rows.
                return bridge.crafting().craft(definition.hash(), grid.m_39347_(), grid.m_39346_(), legacy);
            } catch (Exception failure) {
                // Checked failures from the legacy side become an unchecked error that names the
                // recipe hash.
                throw new IllegalStateException("Original crafting recipe " + definition.hash() + " failed", failure);
            }
        }

        @Override public boolean m_5818_(CraftingContainer grid, Level level) {
            // Matching runs the full legacy craft, so the legacy recipe executes again when the
            // result is assembled.
            return craft(grid) != null;
        }

        @Override public ItemStack m_5874_(CraftingContainer grid, RegistryAccess access) {
            LegacyClientData.Stack result = craft(grid);
            // A grid that stopped matching between the two calls yields the empty stack.
            return result == null ? ItemStack.f_41583_ : ModernContentBridge.active().gameplayStack(result);
        }

        @Override public boolean m_8004_(int width, int height) {
            // Any grid size is accepted, and the legacy matcher alone decides the shape.
            return true;
        }

        @Override public ItemStack m_8043_(RegistryAccess access) {
            // The displayed result comes from the definition's declared output, not from a live
            // craft, so it needs no grid.
            return ModernContentBridge.active().mapStack(definition.output());
        }

        @Override public ResourceLocation m_6423_() {
            return id;
        }

        @Override public RecipeSerializer<?> m_7707_() {
            return SERIALIZER;
        }

        @Override public RecipeType<?> m_6671_() {
            return RecipeType.f_44107_;
        }

        @Override public CraftingBookCategory m_245232_() {
            return CraftingBookCategory.MISC;
        }

        @Override public boolean m_5598_() {
            return true;
        }
    }
}
