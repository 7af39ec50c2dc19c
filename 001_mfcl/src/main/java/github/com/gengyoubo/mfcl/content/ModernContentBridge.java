/*
 * Mirrors content declared by a legacy runtime, reached through LegacyServices and reflection, as
 * host blocks, items, one block entity type and one menu type, and routes host callbacks back into
 * legacy logic. install builds the bridge, stores it as the static active instance and hooks its
 * listeners; register then fills the host registries from the frozen declarations, with blocks
 * strictly before items. The Mirrored* inner classes forward use, ticks, redstone, shapes, drops
 * and collisions to services, itemUse and blockShapes, converting stacks with snapshot,
 * gameplayStack and stack, and block states with legacyBlock and modernBlock. Legacy calls that
 * may change the world run inside a per-thread PlacementTransaction that records prior states,
 * restores them in reverse if the call throws before commit, and runs deferred effects after
 * commit.
 */
package github.com.gengyoubo.mfcl.content;

import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.HostWorldAccess;
import github.com.gengyoubo.mfcl.bridge.LegacyBlockLogic;
import github.com.gengyoubo.mfcl.bridge.LegacyBlockRendering;
import github.com.gengyoubo.mfcl.bridge.LegacyBlockShapes;
import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.bridge.LegacyContent;
import github.com.gengyoubo.mfcl.bridge.LegacyCrafting;
import github.com.gengyoubo.mfcl.bridge.LegacyDeviceContainers;
import github.com.gengyoubo.mfcl.bridge.LegacyDiagnostics;
import github.com.gengyoubo.mfcl.bridge.LegacyInventoryContext;
import github.com.gengyoubo.mfcl.bridge.LegacyItemPlacement;
import github.com.gengyoubo.mfcl.bridge.LegacyItemUse;
import github.com.gengyoubo.mfcl.bridge.LegacyPackets;
import github.com.gengyoubo.mfcl.bridge.LegacyPlayerArmor;
import github.com.gengyoubo.mfcl.bridge.LegacyServices;
import github.com.gengyoubo.mfcl.bridge.LegacyTiles;
import github.com.gengyoubo.mfcl.client.ClientBiomeQueries;
import github.com.gengyoubo.mfcl.client.ClientContainerBridge;
import github.com.gengyoubo.mfcl.client.LegacyItemRenderer;
import github.com.gengyoubo.mfcl.client.LocalPlayerAccess;
import github.com.gengyoubo.mfcl.compat.thaumcraft.ThaumcraftBiomeSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.MissingMappingsEvent;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Each instance owns the blocks and items it registered; the static helpers canPlace and active()
 * see only the instance last stored by install.
 */
public final class ModernContentBridge {
    /**
     * Legacy metadata carried on every mirrored block state; MirroredBlock adds it in m_7926_ with
     * default 0, and modernBlock rejects values outside 0..15 instead of clamping them.
     */
    public static final IntegerProperty METADATA =
            IntegerProperty.m_61631_("legacy_meta", 0, 15);
    /**
     * Item stacks keep legacy data under this compound: "metadata" when item.m_41465_() is false
     * and metadata is non-zero, and "snbt" for non-empty legacy tag text. snapshot refuses any
     * other top-level key except "Damage".
     */
    public static final String STACK_TAG = "mfcl_legacy";
    /**
     * Set only by install after the constructor succeeded. While it is null, static canPlace
     * accepts only entries with renderType 0.
     */
    private static ModernContentBridge active;
    private final LegacyServices services;
    private final LegacyContent declarations;
    private final LegacyBlockRendering blockRendering;
    private final LegacyBlockShapes blockShapes;
    private final LegacyItemUse itemUse;
    private final LegacyCrafting crafting;
    /**
     * Unmodifiable copy of the legacy block registry keys read in the constructor; renderView uses
     * it to decide whether a host block ID has a legacy name, and substitutes stone or air when it
     * has none.
     */
    private final Set<String> legacyBlockKeys;
    private final HostBlockMapping hostBlocks;
    /**
     * Built during field initialization, which runs before the constructor body assigns services,
     * declarations and the other final fields.
     */
    private final HostRepresentations hostRepresentations =
            new HostRepresentations(this);
    public HostRepresentations hostRepresentations() {
        return hostRepresentations;
    }
    /**
     * Holds the open transaction of the current thread. The PlacementTransaction constructor
     * throws on nesting, so logicTransaction joins an open one instead of creating a second;
     * commit and close both clear it.
     */
    private final ThreadLocal<PlacementTransaction> placement = new ThreadLocal<>();
    /**
     * Keyed by legacy key in declaration order and filled only inside the registry callbacks of
     * register, so it stays empty until RegisterEvent runs. missingMappings hands it to
     * LegacyRegistryIds.remap.
     */
    private final Map<String, Block> blocks = new LinkedHashMap<>();
    private final Map<String, Item> items = new LinkedHashMap<>();
    /**
     * Identity map from each registered host Item back to its declaration. snapshot and
     * renderSnapshot return null for any item absent here, which is how non-mirrored stacks are
     * told apart.
     */
    private final Map<Item, LegacyContent.Item> reverseItems = new IdentityHashMap<>();
    private final LegacyContentPack pack;
    private final CreativeTabBridge creative;
    /**
     * Both flags enforce registry order: the block callback throws if it runs twice, and the item
     * callback throws unless blocks ran first and items have not yet run.
     */
    private boolean blocksRegistered;
    private boolean itemsRegistered;
    /**
     * Lazy index from host Item to the first vanilla catalog entry that maps onto it; built by the
     * first gameplayStack call that reaches the catalog step and only assigned while null.
     */
    private Map<Item, LegacyClientData.Stack> vanillaStacks;

    /**
     * Stays null when no declared block has a tile entity, because the block entity callback
     * returns early; tileType() then throws.
     */
    private BlockEntityType<LegacyBlockEntity> tileType;
    private MenuType<LegacyDeviceMenu> deviceMenuType;
    public static final String LEGACY_ENTITY_DATA = "mfcl_legacy_entity";

    /**
     * Throws with the given message until the menu registry callback in register has run.
     */
    public MenuType<LegacyDeviceMenu> deviceMenuType() { return Objects.requireNonNull(deviceMenuType, "Legacy device menu registry window"); }

    private ModernContentBridge(LegacyServices services) throws Exception {
        this.services = services;
        // The inventory context is open only while the legacy registries are read; it is closed
        // before ID validation and pack generation start.
        try (LegacyInventoryContext ignored = new LegacyInventoryContext(services)) {
            this.declarations = new LegacyContent(services.items());
            this.blockShapes = new LegacyBlockShapes(services);
            this.blockRendering = new LegacyBlockRendering(services, declarations);
            this.itemUse = new LegacyItemUse(services);
            this.crafting = new LegacyCrafting(services);
            // Reads a static field of the legacy Block class by name and calls a method on the
            // object it holds; the result is cast to a set of strings. Set.copyOf makes an
            // unmodifiable copy and throws if that set contains null.
            Object blockRegistry = services.loader().loadClass("net.minecraft.block.Block")
                .getField("field_149771_c").get(null);
            this.legacyBlockKeys = java.util.Set.copyOf((java.util.Set<String>) blockRegistry
                .getClass().getMethod("func_148742_b").invoke(blockRegistry));
            this.hostBlocks = new HostBlockMapping(legacyBlockKeys);
        }
        // Both key lists are validated before anything is generated, so an invalid key aborts
        // construction and install wraps the failure in IllegalStateException.
        validateIds(declarations.blocks().stream().map(LegacyContent.Block::key).toList());
        validateIds(declarations.items().stream().map(LegacyContent.Item::key).toList());
        // The resource pack gets the generated biome and dimension data plus one recipe per legacy
        // crafting and smelting definition, each identified by its hash.
        pack = new LegacyContentPack(services.gameDirectory(), declarations, blockRendering);
        LegacyBiomePack.generate(pack, services.biomes());
        LegacyDimensionPack.generate(pack, services.dimensions());
        for (LegacyCrafting.Definition recipe : crafting.definitions())
            pack.craftingRecipe(recipe.hash());
        for (LegacyCrafting.Smelting recipe : crafting.smelting())
            pack.smeltingRecipe(recipe.hash());
        // Created last because CreativeTabBridge receives this, whose other final fields are all
        // set by now.
        this.creative = new CreativeTabBridge(this);
    }

    public static ModernContentBridge install(LegacyServices services, IEventBus bus) {
        try {
            // active is assigned right after construction, before listeners and LevelWorldBridge
            // are installed, so everything installed here sees it. If a later step throws, active
            // still points at this bridge while install reports failure.
            ModernContentBridge bridge = new ModernContentBridge(services);
            active = bridge;
            ScanSyncChannel.register();
            LegacyCraftingRecipes.install(bus);
            LegacySmeltingRecipes.install(bus);
            // Login and missing-mapping listeners go on the global Forge bus, while registration,
            // pack discovery and creative contents listen on the bus passed in.
            MinecraftForge.EVENT_BUS.addListener(bridge::playerLoggedIn);
            MinecraftForge.EVENT_BUS.addListener(bridge::missingMappings);
            bus.addListener(bridge::register);
            bus.addListener(bridge.pack::findPacks);
            bus.addListener(bridge.creative::buildVanillaContents);
            LevelWorldBridge.install(bridge);
            LegacyCommands.install(bridge);
            // Registers wornArmor as the source that legacy armor queries read a player's
            // equipment from.
            LegacyPlayerArmor.source(bridge::wornArmor);
            LogUtils.getLogger().info(
                "MFCL content barrier: {} blocks, {} items declared before modern registration",
                bridge.declarations.blocks().size(), bridge.declarations.items().size());
            LogUtils.getLogger().info(
                "MFCL legacy static models: {} items custom-rendered",
                bridge.declarations.customItems().size());
            for (String diagnostic : bridge.declarations.captureDiagnostics())
                LogUtils.getLogger().info("MFCL capture: {}", diagnostic);
            LogUtils.getLogger().info(
                "MFCL world ISBRH support: {}", bridge.blockRendering.supported());
            for (String diagnostic : bridge.blockRendering.diagnostics())
                LogUtils.getLogger().info("MFCL world capture: {}", diagnostic);
            return bridge;
        } catch (Exception failure) {
            // Every checked or runtime failure during setup is rethrown as IllegalStateException
            // with the cause attached.
            throw new IllegalStateException(
                "Cannot freeze legacy content declarations", failure);
        }
    }

    public static ModernContentBridge active() { return active; }

    /**
     * Returns four entries in the order feet, legs, chest, head. An empty or unmappable slot
     * yields null at its position, and the whole result is null when no player is found. When
     * client is true, the local client player is used and id is ignored; it is null off the client.
     * When client is false, the server player is looked up by id.
     */
    private List<LegacyClientData.Stack> wornArmor(UUID id, boolean client) {
        // With client false the lookup needs a running server and a non-null id; the player found
        // through m_6846_().m_11259_ is then checked for null.
        Player player = client ? (FMLEnvironment.dist.isClient()
            ? LocalPlayerAccess.player() : null)
            : (ServerLifecycleHooks.getCurrentServer() == null || id == null
                ? null : ServerLifecycleHooks.getCurrentServer().m_6846_().m_11259_(id));
        if (player == null) return null;
        ArrayList<LegacyClientData.Stack> worn = new ArrayList<>(4);
        for (EquipmentSlot slot : List.of(EquipmentSlot.FEET, EquipmentSlot.LEGS,
                                          EquipmentSlot.CHEST, EquipmentSlot.HEAD)) {
            // renderSnapshot is tried first because, unlike snapshot, it tolerates host display
            // and repair data; gameplayStack covers non-mirrored items. Any exception, such as
            // unmapped NBT, leaves null at that position instead of failing the whole list.
            ItemStack stack = player.m_6844_(slot);
            LegacyClientData.Stack old = null;
            try {
                if (!stack.m_41619_()) {
                    old = renderSnapshot(stack);
                    if (old == null) old = gameplayStack(stack);
                }
            } catch (Exception unmapped) {
                old = null;
            }
            worn.add(old);
        }
        return worn;
    }

