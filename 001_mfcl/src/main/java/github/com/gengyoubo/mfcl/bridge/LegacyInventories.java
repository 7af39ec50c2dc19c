package github.com.gengyoubo.mfcl.bridge;

/** Slot access to legacy tile entities that are IInventory. */
public final class LegacyInventories {
    private final LegacyServices services;
    private final Class<?> inventoryType, stackType;

    public LegacyInventories(LegacyServices services) throws Exception {
        this.services = services;
        inventoryType = services.loader().loadClass("net.minecraft.inventory.IInventory");
        stackType = services.loader().loadClass("net.minecraft.item.ItemStack");
    }

    public boolean supports(Object tile) {
        return inventoryType.isInstance(tile);
    }

    /** Null for an empty slot or a stack of size zero or less. */
    public LegacyClientData.Stack get(Object tile, int slot) throws Exception {
        return services.items().inLegacy(() -> {
            Object stack = inventoryType.getMethod("func_70301_a", int.class).invoke(inventory(tile), slot);
            return stack == null || stackType.getField("field_77994_a").getInt(stack) <= 0
                    ? null : services.items().snapshot(stack);
        });
    }

    /** Writes the slot (null clears it) and marks the tile dirty, as a legacy container would. */
    public void set(Object tile, int slot, LegacyClientData.Stack stack) throws Exception {
        services.items().inLegacy(() -> {
            Object inventory = inventory(tile);
            inventoryType.getMethod("func_70299_a", int.class, stackType).invoke(inventory, slot,
                    stack == null ? null : services.items().materialize(stack));
            inventoryType.getMethod("func_70296_d").invoke(inventory);
            return null;
        });
    }

    private Object inventory(Object tile) {
        if (!supports(tile)) throw new IllegalArgumentException("Not a legacy inventory: " + tile);
        return tile;
    }
}
