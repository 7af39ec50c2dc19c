/*
 * Runs a legacy item's use callback by reflection inside the legacy runtime. Both public entry
 * points go through run, which enters the world's player state and builds the acting legacy
 * player. It copies the host inventory in, selects the slot and puts the held stack there, then
 * calls the callback. Afterwards it reads the inventory back and returns the callback's answer,
 * the trimmed inventory and the selected slot's stack.
 */
package github.com.gengyoubo.mfcl.bridge;

import java.util.List;

/** Runs a legacy item's use-on-block callbacks for a player holding a given inventory. */
public final class LegacyItemPlacement {
    /** used is the callback's answer; stack is what the selected slot holds afterwards (null when used up). */
    public record Result(boolean used, List<LegacyClientData.Stack> inventory, LegacyClientData.Stack stack) {}

    private final LegacyServices services;

    public LegacyItemPlacement(LegacyServices services) {
        this.services = services;
    }

    /** Forge's onItemUseFirst, which runs before the block is activated. */
    public Result useFirst(Object world, LegacyTiles.Placer actor, LegacyClientData.Stack held,
            List<LegacyClientData.Stack> inventory, int selected, int x, int y, int z, int side,
            float hitX, float hitY, float hitZ) throws Exception {
        return run("onItemUseFirst", world, actor, held, inventory, selected, x, y, z, side, hitX, hitY, hitZ);
    }

    /** onItemUse, which places blocks for ItemBlocks. */
    public Result use(Object world, LegacyTiles.Placer actor, LegacyClientData.Stack held,
            List<LegacyClientData.Stack> inventory, int selected, int x, int y, int z, int side,
            float hitX, float hitY, float hitZ) throws Exception {
        return run("func_77648_a", world, actor, held, inventory, selected, x, y, z, side, hitX, hitY, hitZ);
    }

    /**
     * callback names a legacy Item method taking stack, player, world, x, y, z, side and three hit
     * floats; onItemUseFirst and func_77648_a share that signature, so one reflective lookup
     * serves both.
     */
    private Result run(String callback, Object world, LegacyTiles.Placer actor, LegacyClientData.Stack held,
            List<LegacyClientData.Stack> inventory, int selected, int x, int y, int z, int side,
            float hitX, float hitY, float hitZ) throws Exception {
        return services.items().inLegacy(() -> {
            // The entered state is closed when the callback returns or throws.
            try (AutoCloseable state = services.playerState().enter(world)) {
                ClassLoader loader = services.loader();
                Class<?> stackType = loader.loadClass("net.minecraft.item.ItemStack");
                Object player = services.tiles().actor(world, actor, null);
                // The inventory is written before the held stack is placed, so the held stack
                // replaces whatever the list had at the selected index.
                services.playerInventory().write(player, inventory);
                services.playerInventory().select(player, selected);
                Object stack = services.items().materialize(held);
                // The held stack is the one in the selected slot, so changes to either are the same.
                Object playerInventory = loader.loadClass("net.minecraft.entity.player.EntityPlayer")
                        .getField("field_71071_by").get(player);
                loader.loadClass("net.minecraft.inventory.IInventory").getMethod("func_70299_a", int.class, stackType)
                        .invoke(playerInventory, selected, stack);
                // The method is looked up on Item but invoked on the stack's own item, so the item
                // class's override runs.
                boolean used = (Boolean) loader.loadClass("net.minecraft.item.Item").getMethod(callback, stackType,
                        loader.loadClass("net.minecraft.entity.player.EntityPlayer"),
                        loader.loadClass("net.minecraft.world.World"), int.class, int.class, int.class, int.class,
                        float.class, float.class, float.class)
                        .invoke(stackType.getMethod("func_77973_b").invoke(stack), stack, player, world,
                                x, y, z, side, hitX, hitY, hitZ);
                List<LegacyClientData.Stack> after = services.playerInventory().read(player);
                // The list is cut to the length passed in, while the selected stack is read from
                // the untrimmed list.
                return new Result(used, new java.util.ArrayList<>(after.subList(0, Math.min(after.size(), inventory.size()))),
                        after.get(selected));
            }
        });
    }
}