    public LegacyContent declarations() { return declarations; }
    public LegacyBlockRendering blockRendering() { return blockRendering; }
    public LegacyBlockShapes blockShapes() { return blockShapes; }
    public LegacyServices services() { return services; }
    public LegacyItemUse itemUse() { return itemUse; }
    public LegacyCrafting crafting() { return crafting; }
    public LegacyContentPack pack() { return pack; }
    public CreativeTabBridge creative() { return creative; }
    /**
     * Read-only views over the live maps, so entries added later by register show through.
     */
    public Map<String, Block> blocks() { return Collections.unmodifiableMap(blocks); }
    public Map<String, Item> items() { return Collections.unmodifiableMap(items); }
    public boolean registered() { return blocksRegistered && itemsRegistered; }
    public BlockEntityType<LegacyBlockEntity> tileType() { return Objects.requireNonNull(tileType, "Legacy block entity registry window"); }
    public static boolean canPlace(LegacyContent.Block entry) {
        return canPlace(entry, 0);
    }
    public static boolean canPlace(LegacyContent.Block entry, int metadata) {
        // Render type 0 is placeable with or without a bridge; any other type needs an installed
        // bridge whose blockRendering supports this key and metadata.
        return entry.renderType() == 0 || active != null
            && active.blockRendering.supports(entry.key(), metadata);
    }

    public <T> T withApiPlayer(ServerPlayer player,
                               Function<Object, T> operation) {
        // Throws IllegalStateException when player.f_8924_.m_18695_() is false, before any legacy
        // state is touched.
        if (!player.f_8924_.m_18695_())
            throw new IllegalStateException("Player access requires the server thread");
        try {
            // All legacy work runs inside services.items().inLegacy and within the player state
            // scope entered for the bound world; the scope closes when the callable returns or
            // throws.
            return services.items().inLegacy(() -> {
                Object world = services.worlds().bound(player.m_284548_());
                LegacyTiles.Placer source = placer(player);
                try (AutoCloseable ignored = services.playerState().enter(world)) {
                    Object actor = itemUse.legacyActor(world, source, null);
                    // Persisted legacy bytes live in the player's persistent data under
                    // LEGACY_ENTITY_DATA; an empty array is treated as nothing stored and leaves
                    // the actor as legacyActor created it.
                    byte[] saved = player.getPersistentData()
                        .m_128463_(LEGACY_ENTITY_DATA);
                    if (saved.length != 0) services.playerData().write(actor, saved);
                    services.playerState().initialize(actor);
                    // before is taken after initialize, so a failing operation restores the
                    // initialized state rather than the raw stored bytes.
                    byte[] before = services.playerData().read(actor);
                    T result;
                    List<LegacyPackets.Message> outgoing;
                    try (LegacyPackets.Scope packets =
                            LegacyPackets.capture(player.m_20148_())) {
                        // A RuntimeException or Error from the operation restores the actor data
                        // to before and rethrows; none of the captured packets are sent in that
                        // case.
                        try { result = operation.apply(actor); }
                        catch (RuntimeException | Error failure) {
                            services.playerData().write(actor, before);
                            throw failure;
                        }
                        outgoing = packets.messages();
                    }
                    // Only after success is the new data written back to the host player and
                    // packets sent: first those captured during the operation, then the ones
                    // itemUse.sync produces.
                    byte[] after = services.playerData().read(actor);
                    List<LegacyPackets.Message> synchronizedPackets =
                        itemUse.sync(world, source);
                    player.getPersistentData().m_128382_(
                        LEGACY_ENTITY_DATA, after);
                    outgoing.forEach(packet -> ScanSyncChannel.sendToPlayer(player, packet));
                    synchronizedPackets.forEach(packet -> ScanSyncChannel.sendToPlayer(player, packet));
                    return result;
                }
            });
        } catch (RuntimeException failure) {
            throw failure;
        } catch (Exception failure) {
            throw new IllegalStateException("Legacy player transaction failed", failure);
        }
    }

    private void playerLoggedIn(
        PlayerEvent.PlayerLoggedInEvent event
    ) {
        // Only ServerPlayer logins are handled. The stored bytes are loaded into legacy state and
        // the resulting sync messages sent; any failure is logged and the login continues.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        byte[] data = player.getPersistentData().m_128463_(LEGACY_ENTITY_DATA);
        try {
            itemUse.loadPersisted(services.worlds().bound(player.m_284548_()),
                placer(player), data);
            itemUse.sync(services.worlds().bound(player.m_284548_()), placer(player))
                .forEach(message -> ScanSyncChannel.sendToPlayer(player, message));
        } catch (Exception failure) {
            LogUtils.getLogger().error(
                "MFCL legacy player data restore failed for {}",
                player.m_7755_().getString(), failure);
        }
    }

    public void applyServerScan(ServerPlayer player, ScanSyncChannel.ScanMessage message) {
        try {
            // The scan is dropped without a log unless player.m_6117_() holds, the m_21211_ stack
            // is a mirrored item with a registered scanner, and m_21212_() is at most 8. snapshot
            // throwing on extra NBT ends in the error log below.
            LegacyClientData.Stack held = snapshot(player.m_21211_());
            if (!player.m_6117_() || held == null
                || services.scanners().forItem(held.key()).isEmpty()
                || player.m_21212_() > 8) return;
            Object world = services.worlds().bound(player.m_284548_());
            // prior is null when no LEGACY_ENTITY_DATA key exists, which keeps a player with no
            // stored data apart from one holding an empty array.
            byte[] prior = player.getPersistentData()
                .m_128441_(LEGACY_ENTITY_DATA)
                    ? player.getPersistentData().m_128463_(LEGACY_ENTITY_DATA) : null;
            LegacyItemUse.AppliedScan updated = itemUse.applyScan(world,
                placer(player), held, new LegacyItemUse.Scan(message.type(), message.id(),
                message.meta(), message.entityId(), message.phenomena()),
                message.prefix(), prior);
            // The returned data is stored whether or not the scan was accepted; only the log line
            // records the accepted flag.
            player.getPersistentData().m_128382_(
                LEGACY_ENTITY_DATA, updated.data());
            updated.messages().forEach(packet -> ScanSyncChannel.sendToPlayer(player, packet));
            LogUtils.getLogger().info(
                "MFCL legacy server scan for {}: accepted={}, type={}, id={}, meta={}",
                player.m_7755_().getString(), updated.accepted(), message.type(),
                message.id(), message.meta());
        } catch (Exception failure) {
            LogUtils.getLogger().error(
                "MFCL legacy server scan application failed for {}",
                player.m_7755_().getString(), failure);
        }
    }

    public void applyServerLegacyMessage(ServerPlayer player, LegacyPackets.Message message) {
        try {
            Object world = services.worlds().bound(player.m_284548_());
            LegacyTiles.Placer source = placer(player);
            services.items().inLegacy(() -> {
                try (AutoCloseable ignored = services.playerState().enter(world);
                     LegacyPackets.Scope outgoing =
                         LegacyPackets.capture(player.m_20148_())) {
                    Object actor = itemUse.legacyActor(world, source, null);
                    // Unlike withApiPlayer, this path gives the actor a fresh container plus a
                    // copy of the host inventory and selected slot, so the received message can
                    // act on the player's items.
                    prepareActorContainers(actor);
                    List<LegacyClientData.Stack> before = hostInventory(player);
                    services.playerInventory().write(actor, before);
                    services.playerInventory().select(actor, player.m_150109_().f_35977_);
                    byte[] persisted = player.getPersistentData()
                        .m_128463_(LEGACY_ENTITY_DATA);
                    // Same order as withApiPlayer: stored bytes loaded, actor initialized, then
                    // prior captured for rollback.
                    if (persisted.length != 0) services.playerData().write(actor, persisted);
                    services.playerState().initialize(actor);
                    byte[] prior = services.playerData().read(actor);
                    try {
                        // The message runs in a logic transaction anchored at the player's
                        // position with immediate commit; if it throws, the transaction rolls back
                        // what it recorded and the actor data is restored to prior before
                        // rethrowing.
                        logicTransaction(player.m_284548_(), player.m_20183_(),
                            () -> { LegacyPackets.receiveServer(services, message, actor, null); return null; }, true);
                    } catch (Exception failure) {
                        services.playerData().write(actor, prior);
                        throw failure;
                    }
                    // Inventory changes are copied back before the new persistent data is stored
                    // and the captured packets are sent.
                    collectLegacyInventory(player, actor, before);
                    player.getPersistentData().m_128382_(
                        LEGACY_ENTITY_DATA, services.playerData().read(actor));
                    outgoing.messages().forEach(packet -> ScanSyncChannel.sendToPlayer(player, packet));
                    return null;
                }
            });
        } catch (Exception failure) {
            // Failures are reported to diagnostics under the channel and discriminator, e.g. "book
            // packet x#2", and logged; the player gets no reply.
            LegacyDiagnostics.legacyFailure("book packet " + message.channel()
                + "#" + message.discriminator(), failure);
            LogUtils.getLogger().error(
                "MFCL original book packet failed for {}",
                player.m_7755_().getString(), failure);
        }
    }

    /**
     * Builds a legacy ContainerPlayer over the actor's own inventory field through reflection,
     * passing the inventory, false and the actor, and stores that one instance in two player
     * fields, replacing whatever legacyActor left there.
     */
    private void prepareActorContainers(Object actor) throws Exception {
        ClassLoader loader = services.loader();
        Class<?> playerType = loader.loadClass("net.minecraft.entity.player.EntityPlayer");
        Object inventory = playerType.getField("field_71071_by").get(actor);
        Object container = loader.loadClass("net.minecraft.inventory.ContainerPlayer")
            .getConstructor(
                loader.loadClass("net.minecraft.entity.player.InventoryPlayer"),
                boolean.class, playerType)
            .newInstance(inventory, false, actor);
        playerType.getField("field_71069_bz").set(actor, container);
        playerType.getField("field_71070_bA").set(actor, container);
    }

    /**
     * Converts a legacy key to a host ID; register uses it both for the ownership check and for
     * registration.
     */
    public static ResourceLocation id(String key) {
        return LegacyRegistryIds.id(key);
    }

    private static void validateIds(List<String> keys) {
        LegacyRegistryIds.validate(keys);
    }

    /**
     * Only mappings in the "mfcl" namespace are handed to LegacyRegistryIds.remap, together with
     * the current key-to-object maps for items and blocks.
     */
    private void missingMappings(MissingMappingsEvent event) {
        LegacyRegistryIds.remap(event.getMappings(Registries.f_256913_, "mfcl"), items);
        LegacyRegistryIds.remap(event.getMappings(Registries.f_256747_, "mfcl"), blocks);
    }

