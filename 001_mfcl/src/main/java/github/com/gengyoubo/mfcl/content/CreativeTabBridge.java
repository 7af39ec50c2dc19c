package github.com.gengyoubo.mfcl.content;

import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.bridge.LegacyContent;
import github.com.gengyoubo.mfcl.bridge.LegacyCreativeTabs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Legacy creative tabs in the host: a mod's own tab becomes a host tab, contents of the vanilla
 * 1.7.10 tabs go into the matching host tab, and mirrored items found in no tab go into one
 * "Other 1.7.10 items" tab.
 */
public final class CreativeTabBridge {
    /** 1.7.10 vanilla tab labels and the host tab that now holds the same kind of items. */
    private static final Map<String, String> VANILLA = Map.of(
        "buildingBlocks", "building_blocks", "decorations", "functional_blocks",
        "redstone", "redstone_blocks", "transportation", "tools_and_utilities",
        "misc", "ingredients", "food", "food_and_drinks", "tools", "tools_and_utilities",
        "combat", "combat", "brewing", "food_and_drinks", "materials", "ingredients");
    private final ModernContentBridge bridge;
    /** Host tab id to its legacy contents, in legacy tab order. */
    private final Map<ResourceLocation, LegacyCreativeTabs.Tab> modTabs = new LinkedHashMap<>();
    private final Map<String, List<LegacyClientData.Stack>> vanillaContents = new LinkedHashMap<>();
    private final List<LegacyClientData.Stack> unclassified = new ArrayList<>();

    CreativeTabBridge(ModernContentBridge bridge) {
        this.bridge = bridge;
        Set<String> placed = new HashSet<>();
        for (LegacyCreativeTabs.Tab tab : bridge.declarations().tabs()) {
            tab.contents().forEach(stack -> placed.add(stack.key()));
            String vanilla = VANILLA.get(tab.label());
            if (vanilla != null) {
                vanillaContents.computeIfAbsent(vanilla, key -> new ArrayList<>()).addAll(tab.contents());
                continue;
            }
            String path = "legacy_" + tab.label().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.-]", "_");
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("mfcl", path);
            // Two labels that clean to the same path keep apart by their position.
            if (modTabs.containsKey(id)) id = ResourceLocation.fromNamespaceAndPath("mfcl", path + "_" + modTabs.size());
            modTabs.put(id, tab);
        }
        for (LegacyContent.Item item : bridge.declarations().items())
            if (!placed.contains(item.key())) for (LegacyContent.Variant variant : item.variants())
                unclassified.add(new LegacyClientData.Stack(item.key(), variant.metadata(), 1, "", ""));
    }

    /** Mirrored stacks in order; a stack that maps to nothing is left out rather than shown empty. */
    private List<ItemStack> stacks(List<LegacyClientData.Stack> legacy) {
        List<ItemStack> result = new ArrayList<>();
        for (LegacyClientData.Stack stack : legacy) {
            ItemStack mapped = bridge.mapStack(new LegacyClientData.Stack(stack.key(), stack.metadata(), 1, "", stack.tag()));
            if (!mapped.m_41619_()) result.add(mapped);
        }
        return result;
    }

    private CreativeModeTab tab(Component title, LegacyClientData.Stack icon, List<LegacyClientData.Stack> contents) {
        return CreativeModeTab.builder()
            .m_257941_(title)
            .m_257737_(() -> {
                List<ItemStack> shown = stacks(icon != null ? List.of(icon) : contents);
                return shown.isEmpty() ? ItemStack.f_41583_ : shown.get(0);
            })
            .m_257501_((parameters, output) -> stacks(contents).forEach(output::m_246342_))
            .m_257652_();
    }

    /** Titles use the legacy "itemGroup.<label>" key, which the generated pack's language files carry. */
    void register(RegisterEvent.RegisterHelper<CreativeModeTab> helper) {
        modTabs.forEach((id, tab) -> helper.register(id, tab(
            Component.m_237115_("itemGroup." + tab.label()), tab.icon(), tab.contents())));
        if (!unclassified.isEmpty())
            helper.register(ResourceLocation.fromNamespaceAndPath("mfcl", "unclassified_1_7_10"), tab(
                Component.m_237115_("itemGroup.mfcl.unclassified_1_7_10"), null, unclassified));
    }

    void buildVanillaContents(BuildCreativeModeTabContentsEvent event) {
        ResourceLocation tab = event.getTabKey().m_135782_();
        if (!tab.m_135827_().equals("minecraft")) return;
        List<LegacyClientData.Stack> contents = vanillaContents.get(tab.m_135815_());
        if (contents != null) stacks(contents).forEach(event::m_246342_);
    }
}
