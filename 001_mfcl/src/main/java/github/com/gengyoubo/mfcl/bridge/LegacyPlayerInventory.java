/*
 * Reads, writes and selects slots of a legacy player's inventory by reflection on classes loaded
 * through the shared legacy class loader. read and write run inside the items service's inLegacy
 * callback and convert stacks with its snapshot and materialize. select writes the held-slot field
 * directly, outside that callback. Every method first reaches the inventory through the private
 * inventory helper.
 */
package github.com.gengyoubo.mfcl.bridge;

import java.util.ArrayList;
import java.util.List;

/** A legacy player's inventory as stacks: 36 main slots, then armour feet to head. */
public final class LegacyPlayerInventory {
    private final LegacyServices services;

    public LegacyPlayerInventory(LegacyServices services) {
        this.services = services;
    }

    /** Every slot of the legacy inventory; null for empty slots and stacks of size zero or less. */
    public List<LegacyClientData.Stack> read(Object player) throws Exception {
        return services.items().inLegacy(() -> {
            Object inventory = inventory(player);
            Class<?> type = services.loader().loadClass("net.minecraft.inventory.IInventory");
            Class<?> stackType = services.loader().loadClass("net.minecraft.item.ItemStack");
            // The size comes from the inventory itself, so list indexes match legacy slot indexes
            // one to one and the list can be passed straight back to write.
            int size = (Integer) type.getMethod("func_70302_i_").invoke(inventory);
            List<LegacyClientData.Stack> result = new ArrayList<>(size);
            for (int slot = 0; slot < size; slot++) {
                Object stack = type.getMethod("func_70301_a", int.class).invoke(inventory, slot);
                // An empty legacy stack can be a non-null object whose count is 0 or below; both
                // forms become null, so callers see a single empty marker.
                result.add(stack == null || stackType.getField("field_77994_a").getInt(stack) <= 0
                        ? null : services.items().snapshot(stack));
            }
            return result;
        });
    }

    /** Writes the first slots.size() slots; null entries clear their slot. */
    public void write(Object player, List<LegacyClientData.Stack> slots) throws Exception {
        services.items().inLegacy(() -> {
            Object inventory = inventory(player);
            var set = services.loader().loadClass("net.minecraft.inventory.IInventory")
                    .getMethod("func_70299_a", int.class, services.loader().loadClass("net.minecraft.item.ItemStack"));
            // Only slots.size() slots are touched. For example, a list of 36 writes the main slots
            // and leaves the armour slots as they were.
            for (int slot = 0; slot < slots.size(); slot++) {
                LegacyClientData.Stack stack = slots.get(slot);
                // A count of 0 or less clears the slot just like null, which mirrors how read
                // reports empty slots.
                set.invoke(inventory, slot, stack == null || stack.count() <= 0 ? null : services.items().materialize(stack));
            }
            return null;
        });
    }

    /** Selects a hotbar slot; anything outside 0..8 is refused. */
    public void select(Object player, int slot) throws Exception {
        // The range check runs before the inventory is reached, so an out-of-range index never
        // lands in the legacy field.
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Hotbar slot " + slot);
        Object inventory = inventory(player);
        inventory.getClass().getField("field_70461_c").setInt(inventory, slot);
    }

    /**
     * The field is looked up on the legacy player class, so player must be an instance of that
     * class.
     */
    private Object inventory(Object player) throws Exception {
        return services.loader().loadClass("net.minecraft.entity.player.EntityPlayer")
                .getField("field_71071_by").get(player);
    }
}