    private void register(RegisterEvent event) {
        // Registers ThaumcraftBiomeSource.CODEC under mfcl:thaumcraft_biomes in the f_256826_
        // registry.
        event.register(Registries.f_256826_,
            registry -> registry.register(
                ResourceLocation.parse("mfcl:thaumcraft_biomes"),
                ThaumcraftBiomeSource.CODEC));
        event.register(Registries.f_256747_, registry -> {
            // A repeated block callback throws instead of registering duplicates.
            if (blocksRegistered) throw new IllegalStateException(
                "Legacy block registration repeated");
            for (LegacyContent.Block entry : declarations.blocks()) {
                // A legacy key whose host ID is already in BuiltInRegistries.f_256975_ aborts
                // registration with that key in the message.
                if (BuiltInRegistries.f_256975_.m_7804_(id(entry.key())))
                    throw new IllegalStateException("Host already owns block ID " + entry.key());
                // Declarations with a tile entity get MirroredTileBlock, which also creates
                // LegacyBlockEntity instances; the rest get a plain MirroredBlock.
                MirroredBlock block = entry.tileEntity()
                        ? new MirroredTileBlock(entry) : new MirroredBlock(entry);
                registry.register(id(entry.key()), block);
                blocks.put(entry.key(), block);
            }
            blocksRegistered = true;
        });
        event.register(Registries.f_256913_, registry -> {
            // The item callback requires blocks to be registered already and items not yet, since
            // block items look their block up by key in the blocks map.
            if (!blocksRegistered || itemsRegistered) throw new IllegalStateException(
                "Legacy registry window ordering violated");
            for (LegacyContent.Item entry : declarations.items()) {
                if (BuiltInRegistries.f_257033_.m_7804_(id(entry.key())))
                    throw new IllegalStateException("Host already owns item ID " + entry.key());
                // Items with maxDamage above zero get stack size 1 and that durability; e.g.
                // maxDamage 250 with stackLimit 64 gives size 1 and durability 250, while
                // maxDamage 0 with stackLimit 16 gives size 16 and no durability call.
                Item.Properties properties = new Item.Properties()
                    .m_41487_(entry.maxDamage() > 0 ? 1 : entry.stackLimit());
                if (entry.maxDamage() > 0) properties.m_41503_(entry.maxDamage());
                // Type choice in order: a block item when blockKey names a registered block,
                // otherwise a plain item when there is no armor, otherwise dyeable or plain armor
                // per the dyeable flag. A blockKey with no registered block falls through to the
                // non-block cases.
                Item item = entry.blockKey() != null && blocks.containsKey(entry.blockKey())
                        ? new MirroredBlockItem((MirroredBlock) blocks.get(entry.blockKey()), properties, entry)
                        : entry.armor() == null ? new MirroredItem(properties, entry)
                        : entry.armor().dyeable()
                        ? new MirroredDyeableArmorItem(properties, entry)
                        : new MirroredArmorItem(properties, entry);
                registry.register(id(entry.key()), item);
                items.put(entry.key(), item);
                reverseItems.put(item, entry);
            }
            itemsRegistered = true;
            LogUtils.getLogger().info("MFCL_CONTENT_REGISTRATION_PASS: blocks={} items={}",
                blocks.size(), items.size());
        });
        event.register(Registries.f_279569_, creative::register);
        event.register(Registries.f_256798_, registry -> {
            // deviceMenuType becomes non-null here; LegacyDeviceMenu.fromNetwork rebuilds the menu
            // from network data.
            deviceMenuType = IForgeMenuType.create(LegacyDeviceMenu::fromNetwork);
            registry.register(ResourceLocation.fromNamespaceAndPath(
                "mfcl", "legacy_device"), deviceMenuType);
        });
        event.register(Registries.f_256922_, registry -> {
            // Collects the host blocks of tile-entity declarations; with none, tileType stays null
            // and nothing is registered.
            Block[] supported = declarations.blocks().stream()
                    .filter(LegacyContent.Block::tileEntity)
                    .map(entry -> blocks.get(entry.key()))
                    .toArray(Block[]::new);
            if (supported.length == 0) return;
            // One block entity type covers every tile block, registered as
            // mfcl:legacy_tile_1_7_10; MirroredTileBlock hands out tickers only for this type.
            tileType = BlockEntityType.Builder.m_155273_((pos, state) ->
                    new LegacyBlockEntity(ModernContentBridge.this, pos, state), supported)
                .m_58966_(null);
            registry.register(ResourceLocation.m_135820_("mfcl:legacy_tile_1_7_10"), tileType);
        });
    }

    public ItemStack mapStack(LegacyClientData.Stack old) {
        // Mirrored keys go through stack(); any other key is delegated to
        // HostStackMapping.renderStack, whose result may be empty.
        return items.containsKey(old.key())
            ? stack(old.key(), old.metadata(), old.count(), old.tag())
            : HostStackMapping.renderStack(old);
    }

