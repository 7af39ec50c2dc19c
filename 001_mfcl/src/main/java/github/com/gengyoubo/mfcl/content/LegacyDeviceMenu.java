/*
 * Presents a legacy container, reached by reflection through the class loader that
 * content.services() supplies, as a modern AbstractContainerMenu. On the server, open sends the
 * descriptor and the legacy slot coordinates to the client, and the server instance keeps the live
 * legacy container and player in original. On the client, fromNetwork builds a copy with original
 * null, and each override that checks original skips the legacy work there. Clicks, menu buttons,
 * custom packets and closing run the matching legacy method inside a legacy player scope, a
 * content.logicTransaction at the block position and originalAction, then copy changed stacks back
 * to the host inventory. After each of them m_38946_ lets the legacy container sync and reloads
 * the mirrored slots through refresh.
 */
package github.com.gengyoubo.mfcl.content;

import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.bridge.LegacyDeviceContainers;
import github.com.gengyoubo.mfcl.bridge.LegacyPackets;
import github.com.gengyoubo.mfcl.bridge.LegacyServices;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkHooks;

/**
 * The slots added here are backed by a private SimpleContainer that only refresh writes to, so
 * they show copies of the legacy slots. Every change to items goes through the legacy container,
 * and refresh then copies the result back into these slots.
 */
public final class LegacyDeviceMenu extends AbstractContainerMenu {
    /**
     * Bridge used on both sides: it supplies the menu type, the legacy services and class loader,
     * and the conversions between host and legacy stacks.
     */
    private final ModernContentBridge content;
    private final Inventory inventory;
    /**
     * Null on the client copy built by fromNetwork; each override checks it before touching legacy
     * code, because every reflective call below needs original.player() or original.container().
     */
    private final LegacyDeviceContainers.Open original;
    private final LegacyDeviceContainers.Descriptor descriptor;
    /**
     * Sized once from the slot positions; refresh throws if the legacy container later reports a
     * different slot count.
     */
    private final SimpleContainer contents;
    /**
     * Set when click, button or packet handling throws; m_6877_ then skips the legacy close step
     * so a container that already failed is not driven again, while super.m_6877_ still runs.
     */
    private boolean failed;

    /**
     * Returns null on the client copy, where original is null.
     */
    public Object originalPlayer() { return original == null ? null : original.player(); }

    public LegacyDeviceContainers.Descriptor descriptor() { return descriptor; }

    /**
     * Server entry point: the menu factory builds the server instance from the request, and the
     * buffer writer sends what fromNetwork needs to build the client copy. The writer and
     * fromNetwork must keep the same field order and types, or the client reads shifted values.
     */
    public static void open(
            ServerPlayer player, ModernContentBridge content, LegacyDeviceContainers.Open request) {
        NetworkHooks.openScreen(
                player,
                new SimpleMenuProvider(
                        (id, inventory, ignored) ->
                                new LegacyDeviceMenu(id, inventory, content, request),
                        Component.m_237119_()),
                buffer -> {
                    LegacyDeviceContainers.Descriptor d = request.descriptor();
                    buffer.m_130072_(d.mod(), 128);
                    buffer.m_130130_(d.id());
                    // The three descriptor coordinates travel as one BlockPos; fromNetwork splits
                    // it back into x, y and z for its own Descriptor.
                    buffer.m_130064_(new BlockPos(d.x(), d.y(), d.z()));
                    buffer.writeBoolean(d.inventory());
                    try {
                        // The count goes first so fromNetwork knows how many int pairs follow.
                        // Each pair comes from the same two reflective fields that positions()
                        // reads, so the client's slots sit at the same coordinates as the
                        // server's.
                        List<?> slots = LegacyDeviceContainers.slots(request.container());
                        buffer.m_130130_(slots.size());
                        for (Object slot : slots) {
                            buffer.writeInt(slot.getClass().getField("field_75223_e").getInt(slot));
                            buffer.writeInt(slot.getClass().getField("field_75221_f").getInt(slot));
                        }
                    } catch (Exception failure) {
                        // A reflection failure while writing escapes from the writer as
                        // IllegalStateException with the original cause attached.
                        throw new IllegalStateException("Cannot describe original slots", failure);
                    }
                });
        LogUtils.getLogger()
                .debug(
                        "MFCL opened native device menu {} at {}",
                        player.f_36096_.f_38840_,
                        request.descriptor());
    }

