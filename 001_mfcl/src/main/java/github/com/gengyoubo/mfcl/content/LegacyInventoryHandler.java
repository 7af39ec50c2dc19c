/*
 * Exposes a legacy tile's inventory to Forge automation as an item handler. Each public method
 * runs its work through legacy(), which enters the legacy context, rethrows runtime errors and
 * wraps checked ones with the tile position. Every call recomputes the slot mapping through
 * reflection, so it follows changes in the legacy accessible-slot answer. Inserts and extracts
 * convert between host and legacy stacks, write back through inventories().set, and then call
 * changed() so the legacy side and the host tile both see the edit.
 */
package github.com.gengyoubo.mfcl.content;

import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.bridge.LegacyServices;

import java.util.concurrent.Callable;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;

/**
 * Forge item handler over a legacy tile's IInventory. With a side, an ISidedInventory's own
 * accessible slots and insert/extract rules apply, so handler slot i is the legacy slot slots()[i].
 */
final class LegacyInventoryHandler implements IItemHandler {
    private final LegacyBlockEntity tile;
    /**
     * Null means no side: every legacy slot is exposed and only isItemValidForSlot is checked.
     */
    private final Direction side;

    LegacyInventoryHandler(LegacyBlockEntity tile, Direction side) {
        this.tile = tile;
        this.side = side;
    }

    private LegacyServices services() {
        return tile.content().services();
    }

    private <T> T legacy(Callable<T> work) {
        try {
            return services().items().inLegacy(work);
        } catch (RuntimeException failure) {
            throw failure;
        } catch (Exception failure) {
            throw new IllegalStateException("Original inventory access failed at " + tile.m_58899_(), failure);
        }
    }

    private Class<?> type(String name) throws ClassNotFoundException {
        return services().loader().loadClass(name);
    }

    /** Legacy sides use the same 0..5 order (down, up, north, south, west, east) as Direction. */
    private int[] slots() throws Exception {
        Object inventory = tile.legacy();
        Class<?> sided = type("net.minecraft.inventory.ISidedInventory");
        // The host direction's 0..5 index is passed straight to the legacy accessible-slots query.
        if (side != null && sided.isInstance(inventory))
            return (int[]) sided.getMethod("func_94128_d", int.class).invoke(inventory, side.m_122411_());
        // Unsided access, or a plain IInventory, exposes slots 0..size-1 in order.
        int size = (Integer) type("net.minecraft.inventory.IInventory").getMethod("func_70302_i_").invoke(inventory);
        int[] all = new int[size];
        for (int i = 0; i < size; i++) all[i] = i;
        return all;
    }

    /** Out-of-range handler slots answer -1, which every method treats as a slot that holds nothing. */
    private int slot(int index) throws Exception {
        // With sided slots {2, 0}, handler index 1 maps to legacy slot 0, and index 2 or -1 gives
        // -1.
        int[] slots = slots();
        return index < 0 || index >= slots.length ? -1 : slots[index];
    }

    /** isItemValidForSlot, plus canInsertItem or canExtractItem for a sided inventory. */
    private boolean allowed(int slot, LegacyClientData.Stack stack, boolean insert) throws Exception {
        Object inventory = tile.legacy();
        Class<?> stackType = type("net.minecraft.item.ItemStack");
        Object live = services().items().materialize(stack);
        // The slot-validity check runs only for inserts, so extraction does not depend on it.
        if (insert && !(Boolean) type("net.minecraft.inventory.IInventory")
                .getMethod("func_94041_b", int.class, stackType).invoke(inventory, slot, live)) return false;
        Class<?> sided = type("net.minecraft.inventory.ISidedInventory");
        // Without a side or a sided inventory, nothing beyond that check applies.
        if (side == null || !sided.isInstance(inventory)) return true;
        return (Boolean) sided.getMethod(insert ? "func_102007_a" : "func_102008_b", int.class, stackType, int.class)
            .invoke(inventory, slot, live, side.m_122411_());
    }

    private int limit() throws Exception {
        return (Integer) type("net.minecraft.inventory.IInventory").getMethod("func_70297_j_").invoke(tile.legacy());
    }

    /** Marks the legacy inventory dirty and lets the host tile save and sync the change. */
    private void changed() throws Exception {
        type("net.minecraft.inventory.IInventory").getMethod("func_70296_d").invoke(tile.legacy());
        tile.captureChanges(true);
    }

