/*
 * Runs a dedicated server in its own JVM and has one joined player go through a fixed series of
 * gameplay jobs with legacy content: using, placing, wearing and opening it, and feeding it
 * through automation. main starts the launcher, keeps the bridge, its services and the server's
 * level in static fields, and joins the player before it runs the jobs by name. The jobs share
 * that static player, level and connection, and they build on each other. The furnace from
 * place-block is probed by automation, block-entity and block-behaviour. The table opened by
 * activate-block is the menu that device-menu drives. The boots worn in wear-armour are checked
 * again when that menu closes. Legacy members are reached by reflection through the services'
 * class loader.
 */
package github.com.gengyoubo.mfcl.content;

import static github.com.gengyoubo.mfcl.GameRun.job;

import github.com.gengyoubo.mfcl.GameRun;
import github.com.gengyoubo.mfcl.bridge.LegacyBlockLogic;
import github.com.gengyoubo.mfcl.bridge.LegacyPackets;
import github.com.gengyoubo.mfcl.bridge.LegacyServices;

import com.mojang.authlib.GameProfile;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.stub.Launcher;

/** Runs in its own JVM (GameplayTest starts it): a joined player plays the gameplay jobs on the dedicated server start. */
public final class GameplayCheck {
    /**
     * Started once in main; server(...) and the tick-driven jobs all use it, so every job acts on
     * the same running server.
     */
    private static Launcher launcher;
    private static ModernContentBridge bridge;
    /**
     * The bridge's services, which supply the legacy class loader, world binding, item conversion,
     * tile actors and player state used throughout the jobs.
     */
    private static LegacyServices services;
    private static ServerLevel level;
    /**
     * The only player, created and joined in main. Inventory and worn armour are never reset
     * between jobs except where a job clears them, so state carries forward.
     */
    private static ServerPlayer player;
    /**
     * Built with a null second argument; jobs inspect its undelivered list to see which packets
     * would have gone to the client.
     */
    private static ServerGamePacketListenerImpl connection;
    /**
     * place-block builds the furnace here, on stone one block below. automation, block-entity and
     * block-behaviour look its tile up at this position, so they depend on place-block having run
     * first.
     */
    private static final BlockPos FURNACE = new BlockPos(8, 101, 8);

    private GameplayCheck() {
    }

    /**
     * args[0] is the run directory handed to the launcher. GameplayTest looks for a "JOB <name>
     * PASS" line for each name given to job, so a name changed here must also change there.
     * System.exit ends this JVM after the launcher stops.
     */
    public static void main(String[] args) throws Exception {
        launcher = Launcher.start(Dist.DEDICATED_SERVER, Path.of(args[0]));
        bridge = ModernContentBridge.active();
        services = bridge.services();
        MinecraftServer server = launcher.server();
        level = server.m_129783_();
        // The player is created and joined through server(...) before any job refers to it.
        server(() -> {
            player = new ServerPlayer(server, level, new GameProfile(UUID.nameUUIDFromBytes("Tester".getBytes()), "Tester"));
            connection = new ServerGamePacketListenerImpl(player, null);
            server.m_6846_().m_11261_(connection, player);
            return null;
        });
        job("use-items", GameplayCheck::useItems);
        job("use-on-block", GameplayCheck::useOnBlock);
        job("place-block", GameplayCheck::place);
        job("wear-armour", GameplayCheck::armour);
        // menu later reads the tile at the same (0, 101, 12), so these two positions must agree.
        job("activate-block", () -> activate(new BlockPos(0, 101, 12)));
        job("device-menu", GameplayCheck::menu);
        job("item-gui-actions", GameplayCheck::book);
        job("automation", GameplayCheck::automation);
        job("block-entity", GameplayCheck::machine);
        job("block-behaviour", GameplayCheck::behaviour);
        // RULES runs last. It leaves logic paused for the stone-device key at metadata 0, which is
        // the furnace's key and metadata, so running it earlier would affect the furnace jobs.
        job("RULES", GameplayCheck::rules);
        launcher.stop();
        System.exit(0);
    }

    /**
     * Passes work and the launcher's server to GameRun.onServer and returns its result; jobs wrap
     * their world and player changes in it.
     */
    private static <T> T server(Callable<T> work) { return GameRun.onServer(launcher.server(), work); }

    /**
     * The message is built before the call, so it can include live state such as tags, drops or
     * counts.
     */
    private static void check(boolean holds, String what) { GameRun.check(holds, what); }