    public LegacyClientData.Stack gameplayStack(ItemStack stack) throws Exception {
        if (stack.m_41619_()) return null;
        // Lookup order: explicit host representation, then mirrored items via snapshot, then the
        // vanilla catalog; a vanilla stack with any NBT key besides "Damage" throws before the
        // catalog is consulted.
        LegacyClientData.Stack represented = hostRepresentations.stack(stack);
        if (represented != null) return represented;
        if (reverseItems.containsKey(stack.m_41720_())) return snapshot(stack);
        if (stack.m_41782_() && stack.m_41783_().m_128431_().stream()
                .anyMatch(key -> !key.equals("Damage")))
            throw new UnsupportedOperationException("Unmapped host inventory NBT: " + stack);
        if (vanillaStacks == null) {
            // Only catalog entries under "minecraft:" with an empty tag are indexed, and
            // putIfAbsent keeps the first entry per host item, so when two legacy entries map to
            // the same host item the earlier catalog entry wins.
            IdentityHashMap<Item, LegacyClientData.Stack> mapped = new IdentityHashMap<>();
            for (LegacyClientData.Stack original : services.items().catalog()) {
                if (!original.key().startsWith("minecraft:") || !original.tag().isEmpty()) continue;
                ItemStack modern = HostStackMapping.renderStack(original);
                if (!modern.m_41619_()) mapped.putIfAbsent(modern.m_41720_(), original);
            }
            vanillaStacks = mapped;
        }
        LegacyClientData.Stack original = vanillaStacks.get(stack.m_41720_());
        // An unknown host item is reported to diagnostics and throws; toLegacy turns that into an
        // empty legacy slot.
        if (original == null) {
            LegacyDiagnostics.missingMapping("item " + BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()),
                "host item has no original representation");
            throw new UnsupportedOperationException("No original item representation: "
                + BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()));
        }
        // Metadata comes from m_41773_ when m_41763_ holds, else from the catalog entry; the count
        // is the host count and the tag is empty. E.g. a host stack of 5 matched to a catalog
        // entry with metadata 2 gives metadata 2 and count 5 when m_41763_ is false.
        return new LegacyClientData.Stack(original.key(), stack.m_41763_()
            ? stack.m_41773_() : original.metadata(), stack.m_41613_(), original.name(), "");
    }

    public ItemStack gameplayStack(LegacyClientData.Stack stack) {
        // A null stack or a count of zero or less maps to ItemStack.f_41583_ without error.
        if (stack == null || stack.count() <= 0) return ItemStack.f_41583_;
        ItemStack represented = hostRepresentations.stack(stack);
        if (!represented.m_41619_()) return represented;
        // Only mirrored items can carry legacy tag text; a tagged stack of any other key throws
        // unless a host representation handled it above.
        if (!items.containsKey(stack.key()) && !stack.tag().isEmpty())
            throw new UnsupportedOperationException(
                "Original inventory NBT needs a host mapping: " + stack.key());
        ItemStack mapped = mapStack(stack);
        // An empty mapping is reported and throws, so the stack is not turned into nothing.
        if (mapped.m_41619_()) {
            LegacyDiagnostics.missingMapping("legacy item " + stack.key(),
                "original item has no host item");
            throw new UnsupportedOperationException(
                "Original inventory item needs a host mapping: " + stack.key());
        }
        return mapped;
    }

    /**
     * Returns f_41583_ for keys that are not mirrored. When item.m_41465_() holds, metadata goes
     * through m_41721_ and is not put in the tag; otherwise non-zero metadata is stored as
     * "metadata". E.g. metadata 3 with an empty tag on an item where m_41465_ is false gives a
     * STACK_TAG compound holding metadata 3, while metadata 0 with an empty tag adds no compound.
     */
    public ItemStack stack(String key, int metadata, int count, String tag) {
        Item item = items.get(key);
        if (item == null) return ItemStack.f_41583_;
        ItemStack stack = new ItemStack(item, count);
        if (item.m_41465_()) stack.m_41721_(metadata);
        if ((!item.m_41465_() && metadata != 0) || (tag != null && !tag.isEmpty())) {
            CompoundTag legacy = stack.m_41698_(STACK_TAG);
            if (!item.m_41465_()) legacy.m_128405_("metadata", metadata);
            if (tag != null && !tag.isEmpty()) legacy.m_128359_("snbt", tag);
        }
        return stack;
    }

    /**
     * Inverse of stack(): m_41773_ when m_41763_ holds, else the stored "metadata", and 0 when
     * STACK_TAG is absent. Non-mirrored stacks also pass through here and give 0 unless they carry
     * the compound.
     */
    public static int metadata(ItemStack stack) {
        if (stack.m_41763_()) return stack.m_41773_();
        CompoundTag tag = stack.m_41737_(STACK_TAG);
        return tag == null ? 0 : tag.m_128451_("metadata");
    }

    public LegacyClientData.Stack snapshot(ItemStack stack) {
        // Returns null for non-mirrored items. Any top-level NBT key other than STACK_TAG and
        // "Damage" throws, so stacks with other host data cannot be converted here. The result has
        // an empty name and the stored snbt text, or an empty tag.
        LegacyContent.Item item = reverseItems.get(stack.m_41720_());
        if (item == null) return null;
        if (stack.m_41782_()) for (String key : stack.m_41783_().m_128431_())
            if (!key.equals(STACK_TAG) && !key.equals("Damage"))
                throw new UnsupportedOperationException(
                    "Host item NBT needs an explicit legacy mapping: " + key);
        CompoundTag tag = stack.m_41737_(STACK_TAG);
        return new LegacyClientData.Stack(item.key(), metadata(stack), stack.m_41613_(),
            "", tag == null ? "" : tag.m_128461_("snbt"));
    }

    /** Original stack with the host repair cost, dye color and custom name applied. */
    public LegacyClientData.Stack renderSnapshot(ItemStack stack) throws Exception {
        LegacyContent.Item item = reverseItems.get(stack.m_41720_());
        if (item == null) return null;
        CompoundTag stored = stack.m_41737_(STACK_TAG);
        String snbt = stored == null ? "" : stored.m_128461_("snbt");
        LegacyClientData.Stack original = new LegacyClientData.Stack(
            item.key(), metadata(stack), stack.m_41613_(), "", snbt);
        CompoundTag host = stack.m_41783_();
        if (host == null) return original;
        CompoundTag display = host.m_128469_("display");
        // RepairCost and the display color are read only when stored with NBT type 3, the int tag
        // type; any other type counts as absent.
        Integer cost = host.m_128425_("RepairCost", 3)
            ? host.m_128451_("RepairCost") : null;
        Integer color = display.m_128425_("color", 3)
            ? display.m_128451_("color") : null;
        String name = stack.m_41788_() ? stack.m_41786_().getString() : null;
        // When repair cost, color and custom name are all absent, the plain snapshot is returned
        // and services.items().renderTags is not called.
        return cost == null && color == null && name == null ? original
            : services.items().renderTags(original, cost, color, name);
    }

    public HostWorldAccess.Block legacyBlock(BlockState state) {
        // Checks in order: host representation, mirrored block with its METADATA value, then
        // hostBlocks for other host blocks.
        HostWorldAccess.Block represented = hostRepresentations.block(state);
        if (represented != null) return represented;
        if (state.m_60734_() instanceof MirroredBlock mirrored)
            return new HostWorldAccess.Block(mirrored.entry.key(), state.m_61143_(METADATA));
        return hostBlocks.read(state);
    }

    public BlockState modernBlock(HostWorldAccess.Block old) {
        BlockState represented = hostRepresentations.block(old);
        if (represented != null) return represented;
        Block block = blocks.get(old.legacyKey());
        if (block != null) {
            // A mirrored block throws when its metadata is not placeable, and again when metadata
            // lies outside 0..15.
            if (!canPlace(((MirroredBlock) block).entry, old.metadata()))
                throw new UnsupportedOperationException(
                    "Legacy special rendering/placement bridge is pending: "
                    + old.legacyKey() + "@" + old.metadata());
            if (old.metadata() >= 0 && old.metadata() <= 15)
                return block.m_49966_().m_61124_(METADATA, old.metadata());
            throw new IllegalArgumentException("Legacy block metadata outside 0..15");
        }
        // Vanilla targets accept only metadata 0, and the one renamed key is minecraft:grass,
        // which becomes minecraft:grass_block. E.g. {minecraft:grass, 0} gives that block's
        // default state, while {minecraft:grass, 1} throws.
        if (old.metadata() != 0)
            throw new UnsupportedOperationException(
                "No vanilla block metadata mapping for " + old);
        String key = old.legacyKey().equals("minecraft:grass")
            ? "minecraft:grass_block" : old.legacyKey();
        ResourceLocation id = ResourceLocation.m_135820_(key);
        // An id that comes back null, or one the registry does not hold, falls through to the
        // final exception.
        if (id != null && BuiltInRegistries.f_256975_.m_7804_(id))
            return BuiltInRegistries.f_256975_.m_7745_(id).m_49966_();
        throw new UnsupportedOperationException("No host block representation: " + old);
    }

    private Component name(LegacyContent.Item entry, ItemStack stack) {
        try {
            CompoundTag stored = stack.m_41737_(STACK_TAG);
            // The legacy runtime computes the display name from a snapshot of the stack; any
            // exception is logged at debug level and the declared translation keys are used
            // instead.
            return Component.m_237113_(services.items().displayName(
                new LegacyClientData.Stack(entry.key(), metadata(stack), stack.m_41613_(), "",
                    stored == null ? "" : stored.m_128461_("snbt"))));
        } catch (Exception failure) {
            LogUtils.getLogger().debug(
                "Cannot evaluate original item name for {}", entry.key(), failure);
        }
        int metadata = metadata(stack);
        // The fallback picks the variant whose metadata equals the stack's, else the first
        // declared variant; e.g. metadata 7 with variants for 0 and 3 uses variant 0's name key.
        LegacyContent.Variant variant = entry.variants().stream()
            .filter(v -> v.metadata() == metadata).findFirst()
            .orElse(entry.variants().get(0));
        return Component.m_237115_(variant.nameKey());
    }
    private void tooltip(LegacyContent.Item entry, ItemStack stack, List<Component> lines) {
        // Every mirrored item shows a dark gray line with its legacy key and metadata, e.g.
        // "1.7.10 · mod:ore @ 3".
        lines.add(Component.m_237113_("1.7.10 · " + entry.key() + " @ " + metadata(stack))
            .m_130940_(ChatFormatting.DARK_GRAY));
        // Block items add a yellow line when the block cannot be placed for this metadata or, if
        // it can, when its tile logic is paused for that key and metadata.
        if (entry.blockKey() != null
            && blocks.get(entry.blockKey()) instanceof MirroredBlock block) {
            if (!canPlace(block.entry, metadata(stack)))
                lines.add(Component.m_237115_("mfcl.content.special_block_pending")
                    .m_130940_(ChatFormatting.YELLOW));
            else if (block.entry.tileEntity()
                    && LegacyBlockEntity.logicPaused(block.entry.key(), metadata(stack)))
                lines.add(Component.m_237115_("mfcl.content.machine_logic_pending")
                    .m_130940_(ChatFormatting.YELLOW));
        }
    }
    private static ArmorItem.Type armorType(LegacyContent.Item entry) {
        // Legacy slot 0 is the helmet, 1 the chestplate and 2 the leggings; any other value,
        // including 3 or out-of-range numbers, becomes boots.
        return switch (entry.armor().slot()) {
            case 0 -> ArmorItem.Type.HELMET;
            case 1 -> ArmorItem.Type.CHESTPLATE;
            case 2 -> ArmorItem.Type.LEGGINGS;
            default -> ArmorItem.Type.BOOTS;
        };
    }

    /**
     * Every armor type of one entry shares the entry's maxDamage and protection values;
     * enchantability comes from the entry, while sound, repair ingredient, name "mfcl_legacy" and
     * the two float values are fixed.
     */
    private record LegacyArmorMaterial(LegacyContent.Item entry) implements ArmorMaterial {
        public int m_266425_(ArmorItem.Type type) { return entry.maxDamage(); }
        public int m_7366_(ArmorItem.Type type) { return entry.armor().protection(); }
        public int m_6646_() { return entry.armor().enchantability(); }
        public SoundEvent m_7344_() {
            return SoundEvents.f_11675_;
        }
        public Ingredient m_6230_() {
            return Ingredient.f_43901_;
        }
        public String m_6082_() { return "mfcl_legacy"; }
        public float m_6651_() { return 0.0F; }
        public float m_6649_() { return 0.0F; }
    }

    private class MirroredArmorItem extends ArmorItem {
        final LegacyContent.Item entry;
        MirroredArmorItem(Item.Properties properties, LegacyContent.Item entry) {
            super(new LegacyArmorMaterial(entry), armorType(entry), properties);
            this.entry = entry;
        }
        @Override
        public boolean m_6832_(ItemStack target, ItemStack repair) {
            return legacyRepairable(target, repair);
        }
        @Override
        public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
            // Ticks only when the entry declares ticking, the wearer is a Player, and the very
            // same stack object sits in the slot m_40402_ names; an equal copy elsewhere does not
            // tick.
            if (entry.armor().ticks() && entity instanceof Player player
                    && player.m_6844_(m_40402_()) == stack) {
                // With level.f_46443_ set, only a player for which m_7578_() holds runs the tick;
                // otherwise only ServerPlayer instances do.
                if (level.f_46443_ ? player.m_7578_() : player instanceof ServerPlayer)
                    armorTick(entry, stack, level, player);
            }
        }
        @Override
        public Component m_7626_(ItemStack stack) { return name(entry, stack); }
        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
            tooltip(entry, stack, lines);
        }
        @Override public void initializeClient(Consumer<IClientItemExtensions> consumer) {
            consumer.accept(customRenderer(() -> entry == null ? null : entry.key()));
        }
        @Override public String getArmorTexture(ItemStack stack, Entity entity,
                                                EquipmentSlot slot, String type) {
            // A null type asks for the main texture; "overlay" gets the overlay texture or the
            // transparent fallback path; any other type gets null.
            if (type == null) return pack.armorTexture(entry.armor().texture());
            if (!type.equals("overlay")) return null;
            String overlay = pack.armorTexture(entry.armor().overlay());
            return overlay == null ? "mfcl:textures/models/armor/transparent.png" : overlay;
        }
    }

    private final class MirroredDyeableArmorItem extends MirroredArmorItem
            implements DyeableLeatherItem {
        MirroredDyeableArmorItem(Item.Properties properties, LegacyContent.Item entry) {
            super(properties, entry);
        }
        @Override
        public int m_41121_(ItemStack stack) {
            try {
                // The legacy color is masked to its low 24 bits, e.g. 0xFF336699 becomes 0x336699;
                // any failure, including an unmapped stack, falls back to the DyeableLeatherItem
                // default.
                return itemUse.armorColor(renderSnapshot(stack)) & 0x00FFFFFF;
            } catch (Exception failure) {
                return DyeableLeatherItem.super.m_41121_(stack);
            }
        }
    }

    /**
     * Per-key failure sets usable from any thread; Set.add returns true only the first time, which
     * limits logging to once per key. armorTick and the display tick also skip keys found in their
     * set, while collisionFailures only limits logging.
     */
    private final Set<String> displayFailures = ConcurrentHashMap.newKeySet();
    private final Set<String> collisionFailures = ConcurrentHashMap.newKeySet();
    private final Set<String> armorTickFailures = ConcurrentHashMap.newKeySet();

    private void armorTick(LegacyContent.Item entry, ItemStack stack, Level level, Player player) {
        // Once a key is in armorTickFailures, the tick is skipped for every stack of that item for
        // the lifetime of this bridge.
        if (armorTickFailures.contains(entry.key())) return;
        try {
            LegacyClientData.Stack worn = renderSnapshot(stack);
            Vec3 motion = player.m_20184_();
            // The body snapshot carries motion, fall distance and several player flags and
            // counters; only motion and fall distance are applied back from the returned body.
            LegacyItemUse.Body body = new LegacyItemUse.Body(motion.f_82479_,
                motion.f_82480_, motion.f_82481_, player.f_19789_, player.m_20096_(),
                player.m_20069_(), player.f_20902_, player.f_20900_, player.f_19797_);
            Object world = services.worlds().bound(level);
            LegacyTiles.Placer source = placer(player);
            // With f_46443_ set the legacy tick runs directly; otherwise it runs in a logic
            // transaction anchored at the player with immediate false.
            LegacyItemUse.ArmorTick result = level.f_46443_
                ? itemUse.armorTick(world, source, worn, body)
                : logicTransaction(level, player.m_20183_(), () -> itemUse.armorTick(
                    world, source, worn, body), false);
            LegacyItemUse.Body after = result.body();
            if (level.f_46443_) {
                // Only the change in motion is added to the current motion, so motion set
                // elsewhere in the same tick is kept. E.g. body motion (0, -0.5, 0) returned as
                // (0, 0.1, 0) adds (0, 0.6, 0).
                Vec3 change = new Vec3(after.motionX() - body.motionX(),
                    after.motionY() - body.motionY(), after.motionZ() - body.motionZ());
                if (change.m_82556_() > 0.0)
                    player.m_20256_(player.m_20184_().m_82549_(change));
            } else {
                for (LegacyItemUse.Effect effect : result.effects()) {
                    // Effect ids outside 1..23 are skipped; the others become MobEffectInstances
                    // with the legacy duration, amplifier and ambient flag, and true as the last
                    // argument.
                    MobEffect type = effect.id() >= 1 && effect.id() <= 23
                        ? MobEffect.m_19453_(effect.id()) : null;
                    if (type != null) player.m_7292_(new MobEffectInstance(
                        type, effect.duration(), effect.amplifier(), effect.ambient(), true));
                }
                // A changed legacy metadata is written back only when m_41763_ holds for the worn
                // stack.
                if (result.stack() != null && stack.m_41763_()
                        && result.stack().metadata() != stack.m_41773_())
                    stack.m_41721_(result.stack().metadata());
            }
            // Fall distance is applied on both sides whenever the legacy code changed it.
            if (after.fallDistance() != body.fallDistance())
                player.f_19789_ = after.fallDistance();
        } catch (Exception | LinkageError failure) {
            if (armorTickFailures.add(entry.key()))
                LogUtils.getLogger().error(
                    "MFCL original onArmorTick failed for {}; disabled for this item",
                    entry.key(), failure);
        }
    }

    private boolean legacyRepairable(ItemStack target, ItemStack repair) {
        // Empty stacks never repair. The target must be mirrored, since renderSnapshot gives null
        // otherwise; the material may be mirrored or any item the catalog maps. Mapping errors
        // count as not repairable.
        if (target.m_41619_() || repair.m_41619_()) return false;
        try {
            LegacyClientData.Stack old = renderSnapshot(target);
            LegacyClientData.Stack material = renderSnapshot(repair);
            if (material == null) material = gameplayStack(repair);
            return old != null && material != null
                && itemUse.repairable(old, material);
        } catch (Exception unmapped) {
            return false;
        }
    }

    /**
     * Host item for declarations that are neither block items nor armor; each hook builds a legacy
     * view of the player and forwards to itemUse or LegacyItemPlacement.
     */
    private final class MirroredItem extends Item {
        private final LegacyContent.Item entry;
        MirroredItem(Item.Properties properties, LegacyContent.Item entry) {
            super(properties);
            this.entry = entry;
        }
        @Override
        public Component m_7626_(ItemStack stack) { return name(entry, stack); }
        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
            tooltip(entry, stack, lines);
        }
        @Override
        public boolean m_6832_(ItemStack target, ItemStack repair) {
            return legacyRepairable(target, repair);
        }
        @Override public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
            // Runs the legacy pre-use hook, which useLegacyItem skips when f_46443_ is set.
            return useLegacyItem(context, true);
        }
        @Override
        public void m_6883_(ItemStack stack, Level level, Entity entity,
                            int slot, boolean selected) {
            // Runs only on the server, only for players, and only for slots 0..35. Other slot
            // numbers lie outside the 36-slot legacy view, and armour and off-hand stacks come
            // with their own compartment's index, so only a stack found at its main slot runs.
            if (level.f_46443_ || !(entity instanceof Player player)
                    || slot < 0 || slot >= 36 || player.m_150109_().m_8020_(slot) != stack) return;
            try {
                // Returns unless the legacy runtime reports inventory updates for this stack, so
                // no actor is built for other items.
                if (!itemUse.inventoryUpdates(snapshot(stack))) return;
                Object world = services.worlds().bound(level);
                LegacyTiles.Placer source = placer(player);
                List<LegacyClientData.Stack> before = hostInventory(player);
                Object actor = exposeLegacyInventory(player, world, before, null);
                // Runs in a logic transaction with immediate false; LegacyItemDrops.capture wraps
                // the legacy tick so drops it spawns are routed through that helper for this
                // player.
                List<LegacyPackets.Message> outgoing = logicTransaction(level,
                    player.m_20183_(), () -> LegacyItemDrops.capture(
                        ModernContentBridge.this, player, () -> itemUse.inventoryTick(
                            world, source, slot, player.f_19797_, selected)), false);
                collectLegacyInventory(player, actor, before);
                if (player instanceof ServerPlayer server)
                    outgoing.forEach(packet -> ScanSyncChannel.sendToPlayer(server, packet));
            } catch (Exception failure) {
                // Failures stay inside this call; only the first failure per key is logged and
                // later ones are silent.
                if (itemTickFailures.add(entry.key()))
                    LogUtils.getLogger().error(
                        "MFCL original inventory tick failed for {}", entry.key(), failure);
            }
        }
        @Override
        public InteractionResult m_6225_(UseOnContext context) {
            // Items with a registered scanner return PASS here without running legacy placement.
            if (services.scanners().forItem(entry.key()).isPresent())
                return InteractionResult.PASS;
            return useLegacyItem(context);
        }
        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.m_21120_(hand);
            try {
                Object world = services.worlds().bound(level);
                LegacyTiles.Placer source = placer(player);
                LegacyClientData.Stack held = snapshot(stack);
                // Outside f_46443_ the stored bytes are loaded first so the legacy use sees the
                // player's persisted state.
                if (!level.f_46443_)
                    itemUse.loadPersisted(world, source,
                        player.getPersistentData().m_128463_(LEGACY_ENTITY_DATA));
                List<LegacyClientData.Stack> before = hostInventory(player);
                // The legacy view has no off-hand slot, so an off-hand use puts the held stack at
                // the selected hotbar position of the copied list, hiding the real main-hand stack
                // for that call.
                if (hand == InteractionHand.OFF_HAND)
                    before.set(player.m_150109_().f_35977_, held);
                Object actor = exposeLegacyInventory(player, world, before, held);
                LegacyItemUse.Result result;
                try {
                    // With f_46443_ set the use goes through ClientContainerBridge.useItem;
                    // otherwise it runs in an immediate logic transaction with drop capture.
                    result = level.f_46443_
                    ? ClientContainerBridge.useItem(() ->
                        itemUse.rightClick(world, source, held))
                    : logicTransaction(level, player.m_20183_(), () -> LegacyItemDrops.capture(
                        ModernContentBridge.this, player, () ->
                            itemUse.rightClick(world, source, held)), true);
                } catch (Exception failure) {
                    // On failure the actor inventory is reset to the copied list and the exception
                    // reaches the outer handler, which logs it and returns the m_19100_ result.
                    services.playerInventory().write(actor, before); throw failure;
                }
                // Inventory changes are copied back only when f_46443_ is false; for an off-hand
                // use the selected-slot change goes to the off hand.
                if (!level.f_46443_)
                    collectLegacyInventory(player, actor, before, hand);
                if (player instanceof ServerPlayer serverPlayer) {
                    result.messages().forEach(message ->
                        ScanSyncChannel.sendToPlayer(serverPlayer, message));
                    result.feedback().forEach(message ->
                        serverPlayer.m_5661_(Component.m_237113_(message), false));
                    // Legacy persisted data is saved after the use even when result.used() is
                    // false.
                    serverPlayer.getPersistentData().m_128382_(
                        LEGACY_ENTITY_DATA, itemUse.savePersisted(world, source));
                }
                // The hand stack is read again because collectLegacyInventory may have replaced
                // it.
                ItemStack updated = player.m_21120_(hand);
                if (!result.used()) return InteractionResultHolder.m_19098_(updated);
                // A positive useDuration calls m_6672_ for this hand; a prompt is shown only when
                // f_46443_ is set.
                if (result.useDuration() > 0) player.m_6672_(hand);
                if (result.prompt() != null && level.f_46443_)
                    player.m_5661_(Component.m_237113_(result.prompt()), true);
                return InteractionResultHolder.m_19096_(updated);
            } catch (Exception failure) {
                LogUtils.getLogger().error(
                    "MFCL legacy item use failed for {}", entry.key(), failure);
            }
            return InteractionResultHolder.m_19100_(stack);
        }
        @Override
        public int m_8105_(ItemStack stack) {
            // Falls back to 0 on any failure, including snapshot refusing extra NBT.
            try { return itemUse.useDuration(snapshot(stack)); }
            catch (Exception failure) { return 0; }
        }
        @Override
        public UseAnim m_6164_(ItemStack stack) {
            try {
                // Only the four listed strings map to animations; any other action string, or a
                // failure, gives NONE.
                return switch (itemUse.useAction(snapshot(stack))) {
                    case "bow" -> UseAnim.BOW;
                    case "eat" -> UseAnim.EAT;
                    case "drink" -> UseAnim.DRINK;
                    case "block" -> UseAnim.BLOCK;
                    default -> UseAnim.NONE;
                };
            } catch (Exception failure) { return UseAnim.NONE; }
        }
        @Override
        public void m_5929_(Level level, LivingEntity living, ItemStack stack, int remaining) {
            if (!(living instanceof Player player)) return;
            try {
                Object world = services.worlds().bound(level);
                LegacyTiles.Placer source = placer(player);
                LegacyClientData.Stack held = snapshot(stack);
                // The hand comes from the player's m_7655_; off-hand substitution then works as in
                // m_7203_.
                InteractionHand hand = player.m_7655_();
                List<LegacyClientData.Stack> before = hostInventory(player);
                if (hand == InteractionHand.OFF_HAND)
                    before.set(player.m_150109_().f_35977_, held);
                Object actor = exposeLegacyInventory(player, world, before, held);
                LegacyItemUse.UseTick result = level.f_46443_
                    ? itemUse.usingTickResult(world, source, held, remaining)
                    : logicTransaction(level, player.m_20183_(), () ->
                        LegacyItemDrops.capture(ModernContentBridge.this, player,
                            () -> itemUse.usingTickResult(world, source, held, remaining)), true);
                if (!level.f_46443_) collectLegacyInventory(player, actor, before, hand);
                // A scan result is sent to the server with the "@" prefix, and only when f_46443_
                // is set.
                if (result.scan() != null && level.f_46443_)
                    ScanSyncChannel.sendToServer(result.scan(), "@");
                if (player instanceof ServerPlayer server) {
                    result.messages().forEach(message ->
                        ScanSyncChannel.sendToPlayer(server, message));
                    server.getPersistentData().m_128382_(LEGACY_ENTITY_DATA,
                        itemUse.savePersisted(world, source));
                }
                // Using stops via m_5810_ when the legacy result reports that using has ended.
                if (!result.using()) player.m_5810_();
            } catch (Exception failure) {
                // Use-tick failures are logged at debug level only, so a repeatedly failing item
                // produces no error log.
                LogUtils.getLogger().debug(
                    "MFCL legacy using tick failed for {}", entry.key(), failure);
            }
        }
        @Override
        public void m_5551_(ItemStack stack, Level level, LivingEntity living, int timeLeft) {
            if (!(living instanceof Player player)) return;
            try {
                Object world = services.worlds().bound(level);
                LegacyTiles.Placer source = placer(player);
                LegacyClientData.Stack held = snapshot(stack);
                InteractionHand hand = player.m_7655_();
                List<LegacyClientData.Stack> before = hostInventory(player);
                if (hand == InteractionHand.OFF_HAND)
                    before.set(player.m_150109_().f_35977_, held);
                Object actor = exposeLegacyInventory(player, world, before, held);
                // Release runs directly when f_46443_ is set and inside an immediate logic
                // transaction with drop capture otherwise; its result is ignored.
                if (level.f_46443_) {
                    itemUse.release(world, source, held, timeLeft);
                } else {
                    logicTransaction(level, player.m_20183_(), () -> LegacyItemDrops.capture(
                        ModernContentBridge.this, player, () -> {
                            itemUse.release(world, source, held, timeLeft);
                            return null;
                        }), true);
                }
                if (!level.f_46443_) collectLegacyInventory(player, actor, before, hand);
            } catch (Exception failure) {
                LogUtils.getLogger().debug(
                    "MFCL legacy release failed for {}", entry.key(), failure);
            }
        }
        @Override public void initializeClient(Consumer<IClientItemExtensions> consumer) {
            consumer.accept(customRenderer(() -> entry == null ? null : entry.key()));
        }
    }

    /**
     * Failure keys for inventory ticks; it only limits logging, and the tick still runs on later
     * calls.
     */
    private final Set<String> itemTickFailures = ConcurrentHashMap.newKeySet();

    /**
     * Builds the legacy view of a player from its UUID, name, position, two rotation values, the
     * m_150110_().f_35937_ flag and m_6144_(); m_6227_ and useLegacyItem build the same record
     * inline.
     */
    static LegacyTiles.Placer placer(Player player) {
        return new LegacyTiles.Placer(player.m_20148_(), player.m_7755_().getString(),
            player.m_20185_(), player.m_20186_(), player.m_20189_(),
            player.m_146908_(), player.m_146909_(),
            player.m_150110_().f_35937_, player.m_6144_());
    }

    /** Legacy player inventory order: 0-8 hotbar, 9-35 main storage. */
    private List<LegacyClientData.Stack> hostInventory(Player player) {
        Inventory inventory = player.m_150109_();
        ArrayList<LegacyClientData.Stack> result = new ArrayList<>(36);
        // Empty slots and stacks that cannot be mapped both become null, so the legacy side cannot
        // tell them apart; the reconciliation code puts such results beside the host stack.
        for (int slot = 0; slot < 36; slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            result.add(stack.m_41619_() ? null : toLegacy(stack));
        }
        return result;
    }

    LegacyClientData.Stack toLegacy(ItemStack stack) {
        // Swallows any mapping exception and returns null.
        try { return gameplayStack(stack); }
        catch (Exception unmapped) { return null; }
    }

    private Object exposeLegacyInventory(Player player, Object world,
                                         List<LegacyClientData.Stack> contents,
                                         LegacyClientData.Stack held)
            throws Exception {
        // Creates a fresh actor on each call, overwrites its inventory with contents and sets its
        // selected slot to the host's; held is passed on to legacyActor.
        Object actor = itemUse.legacyActor(world, placer(player), held);
        services.playerInventory().write(actor, contents);
        services.playerInventory().select(actor, player.m_150109_().f_35977_);
        return actor;
    }

    private void collectLegacyInventory(Player player, Object actor,
                                        List<LegacyClientData.Stack> before)
            throws Exception {
        // Overload for callers whose changes never target the off hand.
        collectLegacyInventory(player, actor, before, InteractionHand.MAIN_HAND);
    }
    private void collectLegacyInventory(Player player, Object actor,
                                        List<LegacyClientData.Stack> before,
                                        InteractionHand hand)
            throws Exception {
        // Only slots whose legacy content changed, judged by sameLegacy, are touched; at most 36
        // slots are read even if the legacy inventory is longer.
        List<LegacyClientData.Stack> after = services.playerInventory().read(actor);
        Inventory inventory = player.m_150109_();
        List<ItemStack> beside = new ArrayList<>();
        for (int slot = 0; slot < after.size() && slot < 36; slot++) {
            if (sameLegacy(before.get(slot), after.get(slot))) continue;
            try {
                ItemStack updated = after.get(slot) == null
                    ? ItemStack.f_41583_ : gameplayStack(after.get(slot));
                // For an off-hand call the selected slot stands for the off hand, so its current
                // stack is the off-hand stack.
                ItemStack current = hand == InteractionHand.OFF_HAND
                    && slot == inventory.f_35977_ ? player.m_21206_()
                    : inventory.m_8020_(slot);
                if (before.get(slot) == null && !current.m_41619_()) {
                    // Legacy code saw this unmappable host stack as an empty slot, so what it put
                    // there goes beside it, after the loop so it cannot top up a slot written later.
                    beside.add(updated);
                } else if (!current.m_41619_() && !updated.m_41619_()
                        && current.m_41720_() == updated.m_41720_()) {
                    // For the same host item, count and a copy of the tag are set in place through
                    // m_41764_ and m_41751_, keeping the existing host stack object.
                    current.m_41764_(updated.m_41613_());
                    current.m_41751_(updated.m_41783_() == null ? null
                        : updated.m_41783_().m_6426_());
                } else if (hand == InteractionHand.OFF_HAND && slot == inventory.f_35977_) {
                    // A different item in the selected slot of an off-hand call replaces the
                    // off-hand stack.
                    player.m_21008_(hand, updated);
                } else {
                    inventory.m_6836_(slot, updated);
                }
            } catch (Exception ignored) {
                // An unmapped result leaves the host slot unchanged.
            }
        }
        putBeside(player, beside);
        // m_6596_ runs once, after all slot writes and putBeside.
        inventory.m_6596_();
    }

    /** Stacks legacy code put where it saw an unmappable host stack as empty: into the inventory, else at the feet. */
    static void putBeside(Player player, List<ItemStack> beside) {
        for (ItemStack stack : beside)
            if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
    }

    /**
     * The display name is ignored. E.g. (key, 0, 5, "") and (key, 0, 4, "") differ in count, null
     * equals null, and null against any stack differs.
     */
    static boolean sameLegacy(LegacyClientData.Stack left, LegacyClientData.Stack right) {
        return left == null || right == null
            ? left == right : left.key().equals(right.key()) && left.metadata() == right.metadata()
                && left.count() == right.count() && left.tag().equals(right.tag());
    }

    private IClientItemExtensions customRenderer(Supplier<String> key) {
        // The key supplier is read on each call; only keys listed in customItems get a renderer,
        // created on first request and cached in this extensions object.
        return new IClientItemExtensions() {
            private LegacyItemRenderer renderer;
            @Override public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                String value = key.get();
                if (value == null || !declarations.customItems().contains(value))
                    return null;
                if (renderer == null)
                    renderer = new LegacyItemRenderer(ModernContentBridge.this, value);
                return renderer;
            }
        };
    }

    /**
     * Block item whose use and placement run through legacy hooks; name, tooltip and custom
     * rendering are shared with the other mirrored items.
     */
    private final class MirroredBlockItem extends BlockItem {
        private final LegacyContent.Item entry;
        MirroredBlockItem(MirroredBlock block, Item.Properties properties, LegacyContent.Item entry) {
            super(block, properties);
            this.entry = entry;
        }
        @Override public Component m_7626_(ItemStack stack) { return name(entry, stack); }
        @Override public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
            tooltip(entry, stack, lines);
        }
        @Override public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
            return useLegacyItem(context, true);
        }
        @Override public void initializeClient(Consumer<IClientItemExtensions> consumer) {
            consumer.accept(customRenderer(() -> entry == null ? null : entry.key()));
        }
        @Override public InteractionResult m_6225_(UseOnContext context) {
            // A stack whose block is not placeable for its metadata fails; when f_46443_ is set
            // and there is a player, the pending message is also shown.
            if (!canPlace(((MirroredBlock) m_40614_()).entry, metadata(context.m_43722_()))) {
                if (context.m_43723_() != null && context.m_43725_().f_46443_)
                    context.m_43723_().m_5661_(Component.m_237115_(
                        "mfcl.content.special_block_pending"), true);
                return InteractionResult.FAIL;
            }
            // When m_41763_ is false, metadata outside 0..15, such as 16, fails before any
            // placement.
            if (!context.m_43722_().m_41763_()
                    && (metadata(context.m_43722_()) < 0
                    || metadata(context.m_43722_()) > 15))
                return InteractionResult.FAIL;
            // With f_46443_ set this reports SUCCESS without running legacy code; otherwise the
            // whole use is handed to useLegacyItem.
            if (context.m_43725_().f_46443_) return InteractionResult.SUCCESS;
            return useLegacyItem(context);
        }
        @Override
        public InteractionResult m_40576_(BlockPlaceContext context) {
            if (!canPlace(((MirroredBlock) m_40614_()).entry, metadata(context.m_43722_())))
                return InteractionResult.FAIL;
            BlockPos position = context.m_8083_();
            // The prior state is saved so an exception from the host placement path can be undone
            // with that state and flag 3, then reported to the player and returned as FAIL.
            BlockState before = context.m_43725_().m_8055_(position);
            try {
                return super.m_40576_(context);
            } catch (Exception failure) {
                context.m_43725_().m_7731_(position, before, 3);
                LogUtils.getLogger().error("MFCL legacy block placement failed for {} at {}",
                    entry.key(), position, failure);
                if (context.m_43723_() != null)
                    context.m_43723_().m_5661_(Component.m_237115_(
                        "mfcl.content.placement_failed"), true);
                return InteractionResult.FAIL;
            }
        }
        @Override
        protected BlockState m_5965_(BlockPlaceContext context) {
            BlockState state = super.m_5965_(context);
            if (state == null) return null;
            // Starts from the stack's metadata masked to 0..15; when f_46443_ is false the legacy
            // placement hook may replace it, given the face from m_122411_ and the hit point
            // relative to the block. E.g. a hit at (10.25, 64.5, -3.75) on block (10, 64, -4)
            // gives (0.25, 0.5, 0.25).
            int meta = metadata(context.m_43722_()) & 15;
            if (!context.m_43725_().f_46443_) try {
                BlockPos position = context.m_8083_();
                Vec3 hit = context.m_43720_().m_82492_(position.m_123341_(),
                    position.m_123342_(), position.m_123343_());
                meta = blockShapes.placement(entry.blockKey(),
                    services.worlds().bound(context.m_43725_()), position.m_123341_(),
                    position.m_123342_(), position.m_123343_(),
                    context.m_43719_().m_122411_(), (float) hit.f_82479_,
                    (float) hit.f_82480_, (float) hit.f_82481_, meta);
            } catch (Exception error) {
                // A failing legacy placement hook aborts with IllegalStateException, which
                // m_40576_ catches and rolls back.
                throw new IllegalStateException("Cannot evaluate original placement metadata for "
                    + entry.key(), error);
            }
            // Masked again so a legacy result outside 0..15 still fits the property, e.g. 17
            // becomes 1.
            return state.m_61124_(METADATA, meta & 15);
        }
    }

    /**
     * Host block for one legacy declaration; its state holds only METADATA, and behaviour is
     * answered by services.logic(), blockShapes and declarations.
     */
    private class MirroredBlock extends Block {
        private final LegacyContent.Block entry;
        private final boolean powerSource;
        private final boolean comparatorSource;
        MirroredBlock(LegacyContent.Block entry) {
            super(properties(entry));
            this.entry = entry;
            m_49959_(f_49792_.m_61090_().m_61124_(METADATA, 0));
            // Both redstone flags are read once per block from the legacy declarations; a failure
            // makes construction, and so the block registry callback, throw.
            try {
                powerSource = services.logic().providesPower(entry.key());
                comparatorSource = services.logic().hasComparator(entry.key());
            } catch (Exception failure) {
                throw new IllegalStateException("Cannot read original redstone declarations", failure);
            }
        }
        @Override
        public boolean m_7899_(BlockState state) { return powerSource; }
        @Override
        public boolean m_7278_(BlockState state) { return comparatorSource; }
        @Override
        public int m_6782_(BlockState state, Level level, BlockPos pos) {
            // Comparator output comes from the legacy runtime; any failure is reported to
            // diagnostics and gives 0.
            try {
                return services.logic().comparator(entry.key(), services.worlds().bound(level),
                    pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            } catch (Exception failure) {
                LegacyDiagnostics.legacyFailure("comparator " + entry.key(), failure);
                LogUtils.getLogger().error(
                    "MFCL original comparator query failed at {}", pos, failure);
                return 0;
            }
        }
        @Override
        public int m_6378_(BlockState state, BlockGetter level, BlockPos pos, Direction side) {
            // Both signal queries share power, with direct false here and true in m_6376_.
            return power(state, level, pos, side, false);
        }
        @Override
        public int m_6376_(BlockState state, BlockGetter level, BlockPos pos, Direction side) {
            return power(state, level, pos, side, true);
        }
        private int power(BlockState state, BlockGetter level, BlockPos pos,
                          Direction side, boolean direct) {
            // Non-sources return 0 without calling legacy code; sources are queried through a
            // renderView around pos, so neighbouring blocks appear in legacy form.
            if (!powerSource) return 0;
            try {
                return services.logic().signal(entry.key(),
                    renderView(level, pos, state), side.m_122411_(), direct);
            } catch (Exception failure) {
                LegacyDiagnostics.legacyFailure("redstone power " + entry.key(), failure);
                LogUtils.getLogger().error(
                    "MFCL original power query failed at {}", pos, failure);
                return 0;
            }
        }
        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            builder.m_61104_(METADATA);
        }
        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                         Player player, InteractionHand hand, BlockHitResult hit) {
            // With f_46443_ set activation reports SUCCESS without running legacy code.
            if (level.f_46443_) return InteractionResult.SUCCESS;
            try {
                ArrayList<ItemStack> pendingInventory = new ArrayList<>();
                ArrayList<String> pendingMessages = new ArrayList<>();
                ArrayList<LegacyDeviceContainers.Open> pendingMenus = new ArrayList<>();
                // The selected slot is read before the transaction so the lambda and the later
                // reconciliation agree on it.
                int selected = player.m_150109_().f_35977_;
                InteractionResult outcome = logicTransaction(level, pos, () -> {
                    ArrayList<LegacyClientData.Stack> before = new ArrayList<>();
                    // Here 40 host slots are passed, unlike the 36-slot views elsewhere;
                    // unmappable slots are null via toLegacy. For an off-hand click the off-hand
                    // stack replaces the selected slot entry.
                    for (int slot = 0; slot < 40; slot++)
                        before.add(toLegacy(player.m_150109_().m_8020_(slot)));
                    if (hand == InteractionHand.OFF_HAND)
                        before.set(selected, toLegacy(player.m_21206_()));
                    Vec3 point = hit.m_82450_().m_82492_(pos.m_123341_(), pos.m_123342_(),
                        pos.m_123343_());
                    LegacyTiles.Placer actor = new LegacyTiles.Placer(player.m_20148_(),
                        player.m_7755_().getString(), player.m_20185_(), player.m_20186_(),
                        player.m_20189_(), player.m_146908_(), player.m_146909_(),
                        player.m_150110_().f_35937_, player.m_6144_());
                    // The legacy activation gets a copy of the list, so its changes cannot alter
                    // before, plus the clicked face and the hit point relative to the block.
                    LegacyBlockLogic.Activation result = services.logic().activate(
                        entry.key(), services.worlds().bound(level),
                        pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), actor,
                        new ArrayList<>(before), selected, hit.m_82434_().m_122411_(),
                        (float) point.f_82479_, (float) point.f_82480_,
                        (float) point.f_82481_);
                    // Unchanged slots become null in pendingInventory; changed ones are mapped
                    // inside the transaction, so a mapping failure throws there and the
                    // transaction rolls back.
                    for (int slot = 0; slot < result.inventory().size(); slot++) {
                        LegacyClientData.Stack after = result.inventory().get(slot);
                        pendingInventory.add(slot < before.size()
                            && sameLegacy(before.get(slot), after) ? null : gameplayStack(after));
                    }
                    pendingMessages.addAll(result.messages());
                    // Inventory changes, messages and menus are held until the transaction has
                    // committed and are applied afterwards.
                    if (result.device() != null) pendingMenus.add(result.device());
                    // handled maps to CONSUME, anything else to PASS.
                    return result.handled()
                        ? InteractionResult.CONSUME : InteractionResult.PASS;
                }, true);
                if (!pendingInventory.isEmpty()) {
                    List<ItemStack> beside = new ArrayList<>();
                    for (int slot = 0; slot < 40 && slot < pendingInventory.size(); slot++) {
                        ItemStack replacement = pendingInventory.get(slot);
                        if (replacement == null) continue;
                        ItemStack current = slot == selected
                            && hand == InteractionHand.OFF_HAND
                                ? player.m_21206_() : player.m_150109_().m_8020_(slot);
                        // When ItemStack.m_150942_ holds, only the count changes. Otherwise the
                        // old stack is emptied before the replacement is put in its place. An
                        // unmappable host stack read as empty, so the replacement goes beside it
                        // after the loop.
                        if (!current.m_41619_() && toLegacy(current) == null) {
                            beside.add(replacement);
                        } else if (ItemStack.m_150942_(current, replacement))
                            current.m_41764_(replacement.m_41613_());
                        else {
                            current.m_41764_(0);
                            if (slot == selected && hand == InteractionHand.OFF_HAND)
                                player.m_21008_(hand, replacement);
                            else player.m_150109_().m_6836_(slot, replacement);
                        }
                    }
                    putBeside(player, beside);
                    // After the changes, m_6596_ and player.f_36095_.m_38946_ are each called
                    // once; with no pending changes neither runs.
                    player.m_150109_().m_6596_();
                    player.f_36095_.m_38946_();
                }
                pendingMessages.forEach(message ->
                    player.m_5661_(Component.m_237113_(message), false));
                // Device menus are opened only for ServerPlayer instances.
                if (player instanceof ServerPlayer server)
                    for (LegacyDeviceContainers.Open menu : pendingMenus)
                        LegacyDeviceMenu.open(server, ModernContentBridge.this, menu);
                return outcome;
            } catch (Exception failure) {
                // On failure the tile logic is marked failed for this key and metadata, the error
                // is logged, a fixed message is shown to the player and FAIL is returned.
                LegacyBlockEntity.logicFailed(entry.key(), state.m_61143_(METADATA));
                LogUtils.getLogger().error("MFCL original block interaction failed for {} at {}",
                    entry.key(), pos, failure);
                player.m_5661_(Component.m_237113_(
                    "此设备的部分交互尚未支持。"), true);
                return InteractionResult.FAIL;
            }
        }
        @Override
        public boolean m_8133_(BlockState state, Level level, BlockPos pos, int event, int data) {
            try {
                // Block events go to the legacy logic; failures are reported and return false.
                return services.logic().event(entry.key(), services.worlds().bound(level),
                    pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), event, data);
            } catch (Exception failure) {
                LegacyDiagnostics.legacyFailure("block event " + entry.key(), failure);
                LogUtils.getLogger().error(
                    "MFCL original block event failed for {} at {}", entry.key(), pos, failure);
                return false;
            }
        }
        @Override
        public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
            // Display ticks run only when f_46443_ is set and stop for a key after its first
            // failure; the legacy call gets a value from random.m_188505_().
            if (!level.f_46443_ || displayFailures.contains(entry.key())) return;
            try {
                services.logic().displayTick(entry.key(), services.worlds().bound(level),
                    pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), random.m_188505_());
            } catch (Exception | LinkageError failure) {
                if (displayFailures.add(entry.key()))
                    LogUtils.getLogger().warn(
                        "MFCL original randomDisplayTick disabled for {}", entry.key(), failure);
            }
        }
        @Override
        public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
            // Collisions are handled only when f_46443_ is false and only for item entities not
            // flagged by m_213877_.
            if (level.f_46443_ || !(entity instanceof ItemEntity drop) || drop.m_213877_())
                return;
            try {
                // Blocks whose legacy logic declares no collisions return before a snapshot is
                // taken.
                if (!services.logic().collides(entry.key())) return;
                HostWorldAccess.Entity snapshot =
                    HostEntityQueries.snapshot(level, drop);
                if (snapshot == null) return;
                LegacyBlockLogic.Collision result = logicTransaction(level, pos,
                    () -> services.logic().collide(entry.key(), services.worlds().bound(level),
                        pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), snapshot), true);
                // A removed drop is discarded via m_146870_; a changed stack replaces the entity's
                // item via m_32045_; an unchanged one is left alone. Any tile at pos then captures
                // changes with immediate false.
                if (result.removed()) drop.m_146870_();
                else if (!sameLegacy(result.stack(), snapshot.item()))
                    drop.m_32045_(gameplayStack(result.stack()));
                if (level.m_7702_(pos) instanceof LegacyBlockEntity tile)
                    tile.captureChanges(false);
            } catch (Exception | LinkageError failure) {
                // Collision failures are logged once per key, but the hook still runs on later
                // collisions.
                if (collisionFailures.add(entry.key())) {
                    LegacyDiagnostics.legacyFailure("entity collision " + entry.key(), failure);
                    LogUtils.getLogger().error(
                        "MFCL original entity collision failed for {} at {}", entry.key(), pos, failure);
                }
            }
        }
        @Override
        public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            try {
                // Scheduled ticks run in an immediate logic transaction; a failure rolls back and
                // is reported and logged.
                logicTransaction(level, pos, () -> {
                    services.logic().scheduled(entry.key(),
                        services.worlds().bound(level), pos.m_123341_(),
                        pos.m_123342_(), pos.m_123343_());
                    return null;
                }, true);
            } catch (Exception failure) {
                LegacyDiagnostics.legacyFailure("scheduled tick " + entry.key(), failure);
                LogUtils.getLogger().error(
                    "MFCL original scheduled tick failed for {} at {}", entry.key(), pos, failure);
            }
        }
        @Override
        public RenderShape m_7514_(BlockState state) {
            // Negative render types with a tile renderer for this metadata are INVISIBLE; every
            // other state renders as MODEL.
            return entry.renderType() < 0 && blockRendering.hasTileRenderer(entry.key(),
                    state.m_61143_(METADATA))
                ? RenderShape.INVISIBLE : RenderShape.MODEL;
        }
        @Override
        public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos,
                                  CollisionContext context) {
            return shape(state, level, pos, false);
        }
        @Override
        public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos,
                                  CollisionContext context) {
            return shape(state, level, pos, true);
        }
        private VoxelShape shape(BlockState state, BlockGetter level, BlockPos pos,
                                 boolean collision) {
            // Non-placeable states get m_83144_ without calling legacy code. Boxes with zero or
            // negative extent on any axis are skipped, e.g. (0,0,0)-(1,0,1) is dropped while
            // (0,0,0)-(1,0.5,1) is added; with no usable box the result stays m_83040_.
            if (!canPlace(entry, state.m_61143_(METADATA))) return Shapes.m_83144_();
            try {
                LegacyBlockShapes.Shapes original = blockShapes.shapes(entry.key(),
                    renderView(level, pos, state));
                List<LegacyBlockShapes.Box> boxes = collision
                    ? original.collision() : original.outline();
                VoxelShape result = Shapes.m_83040_();
                for (LegacyBlockShapes.Box box : boxes) if (box.maxX() > box.minX()
                    && box.maxY() > box.minY() && box.maxZ() > box.minZ())
                    result = Shapes.m_83110_(result, Shapes.m_83048_(
                        box.minX(), box.minY(), box.minZ(),
                        box.maxX(), box.maxY(), box.maxZ()));
                return result;
            } catch (Exception error) {
                // A shape failure propagates as IllegalStateException to the caller.
                throw new IllegalStateException(
                    "Cannot evaluate original shape " + entry.key() + " at " + pos, error);
            }
        }
        @Override
        public boolean m_6864_(BlockState state, BlockPlaceContext context) {
            // Not replaceable when the state is not placeable or the stack being placed is this
            // block's own item; otherwise the legacy replaceable flag decides.
            if (!canPlace(entry, state.m_61143_(METADATA))
                || context.m_43722_().m_150930_(m_5456_())) return false;
            try {
                return blockShapes.shapes(entry.key(), renderView(context.m_43725_(),
                    context.m_8083_(), state)).replaceable();
            } catch (Exception error) {
                throw new IllegalStateException("Cannot evaluate original replaceability "
                    + entry.key() + " at " + context.m_8083_(), error);
            }
        }
        @Override
        public ItemStack m_7397_(BlockGetter level, BlockPos position,
                                  BlockState state) {
            // The pick stack comes from itemForBlock with the state's metadata.
            return itemForBlock(entry.key(), state.m_61143_(METADATA));
        }
        @Override
        public void m_6402_(Level level, BlockPos position, BlockState state,
                            LivingEntity placer, ItemStack stack) {
            // Runs only when f_46443_ is false. A state with m_155947_ whose entry has a tile for
            // this metadata must have a LegacyBlockEntity at the position, or placement throws.
            if (level.f_46443_) return;
            try {
                if (state.m_155947_() && entry.hasTile(state.m_61143_(METADATA))) {
                    if (!(level.m_7702_(position) instanceof LegacyBlockEntity tile))
                        throw new IllegalStateException("Missing host tile envelope");
                    tile.legacy();
                }
                // The actor is null without a placer; this Placer form omits the two extra
                // arguments that placer(Player) passes.
                LegacyTiles.Placer actor = placer == null ? null
                    : new LegacyTiles.Placer(placer.m_20148_(),
                        placer.m_7755_().getString(), placer.m_20185_(),
                        placer.m_20186_(), placer.m_20189_(),
                        placer.m_146908_(), placer.m_146909_());
                // The legacy hook receives snapshot(stack), which is null for non-mirrored stacks;
                // afterwards any LegacyBlockEntity at the position is synchronized.
                services.tiles().placed(entry.key(), services.worlds().bound(level),
                    position.m_123341_(), position.m_123342_(),
                    position.m_123343_(), actor, snapshot(stack));
                if (level.m_7702_(position) instanceof LegacyBlockEntity tile)
                    tile.synchronize();
            } catch (Exception error) {
                throw new IllegalStateException(
                    "Original onBlockPlacedBy failed for " + entry.key(), error);
            }
        }
        @Override
        public List<ItemStack> m_49635_(BlockState state,
                                        LootParams.Builder builder) {
            // Non-placeable states drop nothing. Declared drops use a random value from the
            // builder's level, and a tile's legacy inventory, when present, is dropped as well;
            // any drop without a host mapping aborts the whole list with IllegalStateException.
            if (!canPlace(entry, state.m_61143_(METADATA))) return List.of();
            try {
                ArrayList<ItemStack> result = new ArrayList<>();
                for (LegacyClientData.Stack drop : declarations.drops(entry.key(),
                        state.m_61143_(METADATA), builder.m_287258_().f_46441_.m_188505_())) {
                    ItemStack mapped = mapStack(drop);
                    if (mapped.m_41619_()) throw new UnsupportedOperationException(
                        "Unmapped original block drop: " + drop.key());
                    result.add(mapped);
                }
                if (builder.m_287159_(LootContextParams.f_81462_) instanceof LegacyBlockEntity tile) {
                    Object legacy = tile.legacyOrNull();
                    if (legacy != null) for (LegacyClientData.Stack drop
                            : services.tiles().inventory(legacy)) {
                        ItemStack mapped = mapStack(drop);
                        if (mapped.m_41619_()) throw new UnsupportedOperationException(
                            "Unmapped original inventory drop: " + drop.key());
                        result.add(mapped);
                    }
                }
                return result;
            } catch (Exception failure) {
                throw new IllegalStateException(
                    "Cannot execute original block drops for " + entry.key(), failure);
            }
        }
    }

    /**
     * Tile-entity variant; each instance creates LegacyBlockEntity objects for its positions.
     */
    private final class MirroredTileBlock extends MirroredBlock implements EntityBlock {
        MirroredTileBlock(LegacyContent.Block entry) { super(entry); }
        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new LegacyBlockEntity(ModernContentBridge.this, pos, state);
        }
        @Override
        public <T extends BlockEntity> BlockEntityTicker<T>
                m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
            // Tickers are returned only for tileType; tickClient runs when f_46443_ is set and
            // tickServer otherwise.
            if (type != tileType) return null;
            return level.f_46443_
                ? (world, pos, current, tile) -> ((LegacyBlockEntity) tile).tickClient()
                : (world, pos, current, tile) -> ((LegacyBlockEntity) tile).tickServer();
        }
    }

    public ItemStack itemForBlock(String key, int metadata) {
        // Linear scan for the first declared item whose blockKey matches; returns one item with
        // the given metadata, or f_41583_ when no item places this block.
        for (LegacyContent.Item item : declarations.items())
            if (key.equals(item.blockKey())) return stack(item.key(), metadata, 1, "");
        return ItemStack.f_41583_;
    }

    public LegacyBlockRendering.View renderView(BlockGetter level, BlockPos origin) {
        // Reads the state at origin and uses it as the center.
        return renderView(level, origin, level.m_8055_(origin));
    }

    public LegacyBlockRendering.View renderView(
        BlockGetter level, BlockPos origin, BlockState center
    ) {
        // Coordinates passed to the view are offsets from origin.
        return new LegacyBlockRendering.View() {
            @Override public String biome(int x, int z) {
                BlockPos pos = origin.m_7918_(x, 0, z);
                // Getters that are LevelReaders answer through HostBiomeQueries; any other getter
                // falls back to ClientBiomeQueries.
                return level instanceof LevelReader reader
                    ? HostBiomeQueries.key(reader, pos) : ClientBiomeQueries.key(pos);
            }
            @Override public HostWorldAccess.Block block(int x, int y, int z) {
                // Offset (0,0,0) returns the given center state, which may differ from the state
                // stored in the level.
                BlockState state = x == 0 && y == 0 && z == 0
                    ? center : level.m_8055_(origin.m_7918_(x, y, z));
                // States carrying METADATA are converted with legacyBlock; any other host block
                // uses its registry ID with metadata 0.
                if (state.m_61138_(METADATA)) return legacyBlock(state);
                String id = BuiltInRegistries.f_256975_.m_7981_(
                    state.m_60734_()).toString();
                // m_60795_ forces "minecraft:air" and grass_block becomes minecraft:grass; an ID
                // the legacy registry does not know becomes minecraft:stone when m_60804_ holds at
                // that position, else minecraft:air.
                if (state.m_60795_()) id = "minecraft:air";
                if (id.equals("minecraft:grass_block")) id = "minecraft:grass";
                if (!legacyBlockKeys.contains(id)) {
                    id = state.m_60804_(level, origin.m_7918_(x, y, z))
                        ? "minecraft:stone" : "minecraft:air";
                }
                return new HostWorldAccess.Block(id, 0);
            }
            @Override public byte[] tileData(int x, int y, int z) {
                // For the center, tile data is withheld when the level's block at origin is not
                // the center's block, so a state not yet in the level does not read another
                // block's tile.
                if (x == 0 && y == 0 && z == 0
                        && level.m_8055_(origin).m_60734_()
                            != center.m_60734_()) return null;
                // Only LegacyBlockEntity tiles supply render data; any other position gives null.
                return level.m_7702_(origin.m_7918_(x, y, z))
                        instanceof LegacyBlockEntity tile
                    ? tile.renderData() : null;
            }
            @Override public long time() {
                // Level time from m_46467_, and 0 for getters that are not a Level.
                return level instanceof Level world ? world.m_46467_() : 0L;
            }
        };
    }

    private InteractionResult useLegacyItem(UseOnContext context) {
        // Normal use path; onItemUseFirst takes the first=true path instead.
        return useLegacyItem(context, false);
    }

    private InteractionResult useLegacyItem(UseOnContext context, boolean first) {
        // Without a player the result is PASS; the first-use hook does nothing when f_46443_ is
        // set.
        if (context.m_43723_() == null) return InteractionResult.PASS;
        if (first && context.m_43725_().f_46443_) return InteractionResult.PASS;
        Level level = context.m_43725_();
        Player player = context.m_43723_();
        ItemStack stack = context.m_43722_();
        BlockPos pos = context.m_8083_();
        Vec3 hit = context.m_43720_().m_82492_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        // Placement runs in its own transaction; if one is already open on this thread the
        // constructor throws, which lands in the catch below and returns FAIL.
        try (PlacementTransaction transaction = new PlacementTransaction(level)) {
            // The clicked position is recorded before legacy code runs so its state can be
            // restored on failure.
            transaction.record(pos);
            LegacyTiles.Placer actor = new LegacyTiles.Placer(player.m_20148_(),
                player.m_7755_().getString(), player.m_20185_(), player.m_20186_(),
                player.m_20189_(), player.m_146908_(), player.m_146909_(),
                player.m_150110_().f_35937_, player.m_6144_());
            int selected = player.m_150109_().f_35977_;
            List<LegacyClientData.Stack> before = hostInventory(player);
            LegacyClientData.Stack held = snapshot(stack);
            // An off-hand use shows the held stack at the selected slot, as in m_7203_.
            if (context.m_43724_() == InteractionHand.OFF_HAND)
                before.set(selected, held);
            LegacyItemPlacement callback = new LegacyItemPlacement(services);
            // first selects the legacy useFirst hook; both hooks get the legacy inventory,
            // selected slot, clicked face and hit point relative to the block.
            LegacyItemPlacement.Result result = first
                ? callback.useFirst(services.worlds().bound(level), actor, held, before, selected,
                    pos.m_123341_(), pos.m_123342_(), pos.m_123343_(),
                    context.m_43719_().m_122411_(), (float) hit.f_82479_,
                    (float) hit.f_82480_, (float) hit.f_82481_) : callback.use(
                services.worlds().bound(level), actor, held, before, selected, pos.m_123341_(),
                pos.m_123342_(), pos.m_123343_(), context.m_43719_().m_122411_(),
                (float) hit.f_82479_, (float) hit.f_82480_, (float) hit.f_82481_);
            // Commit comes right after the legacy call, so a later failure while mapping inventory
            // changes returns FAIL with the world changes kept. When f_46443_ is set the result is
            // returned without touching the inventory.
            transaction.commit();
            if (level.f_46443_)
                return result.used() ? InteractionResult.SUCCESS : InteractionResult.PASS;
            // The selected slot is skipped because the held stack is reconciled separately below.
            // A slot that cannot be mapped is logged and left as it was. An unmappable host stack
            // read as empty, so what legacy code put there goes beside it once the held stack is set.
            List<ItemStack> beside = new ArrayList<>();
            for (int slot = 0; slot < result.inventory().size() && slot < 36; slot++)
                if (slot != selected && !sameLegacy(before.get(slot), result.inventory().get(slot)))
                    try {
                        if (before.get(slot) == null && !player.m_150109_().m_8020_(slot).m_41619_()) {
                            beside.add(gameplayStack(result.inventory().get(slot)));
                        } else player.m_150109_().m_6836_(slot, result.inventory().get(slot) == null
                            ? ItemStack.f_41583_
                            : gameplayStack(result.inventory().get(slot)));
                    } catch (Exception unmapped) {
                        LogUtils.getLogger().warn(
                            "MFCL cannot map original inventory change in slot {}: {}",
                            slot, result.inventory().get(slot), unmapped);
                    }
            // A null result empties the held stack, except on the normal path when
            // m_150110_().f_35937_ holds.
            if (!sameLegacy(held, result.stack())) {
                if (result.stack() == null) {
                    if (first || !player.m_150110_().f_35937_) stack.m_41764_(0);
                } else {
                    // On that same path the updated stack keeps the old count. If
                    // ItemStack.m_150942_ holds only the count changes; otherwise the old stack is
                    // emptied and the hand gets the new one.
                    ItemStack updated = gameplayStack(result.stack());
                    if (!first && player.m_150110_().f_35937_)
                        updated.m_41764_(stack.m_41613_());
                    if (ItemStack.m_150942_(stack, updated)) stack.m_41764_(updated.m_41613_());
                    else {
                        stack.m_41764_(0);
                        player.m_21008_(context.m_43724_(), updated);
                    }
                }
            }
            putBeside(player, beside);
            // A used result gives CONSUME here, since this point is reached only when f_46443_ is
            // false.
            return result.used() ? InteractionResult.CONSUME : InteractionResult.PASS;
        } catch (Exception failure) {
            // The failing item's registry ID and position are logged and the player sees
            // placement_failed; the transaction has already rolled back if commit was not reached.
            LogUtils.getLogger().error("MFCL original item placement failed for {} at {}",
                BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()), pos, failure);
            player.m_5661_(Component.m_237115_("mfcl.content.placement_failed"), true);
            return InteractionResult.FAIL;
        }
    }

    public void beforeMutation(Level level, BlockPos pos) {
        // Records the position only when the open transaction belongs to the same level; otherwise
        // does nothing.
        PlacementTransaction transaction = placement.get();
        if (transaction != null && transaction.level == level) transaction.record(pos);
    }

    public <T> T logicTransaction(
        Level level, BlockPos pos, Callable<T> action, boolean immediate
    ) throws Exception {
        // Inside an open transaction the action joins it: pos is recorded and immediate is
        // ignored, since the outer commit decides. A throw here propagates to the outer owner,
        // which rolls back.
        if (placement.get() != null) {
            beforeMutation(level, pos);
            return action.call();
        }
        // Otherwise a new transaction records pos, runs the action and commits; if the action
        // throws, close restores every recorded position.
        try (PlacementTransaction transaction = new PlacementTransaction(level)) {
            transaction.record(pos);
            T result = action.call();
            transaction.commit(immediate);
            return result;
        }
    }

    /** Runs the action once the open transaction on this level commits, or at once if none is open. */
    public void afterCommit(Level level, Runnable action) {
        PlacementTransaction transaction = placement.get();
        // An open transaction on a different level does not defer the action.
        if (transaction != null && transaction.level == level)
            transaction.effects.add(action);
        else action.run();
    }

    /**
     * Undo log for one legacy call on one level, registered for the thread that created it.
     */
    private final class PlacementTransaction implements AutoCloseable {
        private final Level level;
        private record Before(BlockState state, CompoundTag tile) {}
        private final Map<BlockPos, Before> before = new LinkedHashMap<>();
        private final List<Runnable> effects = new ArrayList<>();
        private boolean committed;
        PlacementTransaction(Level level) {
            // Nesting throws before this transaction is registered, leaving the open one in place.
            if (placement.get() != null) throw new IllegalStateException("Nested legacy placement");
            this.level = level;
            placement.set(this);
        }
        void record(BlockPos pos) {
            // Only the first state per position is kept, with tile data saved via m_187480_, so
            // later records of the same position cannot overwrite the rollback target. Keys are
            // made with m_7949_.
            before.computeIfAbsent(pos.m_7949_(), key -> {
                BlockEntity tile = level.m_7702_(key);
                return new Before(level.m_8055_(key), tile == null ? null : tile.m_187480_());
            });
        }
        void commit() { commit(true); }
        void commit(boolean immediate) {
            // Commit asks each LegacyBlockEntity at a recorded position to capture its changes
            // with the given immediate flag.
            for (BlockPos pos : before.keySet()) if (level.m_7702_(pos)
                    instanceof LegacyBlockEntity tile) tile.captureChanges(immediate);
            committed = true;
            // The thread slot is cleared before effects run, so a deferred effect may open a new
            // transaction.
            placement.remove();
            effects.forEach(Runnable::run);
        }
        @Override public void close() {
            // close clears the slot in every case; after a commit nothing else happens.
            placement.remove();
            if (committed) return;
            // Rollback restores in reverse recording order with flag 3, e.g. A then B recorded
            // restores B then A; saved tile data is loaded via m_142466_ only when a block entity
            // exists at the position after the state is set.
            ArrayList<BlockPos> positions = new ArrayList<>(before.keySet());
            Collections.reverse(positions);
            for (BlockPos pos : positions) {
                Before saved = before.get(pos);
                level.m_7731_(pos, saved.state(), 3);
                if (saved.tile() != null && level.m_7702_(pos) != null)
                    level.m_7702_(pos).m_142466_(saved.tile());
            }
        }
    }

    private static BlockBehaviour.Properties properties(LegacyContent.Block entry) {
        // Hardness, resistance and a constant light level come from the declaration; m_60955_ is
        // applied only to non-opaque blocks.
        BlockBehaviour.Properties properties = BlockBehaviour.Properties.m_284310_()
                .m_60913_(entry.hardness(), entry.resistance())
                .m_60953_(state -> entry.light());
        if (!entry.opaque()) properties.m_60955_();
        return properties;
    }
}
