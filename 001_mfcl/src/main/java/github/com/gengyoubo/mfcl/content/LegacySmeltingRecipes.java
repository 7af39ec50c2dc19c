/*
 * Serves host furnace recipes whose matching and output both come from the legacy smelting table.
 * A recipe file or network packet names a legacy recipe by its hash string, and the serializer
 * looks that hash up in the active bridge's smelting list and wraps it in a Recipe. That recipe's
 * match and result each re-run the legacy smelt on furnace slot 0. The active ModernContentBridge
 * must already hold its crafting table when any recipe is read.
 */
package github.com.gengyoubo.mfcl.content;

import com.google.gson.JsonObject;

import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.bridge.LegacyCrafting;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CookingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

/** The mfcl:legacy_smelting recipe files: host furnace recipes that match and smelt through the legacy table. */
final class LegacySmeltingRecipes {
    static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("mfcl", "legacy_smelting");
    /** A 1.7.10 furnace needs 200 ticks for every recipe. */
    private static final int COOK_TIME = 200;
    static final RecipeSerializer<Recipe> SERIALIZER = new RecipeSerializer<>() {
        // Builds a recipe from its JSON form, where the "original" field holds the legacy hash; an
        // unknown hash throws from smelting and fails that recipe.
        @Override public Recipe m_6729_(ResourceLocation id, JsonObject json) {
            return new Recipe(id, smelting(json.get("original").getAsString()));
        }
        @Override public Recipe m_8005_(ResourceLocation id, FriendlyByteBuf buffer) {
            // The network form is only the hash, at most 128 characters, so the receiving side
            // resolves it against its own legacy table and must know the same recipes.
            return new Recipe(id, smelting(buffer.m_130136_(128)));
        }
        @Override public void m_6178_(FriendlyByteBuf buffer, Recipe recipe) {
            buffer.m_130072_(recipe.original.hash(), 128);
        }
    };

    private LegacySmeltingRecipes() {
    }

    static void install(IEventBus bus) {
        // The listener registers SERIALIZER under ID when the recipe-serializer registry fires, so
        // it has to be added to the bus before that event.
        bus.addListener((RegisterEvent event) -> event.register(ForgeRegistries.Keys.RECIPE_SERIALIZERS,
            helper -> helper.register(ID, SERIALIZER)));
    }

    private static LegacyCrafting.Smelting smelting(String hash) {
        // A linear scan in which the first equal hash wins; no match throws
        // IllegalArgumentException.
        for (LegacyCrafting.Smelting smelting : ModernContentBridge.active().crafting().smelting())
            if (smelting.hash().equals(hash)) return smelting;
        throw new IllegalArgumentException("No original smelting recipe " + hash);
    }

    /**
     * A host smelting recipe, so furnaces find it; the ingredient is only the recipe book's view,
     * matching asks the legacy table (which also knows the 32767 metadata wildcard).
     */
    static final class Recipe extends SmeltingRecipe {
        private final LegacyCrafting.Smelting original;

        Recipe(ResourceLocation id, LegacyCrafting.Smelting original) {
            // The output is the mapped display stack and the cook time is the fixed 200 ticks,
            // while experience comes straight from the legacy recipe.
            super(id, "", CookingBookCategory.MISC, ingredient(original),
                ModernContentBridge.active().mapStack(original.output()), original.experience(), COOK_TIME);
            this.original = original;
        }

        private static Ingredient ingredient(LegacyCrafting.Smelting original) {
            LegacyClientData.Stack input = original.input();
            // The wildcard becomes a concrete stack for display: input metadata 32767 is shown as
            // metadata 0 with count 1, yet matching still accepts any metadata through the legacy
            // table.
            ItemStack shown = ModernContentBridge.active().mapStack(new LegacyClientData.Stack(input.key(),
                input.metadata() == 32767 ? 0 : input.metadata(), 1, input.name(), input.tag()));
            // An input with no host mapping falls back to Ingredient.f_43901_ instead of failing
            // construction.
            return shown.m_41619_() ? Ingredient.f_43901_ : Ingredient.m_43927_(shown);
        }

        private LegacyClientData.Stack smelt(Container furnace) {
            ItemStack input = furnace.m_8020_(0);
            ModernContentBridge bridge = ModernContentBridge.active();
            // An empty slot, or an input that toLegacy turns into null, counts as no match.
            LegacyClientData.Stack old = input.m_41619_() ? null : bridge.toLegacy(input);
            if (old == null) return null;
            try {
                // Any legacy failure is rethrown as IllegalStateException naming the recipe hash.
                return bridge.crafting().smelt(original.hash(), old);
            } catch (Exception failure) {
                throw new IllegalStateException("Original smelting recipe " + original.hash() + " failed", failure);
            }
        }

        @Override public boolean m_5818_(Container furnace, Level level) {
            return smelt(furnace) != null;
        }

        @Override public ItemStack m_5874_(Container furnace, RegistryAccess access) {
            LegacyClientData.Stack result = smelt(furnace);
            // The legacy smelt runs again here instead of reusing the match, and its output goes
            // through gameplayStack rather than the display mapping used in the constructor.
            return result == null ? ItemStack.f_41583_ : ModernContentBridge.active().gameplayStack(result);
        }

        @Override public RecipeSerializer<?> m_7707_() {
            return SERIALIZER;
        }
    }
}