    /**
     * Legacy metadata is a property on the host state, so one key with two metadata values gives
     * two distinct states, as with the table at metadata 1 in activate.
     */
    private static BlockState block(String key, int meta) {
        return bridge.blocks().get(key).m_49966_().m_61124_(ModernContentBridge.METADATA, meta);
    }

    /**
     * Writes into the slot index held by the inventory's f_35977_, which later main-hand calls
     * such as useOn read back.
     */
    private static void hold(ItemStack stack) { player.m_150109_().m_6836_(player.m_150109_().f_35977_, stack); }

    /**
     * Builds a hit on pos at the given side with the inside flag set to false, then passes the
     * main-hand stack through player.f_8941_ the way a right-click on that block would.
     */
    private static InteractionResult useOn(BlockPos pos, Direction side) {
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), side, pos, false);
        return player.f_8941_.m_7179_(player, level, player.m_21205_(), InteractionHand.MAIN_HAND, hit);
    }

    /**
     * String.valueOf turns a missing tag into "null", so a contains check on it fails rather than
     * throwing.
     */
    private static String tag(ItemStack stack) { return String.valueOf(stack.m_41783_()); }

    /** A stick with a custom name: a host stack with no legacy form, put in slot 1. */
    private static ItemStack renamedStickInSlot1() {
        ItemStack named = new ItemStack(Items.f_42398_);
        named.m_41698_("display").m_128359_("Name", "Named");
        // Callers compare slot 1 to this same instance with ==, so the slot must still hold this
        // object and not a copy.
        player.m_150109_().m_6836_(1, named);
        return named;
    }

    /** Calls a public legacy member by name and argument count. */
    static Object call(Object target, String name, Object... args) throws Exception {
        // The first public method, inherited ones included, whose name and argument count match is
        // invoked. Argument types are not compared, so among overloads of equal arity the one
        // getMethods lists first is used, and Java leaves that order unspecified. Exceptions
        // thrown by the target arrive wrapped in InvocationTargetException.
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) return method.invoke(target, args);
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * The aspect comes from the class as the legacy loader defines it, so it can be handed to
     * legacy methods through call.
     */
    private static Object aspect(String tag) throws Exception {
        return services.loader().loadClass("thaumcraft.api.aspects.Aspect").getMethod("getAspect", String.class).invoke(null, tag);
    }

    /** A wand used at a node charges vis while held and release ends it; inventory tick and repair reach legacy code. */
    private static Object useItems() throws Exception {
        // The node is at z 3. The player is then placed at x 0.5, z 0.5, with feet at 101.5 - 1.62
        // = 99.88, which puts the eyes at 101.5, level with the node's block row.
        BlockPos node = new BlockPos(0, 101, 3);
        server(() -> {
            level.m_46597_(node, block("Thaumcraft:blockAiry", 0));
            Object tile = ((LegacyBlockEntity) level.m_7702_(node)).legacy();
            // 5 aer go into the node inside inLegacy so the wand has vis to draw.
            services.items().inLegacy(() -> call(tile, "addToContainer", aspect("aer"), 5));
            player.m_6034_(0.5, 101.5 - 1.62, 0.5);
            player.m_146922_(0);
            player.m_146926_(0);
            hold(bridge.stack("Thaumcraft:WandCasting", 0, 1, ""));
            check(player.f_8941_.m_6261_(player, level, player.m_21205_(), InteractionHand.MAIN_HAND).m_19077_(), "right-click used");
            // The use duration must equal 72000, the value the legacy item reports.
            check(player.m_6117_() && player.m_21212_() == 72000, "charging started with the legacy duration");
            // Three player ticks let the held wand draw. Its tag then names aer and, while
            // charging, holds the IIUX entry that the next check relies on.
            for (int i = 0; i < 3; i++) player.m_8119_();
            check(tag(player.m_21205_()).contains("aer"), "vis drawn into the wand: " + tag(player.m_21205_()));
            check(tag(player.m_21205_()).contains("IIUX"), "node remembered while charging");
            player.m_21253_();
            check(!player.m_6117_() && !tag(player.m_21205_()).contains("IIUX"), "release ended the draw: " + tag(player.m_21205_()));
            // A note marked complete goes into slot 7. One player tick must run its legacy
            // inventory tick, after which its metadata reads 64.
            player.m_150109_().m_6836_(7, bridge.stack("Thaumcraft:ItemResearchNotes", 0, 1, "{key:\"THAUMOMETER\",complete:1b}"));
            player.m_8119_();
            check(ModernContentBridge.metadata(player.m_150109_().m_8020_(7)) == 64, "inventory tick solved the complete note");
            ItemStack goggles = bridge.stack("Thaumcraft:ItemGoggles", 0, 1, "");
            check(goggles.m_41720_().m_6832_(goggles, new ItemStack(Items.f_42417_))
                    && !goggles.m_41720_().m_6832_(goggles, new ItemStack(Items.f_42398_)), "gold repairs the goggles, a stick does not");
            return null;
        });
        return null;
    }

    /**
     * The wand used on a cauldron turns it into a crucible, and on a bookshelf into a
     * Thaumonomicon on the ground; stone and a rolled-back legacy spawn drop nothing.
     */
    private static Object useOnBlock() throws Exception {
        // The three targets lie two blocks apart along x at y 101, so none of them touches
        // another.
        BlockPos cauldron = new BlockPos(4, 101, 0), shelf = new BlockPos(6, 101, 0), stone = new BlockPos(8, 101, 0);
        return server(() -> {
            level.m_46597_(cauldron, Blocks.f_50256_.m_49966_());
            hold(bridge.stack("Thaumcraft:WandCasting", 0, 1, ""));
            InteractionResult result = useOn(cauldron, Direction.UP);
            check(result.m_19077_(), "wand use consumed: " + result);
            check(level.m_8055_(cauldron).equals(block("Thaumcraft:blockMetalDevice", 0)), "cauldron became a crucible: " + level.m_8055_(cauldron));
            check(!player.m_21205_().m_41619_(), "the wand stays in hand");
            level.m_46597_(shelf, Blocks.f_50078_.m_49966_());
            check(useOn(shelf, Direction.UP).m_19077_() && level.m_8055_(shelf).m_60795_(), "bookshelf gone: " + level.m_8055_(shelf));
            // drops() collects every item entity in the level, so the size of 1 counts the book at
            // the shelf position and nothing else.
            List<ItemEntity> drops = drops();
            check(drops.size() == 1 && drops.get(0).m_32055_().m_41720_() == bridge.items().get("Thaumcraft:ItemThaumonomicon")
                    && drops.get(0).m_20183_().equals(shelf), "a Thaumonomicon on the ground: " + drops);
            level.m_46597_(stone, Blocks.f_50069_.m_49966_());
            useOn(stone, Direction.UP);
            // The stick is turned into its legacy form before the transaction, so only the spawn
            // happens inside it.
            Object world = services.worlds().bound(level);
            Object stick = services.items().materialize(bridge.gameplayStack(new ItemStack(Items.f_42398_)));
            try {
                // Inside logicTransaction a legacy item entity is spawned at (8.5, 102, 0.5) and
                // the action then throws. The count staying at 1 below shows that the spawn was
                // undone.
                bridge.logicTransaction(level, stone, () -> services.items().inLegacy(() -> {
                    call(world, "func_72838_d", services.loader().loadClass("net.minecraft.entity.item.EntityItem").getConstructors()[1]
                            .newInstance(world, 8.5, 102.0, 0.5, stick));
                    throw new IllegalStateException("legacy action failed");
                }), true);
            } catch (IllegalStateException expected) {
                // The failure rolls the action back.
            }
            check(drops().size() == 1, "stone and a rolled-back action drop nothing: " + drops());
            // A renamed stick has no legacy form, so the phial filled at the jar lands beside it, not on it.
            BlockPos jar = new BlockPos(10, 101, 0);
            level.m_46597_(jar, block("Thaumcraft:blockJar", 0));
            Object essentia = ((LegacyBlockEntity) level.m_7702_(jar)).legacy();
            // The jar gets 8 aer so that the held phial has essentia to fill from.
            services.items().inLegacy(() -> call(essentia, "addToContainer", aspect("aer"), 8));
            ItemStack named = renamedStickInSlot1();
            hold(bridge.stack("Thaumcraft:ItemEssence", 0, 1, ""));
            useOn(jar, Direction.UP);
            // Counted across the whole inventory, the essence item must total exactly 1.
            check(player.m_150109_().m_8020_(1) == named && player.m_150109_().m_18947_(bridge.items().get("Thaumcraft:ItemEssence")) == 1,
                    "the renamed stick kept and the filled phial beside it: " + player.m_150109_().m_8020_(1) + ", " + player.m_150109_().m_8020_(2));
            return null;
        });
    }

    /**
     * Collects item entities from the whole level, whichever job produced them.
     */
    private static List<ItemEntity> drops() {
        return level.allEntities().stream().filter(ItemEntity.class::isInstance).map(ItemEntity.class::cast).toList();
    }

    /** A block item placed on stone makes the alchemical furnace with its legacy tile. */
    private static Object place() throws Exception {
        return server(() -> {
            // The block under FURNACE becomes stone; clicking its top side places the new block at
            // FURNACE.
            level.m_46597_(FURNACE.m_7495_(), Blocks.f_50069_.m_49966_());
            // Two are held so that a count of 1 afterwards shows exactly one was spent.
            hold(bridge.stack("Thaumcraft:blockStoneDevice", 0, 2, ""));
            InteractionResult result = useOn(FURNACE.m_7495_(), Direction.UP);
            check(result.m_19077_(), "placement consumed: " + result);
            check(level.m_8055_(FURNACE).equals(block("Thaumcraft:blockStoneDevice", 0)), "furnace state: " + level.m_8055_(FURNACE));
            Object tile = ((LegacyBlockEntity) level.m_7702_(FURNACE)).legacy();
            check(tile.getClass().getSimpleName().equals("TileAlchemyFurnace"), "legacy tile " + tile);
            check(player.m_21205_().m_41613_() == 1, "one item used: " + player.m_21205_());
            return null;
        });
    }

    /** Goggles worn on the head are a legacy helmet that legacy code sees; worn void boots run their armour tick. */
    private static Object armour() throws Exception {
        return server(() -> {
            // Repeats the research-note check from use-items with a fresh note in slot 7.
            player.m_150109_().m_6836_(7, bridge.stack("Thaumcraft:ItemResearchNotes", 0, 1, "{key:\"THAUMOMETER\",complete:1b}"));
            player.m_8119_();
            check(ModernContentBridge.metadata(player.m_150109_().m_8020_(7)) == 64, "inventory tick solved the complete note");
            ItemStack goggles = bridge.stack("Thaumcraft:ItemGoggles", 0, 1, "");
            check(goggles.m_41720_() instanceof ArmorItem armor && armor.m_40402_() == EquipmentSlot.HEAD, "goggles are a helmet");
            player.m_8061_(EquipmentSlot.HEAD, goggles);
            check(goggles.m_41720_().m_41465_(), "legacy durability carried over");
            // The overlay layer is given a transparent texture, so nothing extra is drawn over the
            // goggles.
            check("mfcl:textures/models/armor/transparent.png".equals(goggles.m_41720_().getArmorTexture(goggles, player, EquipmentSlot.HEAD, "overlay")), "no overlay layer");
            Object world = services.worlds().bound(level);
            Object worn = services.items().inLegacy(() -> {
                // The legacy actor for the player is created inside inLegacy. Index 39 of its
                // inventory field must hold the goggles that were just put on the head.
                Object actor = services.tiles().actor(world, ModernContentBridge.placer(player), null);
                return call(actor.getClass().getField("field_71071_by").get(actor), "func_70301_a", 39);
            });
            check(worn != null && String.valueOf(call(worn, "func_77973_b")).contains("ItemGoggles"), "legacy player wears " + worn);
            // The boots start at damage 5. Twenty player ticks must bring them to 4, one point
            // over that span.
            ItemStack boots = bridge.stack("Thaumcraft:ItemBootsVoid", 5, 1, "");
            player.m_8061_(EquipmentSlot.FEET, boots);
            for (int i = 0; i < 20; i++) player.m_8119_();
            check(boots.m_41773_() == 4, "worn void boots mended a point each second: " + boots.m_41773_());
            return null;
        });
    }

    /** Right-clicking a research table runs its legacy activation, which opens its device menu. */
    private static Object activate(BlockPos table) throws Exception {
        return server(() -> {
            // The table is metadata 1; the player stands at z 10.5 and clicks its north side at z
            // 12.
            level.m_46597_(table, block("Thaumcraft:blockTable", 1));
            player.m_6034_(0.5, 101, 10.5);
            // The hand holds ItemStack.f_41583_, so the activation runs with no item.
            hold(ItemStack.f_41583_);
            InteractionResult result;
            // A chat capture the caller holds outlives the activation's own.
            try (LegacyBlockLogic.ChatCapture chat = new LegacyBlockLogic.ChatCapture()) {
                result = useOn(table, Direction.NORTH);
                // After the activation, a line sent through LegacyBlockLogic.chat must reach this
                // outer capture alone, which shows the activation restored it.
                Object line = services.loader().loadClass("net.minecraft.util.ChatComponentText").getConstructor(String.class).newInstance("later");
                check(LegacyBlockLogic.chat(line) && chat.messages().equals(List.of("later")), "outer capture restored: " + chat.messages());
            }
            check(result == InteractionResult.CONSUME, "activation consumed: " + result);
            check(player.f_36096_ instanceof LegacyDeviceMenu, "device menu open: " + player.f_36096_);
            // The open request is queued on the connection rather than sent, and menu reads it
            // back from there.
            check(connection.undelivered.stream().anyMatch(p -> p.getClass().getSimpleName().equals("OpenContainer")), "client told to open");
            return null;
        });
    }

    /** In the research table menu a slot click moves ink into the table and a combine packet spends its aspects; a renamed stick outlives clicks, a hungry chest's shift-click and closing, as worn armour does. */
    private static Object menu() throws Exception {
        return server(() -> {
            // Relies on activate having left this menu open.
            LegacyDeviceMenu menu = (LegacyDeviceMenu) player.f_36096_;
            check(menu.descriptor().mod().equals("Thaumcraft") && !menu.descriptor().inventory(), "descriptor " + menu.descriptor());
            // Takes the last OpenContainer queued and rebuilds the menu from its window id and
            // bytes, as a client would, to compare descriptor and slot count.
            NetworkHooks.OpenContainer open = (NetworkHooks.OpenContainer) connection.undelivered.stream()
                    .filter(NetworkHooks.OpenContainer.class::isInstance).reduce((a, b) -> b).orElseThrow();
            LegacyDeviceMenu copy = LegacyDeviceMenu.fromNetwork(open.windowId(), player.m_150109_(), new FriendlyByteBuf(open.data()));
            check(copy.descriptor().equals(menu.descriptor()) && copy.f_38839_.size() == menu.f_38839_.size(), "client copy of the menu");
            ItemStack ink = bridge.stack("Thaumcraft:ItemInkwell", 0, 1, "");
            player.m_150109_().m_6836_(5, ink);
            menu.m_38946_();
            int from = -1;
            // The loop keeps the last matching slot. Menu slots 0 and 1 belong to the table, so a
            // match above 1 is a mirrored player slot.
            for (Slot slot : menu.f_38839_) if (slot.m_7993_().m_41720_() == ink.m_41720_()) from = slot.f_40219_;
            check(from > 1, "ink shown in a mirrored player slot");
            // The ink is picked up from its player slot and dropped on table slot 0; legacy slot 0
            // and host slot 5 are then checked.
            menu.m_150399_(from, 0, ClickType.PICKUP, player);
            menu.m_150399_(0, 0, ClickType.PICKUP, player);
            Object tile = ((LegacyBlockEntity) level.m_7702_(new BlockPos(0, 101, 12))).legacy();
            check(call(tile, "func_70301_a", 0) != null && player.m_150109_().m_8020_(5).m_41619_(), "ink moved into the table");
            Object bonus = tile.getClass().getField("bonusAspects").get(tile);
            // The table gets 1 aer and 1 ignis; the chained call relies on add returning the list
            // it was called on.
            services.items().inLegacy(() -> call(call(bonus, "add", aspect("aer"), 1), "add", aspect("ignis"), 1));
            Object legacyPlayer = menu.originalPlayer();
            // The combine packet names the table at (0, 101, 12) and is encoded as going to the
            // server before the menu receives it.
            Object packet = services.loader().loadClass("thaumcraft.common.lib.network.playerdata.PacketAspectCombinationToServer")
                    .getConstructors()[1].newInstance(legacyPlayer, 0, 101, 12, aspect("aer"), aspect("ignis"), true, true);
            Object wrapper = services.loader().loadClass("thaumcraft.common.lib.network.PacketHandler").getField("INSTANCE").get(null);
            menu.receivePacket(player, LegacyPackets.encode(wrapper, packet, "SERVER"));
            check((int) call(bonus, "getAmount", aspect("aer")) == 0, "combination spent the table's aer");
            // The ink taken back onto the slot of a renamed stick, which legacy code sees as empty, lands beside it.
            ItemStack named = renamedStickInSlot1();
            menu.m_150399_(0, 0, ClickType.PICKUP, player);
            // Menu slot 2 + 27 + 1 = 30 comes after the 2 table slots and the 27 main slots, so it
            // is hotbar slot 1, where the renamed stick sits.
            menu.m_150399_(2 + 27 + 1, 0, ClickType.PICKUP, player);
            check(player.m_150109_().m_8020_(1) == named && player.m_150109_().m_18947_(ink.m_41720_()) == 1,
                    "the renamed stick kept and the ink beside it: " + player.m_150109_().m_8020_(1));
            check(menu.m_6875_(player), "menu valid next to the table");
            // At z 30.5 the player is 18 blocks from the table's centre at z 12.5, so the menu
            // must report itself invalid; the player then moves back.
            player.m_6034_(0.5, 101, 30.5);
            check(!menu.m_6875_(player), "menu invalid 18 blocks away");
            player.m_6034_(0.5, 101, 10.5);
            // The clicks copied the boots worn since the armour job into the legacy player; here they mend to 1 while the menu is open.
            player.m_6844_(EquipmentSlot.FEET).m_41721_(1);
            player.m_6915_();
            // Closing must leave the player on its own f_36095_ menu.
            check(player.f_36096_ == player.f_36095_, "menu closed");
            check(player.m_150109_().m_8020_(1) == named, "closing keeps the renamed stick: " + player.m_150109_().m_8020_(1));
            check(player.m_6844_(EquipmentSlot.FEET).m_41773_() == 1, "worn boots as the host has them: " + player.m_6844_(EquipmentSlot.FEET));
            // A shift-click out of a hungry chest tops 60 sticks up to 64 and puts the other 6 on hotbar
            // slot 8, which legacy code sees empty under the renamed stick: they land beside it, none lost.
            BlockPos chest = new BlockPos(0, 101, 9);
            level.m_46597_(chest, block("Thaumcraft:blockChestHungry", 0));
            // The inventory is rebuilt for the chest check: 10 sticks in hotbar 0, the renamed
            // stick in hotbar 8, and 60 sticks in slot 20.
            player.m_150109_().m_6211_();
            player.m_150109_().m_6836_(0, new ItemStack(Items.f_42398_, 10));
            player.m_150109_().m_6836_(8, named);
            player.m_150109_().m_6836_(20, new ItemStack(Items.f_42398_, 60));
            useOn(chest, Direction.NORTH);
            LegacyDeviceMenu box = (LegacyDeviceMenu) player.f_36096_;
            // Menu slot 27 + 27 = 54 comes after the 27 chest slots and the 27 main slots, so it
            // is hotbar 0 with the 10 sticks. They are dropped into chest slot 0 and then
            // shift-clicked back out.
            box.m_150399_(27 + 27, 0, ClickType.PICKUP, player);
            box.m_150399_(0, 0, ClickType.PICKUP, player);
            box.m_150399_(0, 0, ClickType.QUICK_MOVE, player);
            // 10 + 60 = 70 plain sticks plus the renamed one make 71.
            check(player.m_150109_().m_8020_(8) == named && player.m_150109_().m_18947_(Items.f_42398_) == 71,
                    "all 70 sticks kept beside the renamed one: " + player.m_150109_().m_18947_(Items.f_42398_));
            player.m_6915_();
            return null;
        });
    }

    /** The Thaumonomicon sends the player's research; a book completion packet records new research. */
    private static Object book() throws Exception {
        return server(() -> {
            // The queue size before the book is used, so any growth shows that research was sent.
            int sent = connection.undelivered.size();
            hold(bridge.stack("Thaumcraft:ItemThaumonomicon", 0, 1, ""));
            player.f_8941_.m_6261_(player, level, player.m_21205_(), InteractionHand.MAIN_HAND);
            check(connection.undelivered.size() > sent, "research sent to the client");
            Object wrapper = services.loader().loadClass("thaumcraft.common.lib.network.PacketHandler").getField("INSTANCE").get(null);
            Object complete = services.loader().loadClass("thaumcraft.common.lib.network.playerdata.PacketPlayerCompleteToServer")
                    .getConstructor(String.class, String.class, int.class, byte.class).newInstance("THAUMOMETER", "Tester", 0, (byte) 0);
            check(!researched("THAUMOMETER"), "not yet researched");
            // The completion packet for THAUMOMETER and the player name Tester goes through the
            // bridge's server path, and researched must flip from false to true.
            bridge.applyServerLegacyMessage(player, LegacyPackets.encode(wrapper, complete, "SERVER"));
            check(researched("THAUMOMETER"), "research recorded for the player");
            // A focus taken off the wand goes to the first slot the legacy view sees empty; a renamed
            // stick there has no legacy form, so the focus lands beside it, not on it.
            player.m_150109_().m_6211_();
            ItemStack named = renamedStickInSlot1();
            player.m_150109_().m_6836_(2, bridge.stack("Thaumcraft:FocusFire", 0, 1, ""));
            hold(bridge.stack("Thaumcraft:WandCasting", 0, 1, ""));
            // FIRE puts the focus from slot 2 onto the wand, leaving 0 in the inventory. REMOVE
            // takes it off again, leaving 1, which must not land on the renamed stick.
            for (String focus : List.of("FIRE", "REMOVE")) {
                // A fresh legacy actor is made each round, so the packet sees the inventory as it
                // is after the previous change.
                Object actor = services.items().inLegacy(() -> bridge.itemUse().legacyActor(services.worlds().bound(level), ModernContentBridge.placer(player), null));
                Object change = services.loader().loadClass("thaumcraft.common.lib.network.misc.PacketFocusChangeToServer")
                        .getConstructor(services.loader().loadClass("net.minecraft.entity.player.EntityPlayer"), String.class).newInstance(actor, focus);
                bridge.applyServerLegacyMessage(player, LegacyPackets.encode(wrapper, change, "SERVER"));
                check(player.m_150109_().m_18947_(bridge.items().get("Thaumcraft:FocusFire")) == (focus.equals("FIRE") ? 0 : 1), focus + " moved the focus");
            }
            check(player.m_150109_().m_8020_(1) == named, "the renamed stick kept and the focus beside it: " + player.m_150109_().m_8020_(1) + ", " + player.m_150109_().m_8020_(2));
            return null;
        });
    }

    /**
     * Asks the legacy research manager about the name Tester inside a player-state scope on the
     * bound world; try-with-resources closes the scope even when the call throws.
     */
    private static boolean researched(String key) throws Exception {
        Object world = services.worlds().bound(level);
        return services.items().inLegacy(() -> {
            try (AutoCloseable scope = services.playerState().enter(world)) {
                return (Boolean) services.loader().loadClass("thaumcraft.common.lib.research.ResearchManager")
                        .getMethod("isResearchComplete", String.class, String.class).invoke(null, "Tester", key);
            }
        });
    }

    private static IItemHandler handler(Direction side) {
        // Returns null when the tile offers no item handler on that side.
        return level.m_7702_(FURNACE).getCapability(ForgeCapabilities.ITEM_HANDLER, side).orElse(null);
    }

    /** The furnace's sides take items through Forge's item handler; the top takes none. */
    private static Object automation() throws Exception {
        return server(() -> {
            // The handler from above must report 0 slots.
            check(handler(Direction.UP).getSlots() == 0, "top exposes no slots");
            IItemHandler side = handler(Direction.NORTH);
            ItemStack stick = new ItemStack(Items.f_42398_, 2);
            // A simulated insert must return an empty remainder while leaving slot 0 empty; only
            // the second call stores the 2 sticks.
            check(side.insertItem(0, stick, true).m_41619_() && side.getStackInSlot(0).m_41619_(), "simulated insert changes nothing");
            check(side.insertItem(0, stick, false).m_41619_(), "sticks inserted");
            check(!side.insertItem(1, new ItemStack(Items.f_42329_), true).m_41619_(), "dirt is no fuel");
            // Coal inserted at slot 0 of the bottom handler must end up in slot 1 of the side
            // view, the fuel slot.
            check(handler(Direction.DOWN).insertItem(0, new ItemStack(Items.f_42413_, 2), false).m_41619_(), "coal inserted from below");
            check(side.getStackInSlot(1).m_41720_() == Items.f_42413_, "coal in the fuel slot");
            return null;
        });
    }

    /** The placed furnace ticks its legacy logic, and its tile survives a save and load and syncs to clients. */
    private static Object machine() throws Exception {
        // 45 server ticks pass outside server(...) so the furnace can work on the sticks from
        // automation before they are checked.
        launcher.tick(45);
        return server(() -> {
            LegacyBlockEntity entity = (LegacyBlockEntity) level.m_7702_(FURNACE);
            Object aspects = entity.legacy().getClass().getField("aspects").get(entity.legacy());
            check((int) call(aspects, "getAmount", aspect("arbor")) == 1, "a stick boiled into arbor: " + aspects);
            // The saved tag must carry mfcl_legacy_nbt. A new entity built from it at FURNACE and
            // given the level must report the same 1 arbor.
            CompoundTag saved = entity.m_187480_();
            check(saved.m_128441_("mfcl_legacy_nbt"), "saved legacy data " + saved);
            BlockEntity loaded = BlockEntity.m_155241_(FURNACE, level.m_8055_(FURNACE), saved);
            loaded.m_142339_(level);
            Object copy = ((LegacyBlockEntity) loaded).legacy();
            check(call(copy.getClass().getField("aspects").get(copy), "getAmount", aspect("arbor")).equals(1), "loaded tile keeps its aspects");
            check(entity.m_5995_().m_128441_("mfcl_legacy_nbt") && entity.m_58483_() != null, "client update carries the tile");
            return null;
        });
    }

    /** What the jobs rest on: out-of-range metadata is not placed, a wand on plain stone converts nothing, failing tile logic pauses. */
    private static Object rules() throws Exception {
        server(() -> {
            BlockPos stone = new BlockPos(12, 101, 0);
            level.m_46597_(stone, Blocks.f_50069_.m_49966_());
            // Metadata 16 lies outside the legacy 0 to 15 range, so the use must FAIL and leave
            // the space above the stone empty.
            hold(bridge.stack("Thaumcraft:blockStoneDevice", 16, 1, ""));
            check(useOn(stone, Direction.UP) == InteractionResult.FAIL && level.m_8055_(stone.m_7494_()).m_60795_(), "metadata 16 refused");
            hold(bridge.stack("Thaumcraft:WandCasting", 0, 1, ""));
            // The wand used on the same stone must not be consumed, and the block must stay stone.
            check(!useOn(stone, Direction.UP).m_19077_() && level.m_8055_(stone).m_60734_() == Blocks.f_50069_, "stone stays stone");
            return null;
        });
        // A furnace whose legacy tick throws is paused for itself and for its key and metadata.
        BlockPos broken = new BlockPos(14, 101, 0);
        LegacyBlockEntity tile = server(() -> {
            level.m_46597_(broken, block("Thaumcraft:blockStoneDevice", 0));
            LegacyBlockEntity entity = (LegacyBlockEntity) level.m_7702_(broken);
            // A stick is inserted and the tile's aspects field is set to null, so its next legacy
            // tick fails.
            entity.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.NORTH).orElse(null).insertItem(0, new ItemStack(Items.f_42398_), false);
            entity.legacy().getClass().getField("aspects").set(entity.legacy(), null);
            return entity;
        });
        // Two ticks outside server(...) give the failing tick a chance to run before the pause is
        // checked.
        launcher.tick(2);
        check(tile.logicSuspended() && LegacyBlockEntity.logicPaused("Thaumcraft:blockStoneDevice", 0), "failing tile logic paused");
        // A block event or tick asked for where a host block with no legacy form now stands is dropped.
        server(() -> {
            // The host block goes at (16, 101, 0), the position that both legacy calls below name.
            level.m_46597_(broken.m_122030_(2), Blocks.f_50330_.m_49966_());
            Object world = services.worlds().bound(level);
            Object furnace = services.loader().loadClass("thaumcraft.common.config.ConfigBlocks").getField("blockStoneDevice").get(null);
            // Neither call has a check after it; the job passes only if both return without
            // throwing.
            services.items().inLegacy(() -> call(world, "func_147452_c", 16, 101, 0, furnace, 1, 0));
            services.items().inLegacy(() -> call(world, "func_147464_a", 16, 101, 0, furnace, 5));
            return null;
        });
        return null;
    }

    /** Comparator output, tube shape and drops with the tile's inventory. */
    private static Object behaviour() throws Exception {
        return server(() -> {
            BlockState furnace = level.m_8055_(FURNACE);
            // The furnace must feed comparators and, holding the items from automation and
            // block-entity, read above 0.
            check(furnace.m_60734_().m_7278_(furnace), "furnace feeds comparators");
            check(furnace.m_60734_().m_6782_(furnace, level, FURNACE) > 0, "comparator reads the filled furnace");
            BlockPos tube = new BlockPos(10, 101, 10);
            level.m_46597_(tube, block("Thaumcraft:blockTube", 0));
            var shape = level.m_8055_(tube).m_60734_().m_5940_(level.m_8055_(tube), level, tube, null);
            var box = shape.m_83299_().get(0);
            // The tube's shape must be exactly one box, spanning 0.25 to 0.75 on the two bounds
            // checked.
            check(box.f_82288_ == 0.25 && box.f_82291_ == 0.75 && shape.m_83299_().size() == 1, "tube shape " + box);
            // The loot parameters carry the furnace's block entity, so the drops include its
            // inventory, such as the coal from automation, as well as the block itself.
            LootParams.Builder loot = new LootParams.Builder(level).m_287286_(LootContextParams.f_81462_, level.m_7702_(FURNACE));
            var drops = furnace.m_60734_().m_49635_(furnace, loot);
            check(drops.stream().anyMatch(s -> s.m_41720_() == bridge.items().get("Thaumcraft:blockStoneDevice")), "furnace drops itself: " + drops);
            check(drops.stream().anyMatch(s -> s.m_41720_() == Items.f_42413_), "and its fuel: " + drops);
            return null;
        });
    }
}
