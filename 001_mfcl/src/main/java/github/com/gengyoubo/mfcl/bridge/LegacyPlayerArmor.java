package github.com.gengyoubo.mfcl.bridge;

import java.util.List;
import java.util.UUID;
import java.util.function.BiFunction;

/** Copies the armour a host player wears onto the legacy player that stands in for them. */
public final class LegacyPlayerArmor {
    /** (player id, client side) to worn stacks feet, legs, chest, head; null when no such player. */
    private static volatile BiFunction<UUID, Boolean, List<LegacyClientData.Stack>> worn;

    private LegacyPlayerArmor() {}

    public static void source(BiFunction<UUID, Boolean, List<LegacyClientData.Stack>> source) {
        worn = source;
    }

    /** Fills armour slots 36..39 of the legacy inventory; unknown players keep what they have. */
    public static void apply(LegacyServices services, Object legacyPlayer, UUID id, boolean client) throws Exception {
        var source = worn;
        List<LegacyClientData.Stack> stacks = source == null ? null : source.apply(id, client);
        if (stacks == null) return;
        ClassLoader loader = services.loader();
        Object inventory = loader.loadClass("net.minecraft.entity.player.EntityPlayer")
                .getField("field_71071_by").get(legacyPlayer);
        var set = loader.loadClass("net.minecraft.inventory.IInventory")
                .getMethod("func_70299_a", int.class, loader.loadClass("net.minecraft.item.ItemStack"));
        for (int slot = 0; slot < 4 && slot < stacks.size(); slot++) {
            LegacyClientData.Stack stack = stacks.get(slot);
            set.invoke(inventory, 36 + slot, stack == null ? null : services.items().materialize(stack));
        }
    }
}