    private static boolean stacks(LegacyClientData.Stack left, LegacyClientData.Stack right) {
        // Count and display name are ignored, so two stacks merge when key, metadata and tag
        // agree.
        return left.key().equals(right.key()) && left.metadata() == right.metadata() && left.tag().equals(right.tag());
    }

    private static LegacyClientData.Stack counted(LegacyClientData.Stack stack, int count) {
        return new LegacyClientData.Stack(stack.key(), stack.metadata(), count, stack.name(), stack.tag());
    }

    /**
     * A legacy stack with no host form reads as empty, so automation neither sees nor takes it;
     * insertItem still refuses to merge into that slot, as it compares legacy stacks.
     */
    private ItemStack host(LegacyClientData.Stack stack) {
        try {
            return tile.content().gameplayStack(stack);
        } catch (UnsupportedOperationException unmapped) {
            return ItemStack.f_41583_;
        }
    }

    @Override
    public int getSlots() {
        return legacy(() -> slots().length);
    }

    @Override
    public ItemStack getStackInSlot(int index) {
        return legacy(() -> {
            int slot = slot(index);
            // No legacy stack, or slot -1, reads as the empty stack.
            LegacyClientData.Stack stack = slot < 0 ? null : services().inventories().get(tile.legacy(), slot);
            return stack == null ? ItemStack.f_41583_ : host(stack);
        });
    }

    /** A host stack without a legacy form is refused whole; simulate reads but never writes. */
    @Override
    public ItemStack insertItem(int index, ItemStack stack, boolean simulate) {
        if (stack.m_41619_()) return stack;
        LegacyClientData.Stack incoming = tile.content().toLegacy(stack);
        // Returning the original stack unchanged tells the caller that nothing was accepted.
        if (incoming == null) return stack;
        return legacy(() -> {
            int slot = slot(index);
            if (slot < 0 || !allowed(slot, incoming, true)) return stack;
            LegacyClientData.Stack present = services().inventories().get(tile.legacy(), slot);
            // A slot holding a different item refuses the insert rather than replacing it.
            if (present != null && !stacks(present, incoming)) return stack;
            int held = present == null ? 0 : present.count();
            // Room is the lower of the legacy slot limit and the host max stack size, minus what
            // is held. With limit 64, max 16, held 10 and 20 offered, 6 move and 14 are returned.
            int moved = Math.min(stack.m_41613_(), Math.min(limit(), stack.m_41741_()) - held);
            if (moved <= 0) return stack;
            if (!simulate) {
                // The stored stack keeps the incoming name and tag, which stacks() showed match
                // the present ones apart from the name.
                services().inventories().set(tile.legacy(), slot, counted(incoming, held + moved));
                changed();
            }
            // The remainder is built on a copy, so the caller's stack is never changed.
            ItemStack rest = stack.m_41777_();
            rest.m_41764_(stack.m_41613_() - moved);
            return rest.m_41613_() <= 0 ? ItemStack.f_41583_ : rest;
        });
    }

    @Override
    public ItemStack extractItem(int index, int amount, boolean simulate) {
        if (amount <= 0) return ItemStack.f_41583_;
        return legacy(() -> {
            int slot = slot(index);
            LegacyClientData.Stack present = slot < 0 ? null : services().inventories().get(tile.legacy(), slot);
            if (present == null || !allowed(slot, present, false)) return ItemStack.f_41583_;
            // Maps a single item first, to learn the host max stack size and to skip stacks that
            // have no host form.
            ItemStack taken = host(counted(present, 1));
            if (taken.m_41619_()) return ItemStack.f_41583_;
            // With 40 present, 64 asked and a max of 64, all 40 are taken and the slot is cleared
            // to null.
            int count = Math.min(amount, Math.min(present.count(), taken.m_41741_()));
            taken.m_41764_(count);
            if (!simulate) {
                services().inventories().set(tile.legacy(), slot,
                    present.count() == count ? null : counted(present, present.count() - count));
                changed();
            }
            return taken;
        });
    }

    @Override
    public int getSlotLimit(int index) {
        // The legacy limit is one value for the whole inventory, so every index gets the same
        // answer.
        return legacy(this::limit);
    }

    @Override
    public boolean isItemValid(int index, ItemStack stack) {
        // An empty stack or one with no legacy form is never valid. Otherwise the same insert
        // rules as insertItem apply, without the merge check.
        LegacyClientData.Stack incoming = stack.m_41619_() ? null : tile.content().toLegacy(stack);
        return incoming != null && legacy(() -> {
            int slot = slot(index);
            return slot >= 0 && allowed(slot, incoming, true);
        });
    }
}
