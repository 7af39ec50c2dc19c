/*
 * Collects the wand foci a legacy player has, keyed by each focus's getSortingHelper value, so
 * callers get one representative stack per key in sorted order. available walks the player's
 * inventory array, and add handles a single stack. A focus is recorded directly; a focus pouch is
 * opened and each focus inside it is recorded. A stack that is null or has a non-positive
 * field_77994_a counts as empty and is ignored.
 */
package github.com.gengyoubo.mfcl.compat.thaumcraft;

import java.util.Map;
import java.util.TreeMap;

/** Collects Thaumcraft wand foci, including those stored in focus pouches. */
public final class ThaumcraftWandFocus {
    private ThaumcraftWandFocus() { }

    /** Focus sorting key to one representative legacy focus stack. */
    public static Map<String, Object> available(ClassLoader loader, Object player)
            throws Exception {
        Object inventory = loader.loadClass("net.minecraft.entity.player.EntityPlayer")
                .getField("field_71071_by").get(player);
        TreeMap<String, Object> result = new TreeMap<>();
        for (Object stack : (Object[]) inventory.getClass()
                .getField("field_70462_a").get(inventory)) add(loader, stack, result);
        return result;
    }

    public static void add(ClassLoader loader, Object stack, Map<String, Object> result)
            throws Exception {
        Class<?> itemStack = loader.loadClass("net.minecraft.item.ItemStack");
        Class<?> focus = loader.loadClass("thaumcraft.api.wands.ItemFocusBasic");
        Object item = present(itemStack, stack);
        if (focus.isInstance(item)) put(itemStack, item, stack, result);
        else if (loader.loadClass("thaumcraft.common.items.wands.ItemFocusPouch").isInstance(item)) {
            // Only one level is opened: pouch contents are read through getInventory, and anything
            // inside that is not a focus, including another pouch, is skipped.
            for (Object inside : (Object[]) item.getClass().getMethod("getInventory", itemStack)
                    .invoke(item, stack)) {
                Object nested = present(itemStack, inside);
                if (focus.isInstance(nested)) put(itemStack, nested, inside, result);
            }
        }
    }

    private static Object present(Class<?> itemStack, Object stack) throws Exception {
        // Gives the stack's item, or null for an empty stack, so callers' isInstance checks simply
        // fail on empties.
        return stack == null || itemStack.getField("field_77994_a").getInt(stack) <= 0
                ? null : itemStack.getMethod("func_77973_b").invoke(stack);
    }

    private static void put(Class<?> itemStack, Object focus, Object representative,
            Map<String, Object> result) throws Exception {
        // The key comes from the focus's getSortingHelper for this exact stack; the value is that
        // stack, which for a pouch is the inner stack, not the pouch itself.
        result.put((String) focus.getClass().getMethod("getSortingHelper", itemStack)
                .invoke(focus, representative), representative);
    }
}