    /**
     * Client-side factory: rebuilds the menu from the bytes open wrote, with no legacy container
     * behind it.
     */
    public static LegacyDeviceMenu fromNetwork(
            int id, Inventory inventory, FriendlyByteBuf buffer) {
        LogUtils.getLogger().debug("MFCL received native device menu {}", id);
        try {
            // Reads in the exact order the writer wrote: mod string with the same 128 cap, GUI id,
            // position, inventory flag, then the slot count and pairs.
            String mod = buffer.m_130136_(128);
            int gui = buffer.m_130242_();
            BlockPos pos = buffer.m_130135_();
            boolean chest = buffer.readBoolean();
            int count = buffer.m_130242_();
            // Bounding the count before the loop stops a corrupt buffer from driving a huge read
            // loop and list; for example a count of 600 throws here, is logged below and rethrown.
            if (count < 0 || count > 512) {
                throw new IllegalArgumentException("Invalid legacy menu size " + count);
            }
            java.util.ArrayList<int[]> positions = new java.util.ArrayList<>();
            for (int index = 0; index < count; index++) {
                positions.add(new int[] {buffer.readInt(), buffer.readInt()});
            }
            // The client has no request, so content comes from ModernContentBridge.active() and
            // original is null.
            return new LegacyDeviceMenu(
                    id,
                    inventory,
                    ModernContentBridge.active(),
                    null,
                    new LegacyDeviceContainers.Descriptor(
                            mod, gui, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), chest),
                    positions);
        } catch (RuntimeException failure) {
            // Logged and rethrown so the caller still sees the decode failure.
            LogUtils.getLogger().error("Cannot decode original device menu", failure);
            throw failure;
        }
    }

    /**
     * Server constructor used by open's menu factory; request must be non-null because its
     * descriptor and container are read immediately.
     */
    private LegacyDeviceMenu(
            int id,
            Inventory inventory,
            ModernContentBridge content,
            LegacyDeviceContainers.Open request) {
        // this(...) has to be the first statement, so slot positions are computed by the static
        // helper before any field is set.
        this(id, inventory, content, request, request.descriptor(), positions(request));
        try {
            // After the slots exist, the legacy player's field_71070_bA is set to the request's
            // container and refresh fills the mirrored slots; a failure in either step is wrapped
            // as IllegalStateException.
            content.services()
                    .loader()
                    .loadClass("net.minecraft.entity.player.EntityPlayer")
                    .getField("field_71070_bA")
                    .set(request.player(), request.container());
            refresh();
        } catch (Exception failure) {
            throw new IllegalStateException("Cannot open original container", failure);
        }
    }

    /**
     * Returns one pair per legacy slot in list order, taken from field_75223_e and field_75221_f;
     * the constructor passes them as the coordinate arguments of each Slot.
     */
    private static List<int[]> positions(LegacyDeviceContainers.Open request) {
        try {
            java.util.ArrayList<int[]> positions = new java.util.ArrayList<>();
            for (Object slot : LegacyDeviceContainers.slots(request.container())) {
                positions.add(
                        new int[] {
                            slot.getClass().getField("field_75223_e").getInt(slot),
                            slot.getClass().getField("field_75221_f").getInt(slot)
                        });
            }
            return positions;
        } catch (Exception failure) {
            throw new IllegalStateException(failure);
        }
    }

    private LegacyDeviceMenu(
            int id,
            Inventory inventory,
            ModernContentBridge content,
            LegacyDeviceContainers.Open original,
            LegacyDeviceContainers.Descriptor descriptor,
            List<int[]> positions) {
        // The menu type comes from content, so server and client build the same type.
        super(content.deviceMenuType(), id);
        this.content = content;
        this.inventory = inventory;
        this.original = original;
        this.descriptor = descriptor;
        this.contents = new SimpleContainer(positions.size());
        // Slot index equals list index, so index N of contents always mirrors legacy slot N, which
        // refresh relies on when it writes by index.
        for (int index = 0; index < positions.size(); index++) {
            int[] position = positions.get(index);
            super.m_38897_(new Slot(contents, index, position[0], position[1]));
        }
    }

    /**
     * Converts a legacy stack to a host stack: null becomes ItemStack.f_41583_, anything else is
     * snapshotted by the item service and passed through gameplayStack.
     */
    private ItemStack modern(Object stack) throws Exception {
        return stack == null
                ? ItemStack.f_41583_
                : content.gameplayStack(content.services().items().snapshot(stack));
    }

    /**
     * Inverse of modern: a host stack for which m_41619_ is true becomes null, otherwise it passes
     * through gameplayStack and is materialized as a legacy stack.
     */
    private Object old(ItemStack stack) throws Exception {
        return stack.m_41619_()
                ? null
                : content.services().items().materialize(content.gameplayStack(stack));
    }

    /**
     * Reads the legacy player's field_71071_by through the EntityPlayer class from the legacy
     * loader; it is looked up again on every call rather than cached.
     */
    private Object oldInventory() throws Exception {
        return content.services()
                .loader()
                .loadClass("net.minecraft.entity.player.EntityPlayer")
                .getField("field_71071_by")
                .get(original.player());
    }

    /**
     * Copies every legacy slot's current stack, taken from func_75211_c, into the mirrored
     * container.
     */
    private void refresh() throws Exception {
        java.util.ArrayList<ItemStack> next = new java.util.ArrayList<>();
        for (Object slot : LegacyDeviceContainers.slots(original.container())) {
            next.add(modern(slot.getClass().getMethod("func_75211_c").invoke(slot)));
        }
        // All stacks are read into next before any write, so a layout change throws with contents
        // untouched; for example 27 legacy slots against 28 mirrored ones fails here.
        if (next.size() != super.f_38839_.size()) {
            throw new IllegalStateException("Original device changed its slot layout");
        }
        for (int index = 0; index < next.size(); index++) {
            contents.m_6836_(index, next.get(index));
        }
    }

    /**
     * Copies the given player's x, y and z (m_20185_, m_20186_, m_20189_) into the legacy entity's fields,
     * so legacy validity and sync code read current values.
     */
    private void positionActor(Player player) throws Exception {
        Class<?> entity = content.services().loader().loadClass("net.minecraft.entity.Entity");
        entity.getField("field_70165_t").setDouble(original.player(), player.m_20185_());
        entity.getField("field_70163_u").setDouble(original.player(), player.m_20186_());
        entity.getField("field_70161_v").setDouble(original.player(), player.m_20189_());
    }

    /**
     * Copies host indices 0 to 35 into the legacy player's inventory as legacy stacks and mirrors
     * the selected index from f_35977_. Indices from 36 upward are not copied by this method.
     */
    private void importInventory() throws Exception {
        java.util.ArrayList<LegacyClientData.Stack> stacks = new java.util.ArrayList<>();
        for (int index = 0; index < 36; index++) {
            stacks.add(content.toLegacy(inventory.m_8020_(index)));
        }
        content.services().playerInventory().write(original.player(), stacks);
        content.services().playerInventory().select(original.player(), inventory.f_35977_);
    }

    /**
     * Runs the action through LegacyItemDrops.capture with the player held in inventory.f_35978_
     * and returns the action's result; click, button, packet and close each run their legacy call
     * through it inside logicTransaction.
     */
    private <T> T originalAction(Callable<T> action) throws Exception {
        return LegacyItemDrops.capture(content, inventory.f_35978_, action);
    }

    /**
     * Runs an action as the legacy player inside the item service's legacy context. It binds the
     * host level, enters player state, captures outgoing packets, loads stored player data, and on
     * success stores the new data and forwards the captured packets; on failure it restores the
     * data and rethrows.
     */
    private <T> T playerContext(Callable<T> action) throws Exception {
        LegacyServices services = content.services();
        // The cast holds only on the server copy; every caller reaches here only after checking
        // that original is non-null.
        ServerPlayer server = (ServerPlayer) inventory.f_35978_;
        return services.items()
                .inLegacy(
                        () -> {
                            Object world = services.worlds().bound(server.m_284548_());
                            // Both resources close in reverse order on return or throw, so packet
                            // capture ends before the player state scope is left.
                            try (AutoCloseable state = services.playerState().enter(world);
                                    LegacyPackets.Scope outgoing =
                                            LegacyPackets.capture(server.m_20148_())) {
                                // An empty array means nothing is stored yet, so the legacy player
                                // keeps the data it already has.
                                byte[] saved =
                                        server.getPersistentData().m_128463_("mfcl_legacy_entity");
                                if (saved.length != 0) {
                                    services.playerData().write(original.player(), saved);
                                }
                                // Initialization runs after the stored data is loaded, and prior
                                // is read after initialization, so a rollback returns to the
                                // initialized state, not to the state before loading.
                                services.playerState().initialize(original.player());
                                byte[] prior = services.playerData().read(original.player());
                                try {
                                    T result = action.call();
                                    // Stored only after the action returns normally, so a failed
                                    // action never overwrites the persisted copy.
                                    server.getPersistentData()
                                            .m_128382_(
                                                    "mfcl_legacy_entity",
                                                    services.playerData().read(original.player()));
                                    // Captured messages are sent while the capture scope is still
                                    // open, in the order messages() returns them.
                                    outgoing.messages()
                                            .forEach(
                                                    packet ->
                                                            ScanSyncChannel.sendToPlayer(
                                                                    server, packet));
                                    return result;
                                } catch (Exception | Error failure) {
                                    // Restore the player data held before the action ran.
                                    services.playerData().write(original.player(), prior);
                                    throw failure;
                                }
                            }
                        });
    }

    /**
     * On the server this first lets the legacy container sync and reloads the mirrored slots, so
     * the super call below sends current contents; on the client it only calls super.
     */
    @Override
    public void m_38946_() {
        if (original != null) {
            try {
                // Coordinates and inventory go in before func_75142_b runs, so legacy sync code
                // reads the host player's current position and items.
                positionActor(inventory.f_35978_);
                importInventory();
                playerContext(
                        () -> {
                            original.container().getClass().getMethod("func_75142_b").invoke(
                                    original.container());
                            // Refresh runs inside the same legacy scope, directly after the legacy
                            // sync call has run.
                            refresh();
                            return null;
                        });
            } catch (Exception failure) {
                throw new IllegalStateException("Cannot synchronize original container", failure);
            }
        }
        super.m_38946_();
    }

    /**
     * The client copy always reports valid. On the server it first checks that both players are in
     * the same level and that the block centre passes the 64.0 bound, then asks the legacy
     * container's func_75145_c with the legacy player; any exception logs and reports invalid.
     */
    @Override
    public boolean m_6875_(Player player) {
        if (original == null) {
            return true;
        }
        // The 0.5 offsets measure to the centre of the block rather than its corner; the levels
        // are compared by reference.
        if (player.m_9236_() != inventory.f_35978_.m_9236_()
                || player.m_20275_(
                                descriptor.x() + 0.5,
                                descriptor.y() + 0.5,
                                descriptor.z() + 0.5)
                        > 64.0) {
            return false;
        }
        try {
            // The coordinates of the player passed in are written onto the single legacy player,
            // which is the only player the legacy check then sees.
            positionActor(player);
            return playerContext(
                    () ->
                            ((Boolean)
                                    original.container()
                                            .getClass()
                                            .getMethod(
                                                    "func_75145_c",
                                                    content.services()
                                                            .loader()
                                                            .loadClass(
                                                                    "net.minecraft.entity.player.EntityPlayer"))
                                            .invoke(original.container(), original.player()))
                                    .booleanValue());
        } catch (Exception failure) {
            LogUtils.getLogger().error("MFCL original container validity check failed", failure);
            return false;
        }
    }

    /**
     * Returns ItemStack.f_41583_ for every index without touching slots; QUICK_MOVE clicks reach
     * the legacy container instead through m_150399_ as mode 1.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }

    @Override
    public void m_150399_(int slot, int button, ClickType type, Player player) {
        // The client copy, a non-server player, or a failed validity check ends the click; m_6875_
        // itself runs legacy code, so each click makes one legacy validity call before the click
        // call.
        if (original == null
                || !(player instanceof ServerPlayer server)
                || !m_6875_(player)) {
            return;
        }
        // Maps each ClickType to a legacy mode number in declaration order; for example QUICK_MOVE
        // becomes 1 and is passed as the third int to func_75144_a.
        int mode =
                switch (type) {
                    case PICKUP -> 0;
                    case QUICK_MOVE -> 1;
                    case SWAP -> 2;
                    case CLONE -> 3;
                    case THROW -> 4;
                    case QUICK_CRAFT -> 5;
                    case PICKUP_ALL -> 6;
                };
        try {
            LegacyServices services = content.services();
            ClassLoader loader = services.loader();
            Class<?> stackType = loader.loadClass("net.minecraft.item.ItemStack");
            Class<?> playerType = loader.loadClass("net.minecraft.entity.player.EntityPlayer");
            // Host indices 0 to 39 as legacy stacks: written into the legacy player so the click
            // sees the host items, and kept as the baseline for spotting which indices the click
            // changed.
            List<LegacyClientData.Stack> before = new java.util.ArrayList<>();
            for (int index = 0; index < 40; index++) {
                before.add(content.toLegacy(inventory.m_8020_(index)));
            }
            services.playerInventory().write(original.player(), before);
            services.playerInventory().select(original.player(), inventory.f_35977_);
            // The legacy cursor is set to the converted stack from super.m_142621_(), so the click
            // starts with the same held stack; an empty host stack becomes null through old.
            oldInventory()
                    .getClass()
                    .getMethod("func_70437_b", stackType)
                    .invoke(oldInventory(), old(super.m_142621_()));
            // Nesting from outside in: player scope with stored data and packets, then
            // logicTransaction at the block position, then originalAction, then the legacy click.
            ClickResult result =
                    playerContext(
                            () ->
                                    content.logicTransaction(
                                            server.m_284548_(),
                                            new BlockPos(
                                                    descriptor.x(),
                                                    descriptor.y(),
                                                    descriptor.z()),
                                            () ->
                                                    originalAction(
                                                            () -> {
                                                                original.container()
                                                                        .getClass()
                                                                        .getMethod(
                                                                                "func_75144_a",
                                                                                int.class,
                                                                                int.class,
                                                                                int.class,
                                                                                playerType)
                                                                        .invoke(
                                                                                original
                                                                                        .container(),
                                                                                slot,
                                                                                button,
                                                                                mode,
                                                                                original.player());
                                                                // The legacy inventory is read after the click so it
                                                                // can be compared index by index with before.
                                                                List<LegacyClientData.Stack> read =
                                                                        services.playerInventory()
                                                                                .read(
                                                                                        original
                                                                                                .player());
                                                                java.util.ArrayList<ItemStack>
                                                                        next =
                                                                                new java.util
                                                                                        .ArrayList<
                                                                                        >();
                                                                // An index whose stack matches before becomes null,
                                                                // which the write-back below skips, so only changed
                                                                // slots are written; for example if only index 3
                                                                // changed, every entry but 3 is null. An index at or
                                                                // past before.size() always counts as changed.
                                                                for (int index = 0;
                                                                        index < read.size();
                                                                        index++) {
                                                                    next.add(
                                                                            index < before.size()
                                                                                            && ModernContentBridge
                                                                                                    .sameLegacy(
                                                                                                            before
                                                                                                                    .get(
                                                                                                                            index),
                                                                                                            read
                                                                                                                    .get(
                                                                                                                            index))
                                                                                    ? null
                                                                                    : content
                                                                                            .gameplayStack(
                                                                                                    read
                                                                                                            .get(
                                                                                                                    index)));
                                                                }
                                                                // The legacy cursor after the click becomes the host
                                                                // carried stack; a null legacy cursor becomes
                                                                // ItemStack.f_41583_ through modern.
                                                                ItemStack carried =
                                                                        modern(
                                                                                oldInventory()
                                                                                        .getClass()
                                                                                        .getMethod(
                                                                                                "func_70445_o")
                                                                                        .invoke(
                                                                                                oldInventory()));
                                                                // Refresh runs inside the scope, so the mirrored
                                                                // slots show the post-click legacy state before the
                                                                // scope closes.
                                                                refresh();
                                                                return new ClickResult(
                                                                        next, carried);
                                                            }),
                                            true));
            // Stacks that cannot go into their slot are collected here and placed with putBeside
            // once all slots are written.
            List<ItemStack> beside = new java.util.ArrayList<>();
            for (int index = 0; index < result.inventory().size(); index++) {
                ItemStack placed = result.inventory().get(index);
                if (placed != null && index < before.size() && before.get(index) == null
                        && !inventory.m_8020_(index).m_41619_()) {
                    // Legacy code saw this unmappable host stack as an empty slot, so what it put
                    // there goes beside it, after the loop so it cannot top up a slot written later.
                    beside.add(placed);
                } else if (placed != null) {
                    // Only indices the click changed get here, and m_6836_ replaces the whole host
                    // slot with the new stack.
                    inventory.m_6836_(index, placed);
                }
            }
            ModernContentBridge.putBeside(server, beside);
            // After the host inventory is marked changed, the carried stack is set and m_38946_
            // runs the legacy sync and refresh again.
            inventory.m_6596_();
            super.m_142503_(result.carried());
            m_38946_();
        } catch (Exception failure) {
            // The failure is logged, failed makes m_6877_ skip its legacy close step, and m_6915_
            // is called on the player; the exception is not rethrown.
            this.failed = true;
            LogUtils.getLogger().error("MFCL original container click failed", failure);
            server.m_6915_();
        }
    }

    /**
     * inventory holds one entry per legacy inventory index, with null meaning unchanged; carried
     * is the converted legacy cursor.
     */
    private record ClickResult(
            List<ItemStack> inventory, ItemStack carried) {}

    /**
     * Passes a menu button id to the legacy container's func_75140_a and returns its boolean. The
     * player scope is written inline here, so the stored data and captured messages come back in
     * ButtonResult and are applied after inLegacy returns.
     */
    @Override
    public boolean m_6366_(Player player, int id) {
        if (original == null
                || !(player instanceof ServerPlayer server)
                || !m_6875_(player)) {
            return false;
        }
        LegacyServices services = content.services();
        try {
            // Host indices 0 to 35 as legacy stacks, kept as the baseline the legacy inventory is
            // compared with after the button runs.
            java.util.ArrayList<LegacyClientData.Stack> before = new java.util.ArrayList<>();
            for (int index = 0; index < 36; index++) {
                before.add(content.toLegacy(inventory.m_8020_(index)));
            }
            ButtonResult result =
                    services.items()
                            .inLegacy(
                                    () -> {
                                        Object world =
                                                services.worlds().bound(server.m_284548_());
                                        try (AutoCloseable state = services.playerState().enter(world);
                                                LegacyPackets.Scope outgoing =
                                                        LegacyPackets.capture(
                                                                server.m_20148_())) {
                                            byte[] persisted =
                                                    server.getPersistentData()
                                                            .m_128463_("mfcl_legacy_entity");
                                            if (persisted.length != 0) {
                                                services.playerData()
                                                        .write(
                                                                original.player(),
                                                                persisted);
                                            }
                                            services.playerState()
                                                    .initialize(original.player());
                                            // Read after initialization, so a failed button
                                            // restores the initialized data.
                                            byte[] prior =
                                                    services.playerData()
                                                            .read(original.player());
                                            try {
                                                boolean handled =
                                                                content.logicTransaction(
                                                                        server.m_284548_(),
                                                                        new BlockPos(
                                                                                descriptor.x(),
                                                                                descriptor.y(),
                                                                                descriptor.z()),
                                                                        () ->
                                                                                originalAction(
                                                                                        () ->
                                                                                                ((Boolean)
                                                                                                        original.container()
                                                                                                                .getClass()
                                                                                                                .getMethod(
                                                                                                                        "func_75140_a",
                                                                                                                        services.loader()
                                                                                                                                .loadClass(
                                                                                                                                        "net.minecraft.entity.player.EntityPlayer"),
                                                                                                                        int.class)
                                                                                                                .invoke(
                                                                                                                        original
                                                                                                                                .container(),
                                                                                                                        original
                                                                                                                                .player(),
                                                                                                                        id))
                                                                                                        .booleanValue()),
                                                                        true);
                                                // Player data is read only after the button returned
                                                // normally; on failure the catch below restores
                                                // prior and nothing is stored.
                                                return new ButtonResult(
                                                        handled,
                                                        services.playerData()
                                                                .read(original.player()),
                                                        outgoing.messages());
                                            } catch (Exception failure) {
                                                services.playerData()
                                                        .write(original.player(), prior);
                                                throw failure;
                                            }
                                        }
                                    });
            // The stored copy and outgoing messages are applied only once the legacy scope has
            // closed without throwing.
            server.getPersistentData()
                    .m_128382_("mfcl_legacy_entity", result.data());
            result.messages()
                    .forEach(message -> ScanSyncChannel.sendToPlayer(server, message));
            // The loop stops at 36 and at the legacy list's size; before has 36 entries, so
            // before.get(index) stays in range.
            List<LegacyClientData.Stack> stacks =
                    services.playerInventory().read(original.player());
            List<ItemStack> beside = new java.util.ArrayList<>();
            for (int index = 0;
                    index < stacks.size() && index < 36;
                    index++) {
                // Indices the button left unchanged keep their host stack.
                if (ModernContentBridge.sameLegacy(before.get(index), stacks.get(index))) {
                    continue;
                }
                // A null legacy stack becomes ItemStack.f_41583_ here, while unchanged indices are
                // skipped. An unmappable host stack read as empty, so what legacy code put there
                // goes beside it after the loop.
                if (before.get(index) == null && !inventory.m_8020_(index).m_41619_()) {
                    beside.add(content.gameplayStack(stacks.get(index)));
                } else inventory.m_6836_(
                        index,
                        stacks.get(index) == null
                                ? ItemStack.f_41583_
                                : content.gameplayStack(stacks.get(index)));
            }
            ModernContentBridge.putBeside(server, beside);
            inventory.m_6596_();
            // Marks the host inventory changed, then m_38946_ resyncs the legacy container and the
            // mirrored slots.
            m_38946_();
            return result.handled();
        } catch (Exception failure) {
            // Handled like a failed click: logged, failed set, m_6915_ called, and false returned.
            this.failed = true;
            LogUtils.getLogger().error("MFCL original menu button failed", failure);
            server.m_6915_();
            return false;
        }
    }

    /**
     * handled is the legacy result, data the player data after the button, messages the packets
     * captured during it.
     */
    private record ButtonResult(
            boolean handled, byte[] data, List<LegacyPackets.Message> messages) {}

    /**
     * Runs an incoming custom packet through the legacy server handling for this device. Only the
     * exact ServerPlayer object that owns the menu, passing the validity check, gets through;
     * unlike the click path, no inventory is copied in either direction, only player data and
     * messages.
     */
    public void receivePacket(ServerPlayer player, LegacyPackets.Message packet) {
        if (original == null
                || player != inventory.f_35978_
                || !m_6875_(player)) {
            return;
        }
        LegacyServices services = content.services();
        try {
            PacketResult result =
                    services.items()
                            .inLegacy(
                                    () -> {
                                        Object world =
                                                services.worlds().bound(player.m_284548_());
                                        try (AutoCloseable state = services.playerState().enter(world);
                                                LegacyPackets.Scope outgoing =
                                                        LegacyPackets.capture(player.m_20148_())) {
                                            byte[] persisted =
                                                    player.getPersistentData()
                                                            .m_128463_("mfcl_legacy_entity");
                                            if (persisted.length != 0) {
                                                services.playerData()
                                                        .write(
                                                                original.player(),
                                                                persisted);
                                            }
                                            services.playerState()
                                                    .initialize(original.player());
                                            byte[] prior =
                                                    services.playerData()
                                                            .read(original.player());
                                            try {
                                                byte[] saved =
                                                        content.logicTransaction(
                                                                player.m_284548_(),
                                                                new BlockPos(
                                                                        descriptor.x(),
                                                                        descriptor.y(),
                                                                        descriptor.z()),
                                                                () ->
                                                                        originalAction(
                                                                                () -> {
                                                                                    // The legacy handler gets the legacy player and this
                                                                                    // menu's descriptor.
                                                                                    LegacyPackets
                                                                                            .receiveServer(
                                                                                                    services,
                                                                                                    packet,
                                                                                                    original
                                                                                                            .player(),
                                                                                                    descriptor);
                                                                                    // The player data is read inside the transaction,
                                                                                    // after the handler, and becomes the value stored
                                                                                    // below.
                                                                                    return services
                                                                                            .playerData()
                                                                                            .read(
                                                                                                    original
                                                                                                            .player());
                                                                                }),
                                                                true);
                                                return new PacketResult(
                                                        saved,
                                                        outgoing.messages());
                                            } catch (Exception failure) {
                                                services.playerData()
                                                        .write(original.player(), prior);
                                                throw failure;
                                            }
                                        }
                                    });
            // Applied only after the legacy scope closed without throwing, then m_38946_ resyncs.
            player.getPersistentData()
                    .m_128382_("mfcl_legacy_entity", result.data());
            result.messages()
                    .forEach(message -> ScanSyncChannel.sendToPlayer(player, message));
            m_38946_();
        } catch (Exception failure) {
            // Handled like a failed click: logged, failed set and m_6915_ called.
            this.failed = true;
            LogUtils.getLogger().error("MFCL original device packet failed", failure);
            player.m_6915_();
        }
    }

    /**
     * data is the player data after the packet; messages are the packets captured while it ran.
     */
    private record PacketResult(
            byte[] data, List<LegacyPackets.Message> messages) {}

    /**
     * On the server, unless a previous action failed, runs the legacy close with the host
     * inventory imported and writes the legacy main inventory back; super.m_6877_ always runs
     * last.
     */
    @Override
    public void m_6877_(Player player) {
        if (original != null && !failed) {
            try {
                // The host main inventory goes in first so the legacy close sees the items the
                // player currently holds.
                importInventory();
                List<ItemStack> returned =
                        playerContext(
                                () ->
                                        content.logicTransaction(
                                                player.m_9236_(),
                                                new BlockPos(
                                                        descriptor.x(),
                                                        descriptor.y(),
                                                        descriptor.z()),
                                                () ->
                                                        originalAction(
                                                                () -> {
                                                                    // The legacy cursor is set to null before
                                                                    // func_75134_a runs with the legacy player; the
                                                                    // whole legacy inventory is then read and converted
                                                                    // with gameplayStack.
                                                                    oldInventory()
                                                                            .getClass()
                                                                            .getMethod(
                                                                                    "func_70437_b",
                                                                                    content
                                                                                            .services()
                                                                                            .loader()
                                                                                            .loadClass(
                                                                                                    "net.minecraft.item.ItemStack"))
                                                                            .invoke(
                                                                                    oldInventory(),
                                                                                    new Object[] {
                                                                                        null
                                                                                    });
                                                                    original.container()
                                                                            .getClass()
                                                                            .getMethod(
                                                                                    "func_75134_a",
                                                                                    content
                                                                                            .services()
                                                                                            .loader()
                                                                                            .loadClass(
                                                                                                    "net.minecraft.entity.player.EntityPlayer"))
                                                                            .invoke(
                                                                                    original
                                                                                            .container(),
                                                                                    original
                                                                                            .player());
                                                                    return content.services()
                                                                            .playerInventory()
                                                                            .read(original.player())
                                                                            .stream()
                                                                            .map(content::gameplayStack)
                                                                            .toList();
                                                                }),
                                                true));
                // Every returned main slot is written back with no sameLegacy comparison, unlike
                // the click and button paths, save an unmappable host stack, which legacy code saw
                // as empty: what it returned there goes beside it after the loop. Armour past 36 is
                // left alone: importInventory never imports it, so the legacy copy is stale.
                List<ItemStack> beside = new java.util.ArrayList<>();
                // The unmappable case is found with content.toLegacy here rather than from a
                // before list: a host stack that is not empty but converts to null sends the
                // returned stack beside it.
                for (int index = 0; index < returned.size() && index < 36; index++) {
                    if (content.toLegacy(inventory.m_8020_(index)) == null
                            && !inventory.m_8020_(index).m_41619_()) beside.add(returned.get(index));
                    else inventory.m_6836_(index, returned.get(index));
                }
                ModernContentBridge.putBeside(player, beside);
            } catch (Exception failure) {
                // A close failure is only logged, so super.m_6877_ still runs below.
                LogUtils.getLogger().error("MFCL original container close failed", failure);
            }
        }
        super.m_6877_(player);
    }
}
