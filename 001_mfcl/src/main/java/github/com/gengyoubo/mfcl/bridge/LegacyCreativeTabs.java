package github.com.gengyoubo.mfcl.bridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/** Reads the legacy creative tabs that hold mod items. */
public final class LegacyCreativeTabs {
    /** A tab by its legacy label; icon is null unless the tab shows one of the mod items. */
    public record Tab(String label, LegacyClientData.Stack icon, List<LegacyClientData.Stack> contents) {
        public Tab { contents = List.copyOf(contents); }
    }

    private LegacyCreativeTabs() {}

    /**
     * Every tab in legacy order with its contents narrowed to the given item keys; tabs left empty
     * (the vanilla ones) are skipped.
     */
    public static List<Tab> read(LegacyClientData items, Set<String> nonVanillaItemKeys) throws Exception {
        return items.inLegacy(() -> {
            Class<?> tabType = items.loader().loadClass("net.minecraft.creativetab.CreativeTabs");
            Object all = tabType.getField("field_78032_a").get(null);
            Iterable<?> tabs = all instanceof Object[] array ? Arrays.asList(array) : (Iterable<?>) all;
            List<Tab> result = new ArrayList<>();
            for (Object tab : tabs) {
                if (tab == null) continue;
                List<Object> stacks = new ArrayList<>();
                tabType.getMethod("func_78018_a", List.class).invoke(tab, stacks);
                List<LegacyClientData.Stack> contents = new ArrayList<>();
                for (Object stack : stacks) {
                    LegacyClientData.Stack value = stack == null ? null : items.snapshot(stack);
                    if (value != null && nonVanillaItemKeys.contains(value.key())) contents.add(value);
                }
                if (contents.isEmpty()) continue;
                LegacyClientData.Stack icon = items.snapshot(tabType.getMethod("func_151244_d").invoke(tab));
                result.add(new Tab((String) tabType.getMethod("func_78013_b").invoke(tab),
                        icon != null && nonVanillaItemKeys.contains(icon.key()) ? icon : null, contents));
            }
            return result;
        });
    }
}
