/*
 * Drives legacy item behaviour through reflection on classes from a separate class loader, on
 * behalf of a synthetic or client-side player. Most public operations run inside
 * services.items().inLegacy, and those that touch a world also open a playerState().enter(world)
 * scope. They resolve an actor through actor(), materialize the client snapshot into a stack
 * object, put it in the actor's selected hotbar slot and invoke the item's hooks. Packets, and for
 * right-click also chat, are captured around those hooks and returned in the result records. Two
 * maps hold state across calls: cached actors keyed by world identity and placer id, and a
 * per-item-key cache of whether the item class overrides func_77663_a.
 */
package github.com.gengyoubo.mfcl.bridge;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/** Owns synthetic-player item use, continuous scanning, chat/packet capture, and held-item state. */
public final class LegacyItemUse {
    /**
     * Outcome of rightClick: whether anything observable happened, the item's func_77626_a
     * duration, the held scanner's prompt (null without a scanner) and the captured packets and
     * chat lines.
     */
    public record Result(boolean used, int useDuration, String prompt, List<LegacyPackets.Message> messages,
            List<String> feedback) {
        /**
         * Shorter constructors fill the missing packet and chat lists with empty immutable lists,
         * so callers never see null lists.
         */
        public Result(boolean used, int useDuration, String prompt) {
            this(used, useDuration, prompt, List.of(), List.of());
        }

        public Result(boolean used, int useDuration, String prompt, List<LegacyPackets.Message> messages) {
            this(used, useDuration, prompt, messages, List.of());
        }
    }
    /**
     * One scanned target as produced by Scanner.read in usingTickResult and handed back to
     * applyScan; its fields are filled by the scanner, not by this class.
     */
    public record Scan(byte type, int id, int meta, int entityId, String phenomena) {}
    /**
     * accepted is what scanner.complete returned, and data is the actor's persisted data read
     * after completion and synchronization.
     */
    public record AppliedScan(boolean accepted, byte[] data, List<LegacyPackets.Message> messages) {}
    /**
     * scan is null when no scan request was captured during the tick; using is the player's
     * func_71039_bw value read after the tick.
     */
    public record UseTick(Scan scan, boolean using, List<LegacyPackets.Message> messages) {}

    /**
     * Source of the class loader and of the item, player-state, scanner, player-data, tile and
     * container helpers used by every operation.
     */
    private final LegacyServices services;
    /**
     * Cached offscreen actors keyed by "identityHash(world)|placerId"; an entry is created once
     * and refreshed from the placer on every later lookup.
     */
    private final Map<String, Object> actors = new HashMap<>();
    /**
     * Per item key, whether the item's class declares its own func_77663_a; filled lazily by
     * inventoryUpdates(Stack).
     */
    private final Map<String, Boolean> inventoryUpdates = new HashMap<>();

    public LegacyItemUse(LegacyServices services) {
        this.services = services;
    }

    /** Applies an item's right-click start or simple consumable effect on an offscreen player. */
    public Result rightClick(Object world, LegacyTiles.Placer placer, LegacyClientData.Stack snapshot)
            throws Exception {
        // The actor is resolved before the stack is placed, and the stack is placed before
        // func_77659_a runs, so item code that reads the held slot sees the exact object it was
        // called with.
        return services.items().inLegacy(() -> {
            ClassLoader loader = services.loader();
            try (var ignored = services.playerState().enter(world)) {
                Class<?> stackType = loader.loadClass("net.minecraft.item.ItemStack");
                Class<?> itemType = loader.loadClass("net.minecraft.item.Item");
                Class<?> playerType = loader.loadClass("net.minecraft.entity.player.EntityPlayer");
                Class<?> worldType = loader.loadClass("net.minecraft.world.World");
                Object stack = services.items().materialize(snapshot);
                Object item = stackType.getMethod("func_77973_b").invoke(stack);
                // For a cached actor, refresh also writes a separately materialized copy into the
                // selected slot; the explicit write below replaces it with the stack object passed
                // to the item.
                Object player = actor(world, placer, snapshot);
                Object inventory = playerType.getField("field_71071_by").get(player);
                int selected = inventory.getClass().getField("field_70461_c").getInt(inventory);
                inventory.getClass().getMethod("func_70299_a", int.class, stackType)
                        .invoke(inventory, selected, stack);
                Object returned;
                List<LegacyPackets.Message> messages;
                List<String> feedback;
                // Packets and chat are recorded only while func_77659_a runs; both captures close
                // before the slot is updated or the duration is read.
                try (var packets = LegacyPackets.capture(placer.id());
                        var chat = new LegacyBlockLogic.ChatCapture()) {
                    returned = itemType.getMethod("func_77659_a",
                            stackType, worldType, playerType).invoke(item, stack, world, player);
                    messages = packets.messages();
                    feedback = chat.messages();
                }
                // A returned stack whose field_77994_a is zero or below counts as consumed: null
                // is written to the slot and `after` stays null, which forces used to true.
                if (returned != null && stackType.getField("field_77994_a").getInt(returned) <= 0) returned = null;
                inventory.getClass().getMethod("func_70299_a", int.class, stackType)
                        .invoke(inventory, selected, returned);
                // Duration is asked of the original stack object, not the returned one.
                int duration = (int) itemType.getMethod("func_77626_a", stackType)
                        .invoke(item, stack);
                LegacyClientData.Stack after = returned == null ? null : services.items().snapshot(returned);
                // Any observable change marks the use. For example, snapshot count 3 coming back
                // as count 2 gives true even with duration 0 and no messages; an identical stack
                // with duration 0, no packets and no chat gives false.
                boolean used = duration > 0 || !messages.isEmpty() || !feedback.isEmpty()
                        || after == null || !after.key().equals(snapshot.key())
                        || after.metadata() != snapshot.metadata() || after.count() != snapshot.count()
                        || !after.tag().equals(snapshot.tag());
                // Prompt is null when the key has no held scanner or the scanner throws.
                String prompt = prompt(snapshot.key(), item);
                // The remote flag only feeds the log line; it does not affect the result.
                boolean remote = loader.loadClass("net.minecraft.world.World")
                        .getField("field_72995_K").getBoolean(world);
                LogUtils.getLogger().info("MFCL legacy use {}@{}: remote={}, duration={}, target={}",
                        snapshot.key(), snapshot.metadata(), remote, duration, prompt);
                return new Result(used, duration, prompt, messages, feedback);
            }
        });
    }

    /**
     * Every Throwable from the scanner lookup or its prompt, errors included, is turned into null
     * so a failing scanner cannot abort a use.
     */
    private String prompt(String key, Object item) {
        try {
            Optional<LegacyHeldScanners.Scanner> scanner = services.scanners().forItem(key);
            return scanner.isPresent() ? scanner.get().prompt(item) : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Resolves a display name for a scan target. A non-item entity answers through its own
     * func_70005_c_; an EntityItem contributes its carried stack via func_92059_d; with no entity
     * the item is looked up by id through static func_150899_d and wrapped in a one-count stack
     * with the given meta, and an unknown id returns null.
     */
    public static String scanTargetName(ClassLoader loader,Object entity,int id,int meta) throws Exception{
        Class<?> itemType=loader.loadClass("net.minecraft.item.Item");
        Class<?> stackType=loader.loadClass("net.minecraft.item.ItemStack");
        Object held=null;
        if(entity!=null){
            if(!loader.loadClass("net.minecraft.entity.item.EntityItem").isInstance(entity)) return (String)entity.getClass().getMethod("func_70005_c_").invoke(entity);
            held=entity.getClass().getMethod("func_92059_d").invoke(entity);
        }else{
            Object it=itemType.getMethod("func_150899_d",int.class).invoke(null,id);
            if(it!=null) held=stackType.getConstructor(itemType,int.class,int.class).newInstance(it,1,meta);
        }
        // Null when no stack was obtained or the stack's item is null.
        if(held==null||stackType.getMethod("func_77973_b").invoke(held)==null) return null;
        // If func_82833_r itself throws, the InvocationTargetException triggers a fallback to the
        // item's func_77653_i for the same stack; any other exception propagates.
        try{return (String)stackType.getMethod("func_82833_r").invoke(held);}
        catch(java.lang.reflect.InvocationTargetException thrown){return (String)itemType.getMethod("func_77653_i",stackType).invoke(stackType.getMethod("func_77973_b").invoke(held),held);}
    }

    /**
     * Same tick as usingTickResult, keeping only the scan and dropping the using flag and packets.
     */
    public Scan usingTick(Object world, LegacyTiles.Placer placer,
            LegacyClientData.Stack snapshot, int remaining) throws Exception {
        return usingTickResult(world, placer, snapshot, remaining).scan();
    }

    /** Runs one held-item tick and collects packets emitted by native custom-payload handlers. */
    public UseTick usingTickResult(Object world, LegacyTiles.Placer placer,
            LegacyClientData.Stack snapshot, int remaining) throws Exception {
        // Order per tick: materialize, resolve actor, hold the stack, call func_71008_a with the
        // stack and remaining count, then run onUsingTick while scan payloads are captured.
        return services.items().inLegacy(() -> {
            try (var ignored = services.playerState().enter(world)) {
                ClassLoader loader = services.loader();
                Class<?> stackType = loader.loadClass("net.minecraft.item.ItemStack");
                Class<?> itemType = loader.loadClass("net.minecraft.item.Item");
                Class<?> playerType = loader.loadClass("net.minecraft.entity.player.EntityPlayer");
                Object stack = services.items().materialize(snapshot);
                Object item = stackType.getMethod("func_77973_b").invoke(stack);
                Object player = actor(world, placer, snapshot);
                bindHeld(player, stack);
                playerType.getMethod("func_71008_a", stackType, int.class)
                        .invoke(player, stack, remaining);
                LegacyHeldScanners.Scanner scanner = services.scanners()
                        .forItem(snapshot.key()).orElse(null);
                Object request;
                List<LegacyPackets.Message> outgoing;
                // The capture is given scanner::completion as its test, or a test that rejects
                // every payload when the key has no held scanner.
                try (var packets = LegacyPackets.captureScan(placer.id(), scanner == null
                        ? payload -> false : scanner::completion)) {
                    itemType.getMethod("onUsingTick", stackType, playerType, int.class)
                            .invoke(item, stack, player, remaining);
                    request = packets.scanRequest();
                    outgoing = packets.messages();
                }
                // Diagnostic logging happens only when remaining is 6 or below, so long uses do
                // not log every tick.
                if (remaining <= 6) {
                    LogUtils.getLogger().info("MFCL legacy use tick {}@{}: remaining={}, target={}",
                            snapshot.key(), snapshot.metadata(), remaining,
                            prompt(snapshot.key(), item));
                }
                // The scan request is decoded by the same scanner that supplied the completion
                // test.
                return new UseTick(request == null ? null : scanner.read(request),
                        (Boolean) playerType.getMethod("func_71039_bw").invoke(player)
                        , outgoing);
            }
        });
    }

    /** Puts the stack into the player's selected hotbar slot. */
    private void bindHeld(Object player, Object stack) throws Exception {
        // The stack is left in the slot afterwards; nothing restores the previous content.
        Object inventory = services.loader().loadClass("net.minecraft.entity.player.EntityPlayer")
                .getField("field_71071_by").get(player);
        int selected = inventory.getClass().getField("field_70461_c").getInt(inventory);
        inventory.getClass().getMethod("func_70299_a", int.class,
                services.loader().loadClass("net.minecraft.item.ItemStack")).invoke(inventory, selected, stack);
    }

    /** Whether the item's class overrides the legacy {@code onUpdate} hook; cached per item key. */
    public boolean inventoryUpdates(LegacyClientData.Stack snapshot) throws Exception {
        return services.items().inLegacy(() -> {
            // A cached answer returns without materializing the snapshot.
            Boolean known = inventoryUpdates.get(snapshot.key());
            if (known != null) return known;
            ClassLoader loader = services.loader();
            Class<?> stackType = loader.loadClass("net.minecraft.item.ItemStack");
            Class<?> itemType = loader.loadClass("net.minecraft.item.Item");
            Object item = stackType.getMethod("func_77973_b").invoke(
                    services.items().materialize(snapshot));
            // getMethod resolves the public method up the class hierarchy, so its declaring class
            // is the base Item class only when no subclass declares func_77663_a; a subclass that
            // declares it yields true.
            boolean updates = item.getClass().getMethod("func_77663_a", stackType,
                    loader.loadClass("net.minecraft.world.World"),
                    loader.loadClass("net.minecraft.entity.Entity"), int.class, boolean.class)
                    .getDeclaringClass() != itemType;
            // Cached by key alone, since the answer depends only on the item's class.
            inventoryUpdates.put(snapshot.key(), updates);
            return updates;
        });
    }

    /** Ticks the legacy {@code onUpdate} of the stack in the given slot and collects sent packets. */
    public List<LegacyPackets.Message> inventoryTick(Object world, LegacyTiles.Placer placer,
            int slot, int ticks, boolean selected) throws Exception {
        // The actor is resolved with a null snapshot so refresh leaves the inventory untouched,
        // and the stack is read from the requested slot via func_70301_a; an empty slot skips the
        // hook and returns whatever was captured.
        return services.items().inLegacy(() -> {
            try (var ignored = services.playerState().enter(world);
                    var outgoing = LegacyPackets.capture(placer.id())) {
                ClassLoader loader = services.loader();
                Object player = actor(world, placer, null);
                Class<?> stackType = loader.loadClass("net.minecraft.item.ItemStack");
                Object inventory = loader.loadClass("net.minecraft.entity.player.EntityPlayer")
                        .getField("field_71071_by").get(player);
                Object stack = inventory.getClass().getMethod("func_70301_a", int.class)
                        .invoke(inventory, slot);
                if (stack != null) {
                    Class<?> entity = loader.loadClass("net.minecraft.entity.Entity");
                    // field_70173_aa is set to the caller's tick count before the hook, so item
                    // code reading it sees that value.
                    entity.getField("field_70173_aa").setInt(player, ticks);
                    Object item = stackType.getMethod("func_77973_b").invoke(stack);
                    // Resolved on the base Item class but invoked on the actual item, so
                    // reflection dispatches to the subclass implementation.
                    loader.loadClass("net.minecraft.item.Item").getMethod("func_77663_a", stackType,
                            loader.loadClass("net.minecraft.world.World"), entity, int.class, boolean.class)
                            .invoke(item, stack, world, player, slot, selected);
                }
                return outgoing.messages();
            }
        });
    }

    /** Small internal hook for logic that needs the exact legacy actor. */
    public Object legacyActor(Object world, LegacyTiles.Placer placer,
            LegacyClientData.Stack snapshot) throws Exception {
        // Unlike the other entry points it calls actor directly, without inLegacy or a playerState
        // scope.
        return actor(world, placer, snapshot);
    }

    /**
     * Null or empty data leaves the actor's persisted data unchanged, though the actor is still
     * created or refreshed.
     */
    public void loadPersisted(Object world, LegacyTiles.Placer placer, byte[] data) throws Exception {
        services.items().inLegacy(() -> {
            try (var ignored = services.playerState().enter(world)) {
                Object player = actor(world, placer, null);
                if (data != null && data.length != 0) services.playerData().write(player, data);
                return null;
            }
        });
    }

    /**
     * Returns whatever playerData().read yields for the resolved actor.
     */
    public byte[] savePersisted(Object world, LegacyTiles.Placer placer) throws Exception {
        return services.items().inLegacy(() -> {
            try (var ignored = services.playerState().enter(world)) {
                return services.playerData().read(actor(world, placer, null));
            }
        });
    }

    /**
     * The scanner is looked up before inLegacy, so an item without a held scanner fails with
     * IllegalArgumentException before any legacy work. Prior data is restored first so completion
     * runs against it, then the actor is synchronized and its data read back.
     */
    public AppliedScan applyScan(Object world, LegacyTiles.Placer placer,
            LegacyClientData.Stack held, Scan scan, String prefix, byte[] priorData) throws Exception {
        LegacyHeldScanners.Scanner scanner = services.scanners().forItem(held.key())
                .orElseThrow(() -> new IllegalArgumentException("Not a held scanner: " + held.key()));
        return services.items().inLegacy(() -> {
            try (var ignored = services.playerState().enter(world);
                    var packets = LegacyPackets.capture(placer.id())) {
                Object player = actor(world, placer, held);
                if (priorData != null && priorData.length != 0) {
                    services.playerData().write(player, priorData);
                }
                boolean accepted = scanner.complete(world, player,
                        services.items().materialize(held), scan, prefix);
                services.playerState().synchronize(player);
                return new AppliedScan(accepted, services.playerData().read(player), packets.messages());
            }
        });
    }

    /**
     * Synchronizes the actor's state and returns the packets that synchronization emitted.
     */
    public List<LegacyPackets.Message> sync(Object world, LegacyTiles.Placer placer) throws Exception {
        return services.items().inLegacy(() -> {
            try (var ignored = services.playerState().enter(world);
                    var packets = LegacyPackets.capture(placer.id())) {
                services.playerState().synchronize(actor(world, placer, null));
                return packets.messages();
            }
        });
    }

    /** Sends the legacy item-release callback for the held stack. */
    public void release(Object world, LegacyTiles.Placer placer,
            LegacyClientData.Stack snapshot, int remaining) throws Exception {
        // The held stack is bound before func_77615_a so the release sees it in the selected slot;
        // no packets are captured here.
        services.items().inLegacy(() -> {
            try (var ignored = services.playerState().enter(world)) {
                ClassLoader loader = services.loader();
                Class<?> stackType = loader.loadClass("net.minecraft.item.ItemStack");
                Class<?> itemType = loader.loadClass("net.minecraft.item.Item");
                Class<?> playerType = loader.loadClass("net.minecraft.entity.player.EntityPlayer");
                Class<?> worldType = loader.loadClass("net.minecraft.world.World");
                Object stack = services.items().materialize(snapshot);
                Object item = stackType.getMethod("func_77973_b").invoke(stack);
                Object player = actor(world, placer, snapshot);
                bindHeld(player, stack);
                itemType.getMethod("func_77615_a", stackType, worldType, playerType, int.class)
                        .invoke(item, stack, world, player, remaining);
                return null;
            }
        });
    }

    /**
     * Needs no world or actor: the duration comes from the item's func_77626_a for the
     * materialized stack.
     */
    public int useDuration(LegacyClientData.Stack snapshot) throws Exception {
        return services.items().inLegacy(() -> {
            ClassLoader loader = services.loader();
            Class<?> stackType = loader.loadClass("net.minecraft.item.ItemStack");
            Class<?> itemType = loader.loadClass("net.minecraft.item.Item");
            Object stack = services.items().materialize(snapshot);
            return (int) itemType.getMethod("func_77626_a", stackType)
                    .invoke(stackType.getMethod("func_77973_b").invoke(stack), stack);
        });
    }

    /**
     * Calls the target item's func_82789_a with the target stack and the materialized material
     * stack.
     */
    public boolean repairable(LegacyClientData.Stack target, LegacyClientData.Stack material)
            throws Exception {
        return services.items().inLegacy(() -> {
            Class<?> stackType = services.loader().loadClass("net.minecraft.item.ItemStack");
            Object stack = services.items().materialize(target);
            return (boolean) services.loader().loadClass("net.minecraft.item.Item")
                    .getMethod("func_82789_a", stackType, stackType)
                    .invoke(stackType.getMethod("func_77973_b").invoke(stack), stack,
                            services.items().materialize(material));
        });
    }

    /**
     * The method is resolved on ItemArmor, so an item that is not an ItemArmor instance makes
     * invoke throw IllegalArgumentException.
     */
    public int armorColor(LegacyClientData.Stack worn) throws Exception {
        return services.items().inLegacy(() -> {
            Class<?> stackType = services.loader().loadClass("net.minecraft.item.ItemStack");
            Object stack = services.items().materialize(worn);
            return (int) services.loader().loadClass("net.minecraft.item.ItemArmor")
                    .getMethod("func_82814_b", stackType).invoke(stackType.getMethod("func_77973_b")
                            .invoke(stack), stack);
        });
    }

    /**
     * Caller-supplied physical state copied onto the actor before an armour tick; only the motion
     * and fall distance are read back afterwards.
     */
    public record Body(double motionX, double motionY, double motionZ, float fallDistance, boolean onGround,
            boolean inWater, float forward, float strafe, int ticksExisted) {}
    /**
     * Values read from each PotionEffect via func_76456_a, func_76459_b, func_76458_c and
     * func_82720_e.
     */
    public record Effect(int id, int duration, int amplifier, boolean ambient) {}
    public record ArmorTick(LegacyClientData.Stack stack, Body body, List<Effect> effects) {}

    /** Runs a worn item's armour tick on the synthetic player and reports the resulting motion and effects. */
    public ArmorTick armorTick(Object world, LegacyTiles.Placer placer,
            LegacyClientData.Stack worn, Body body) throws Exception {
        // Runs without a playerState scope: Body fields are pushed onto the actor, the effect map
        // is emptied, onArmorTick runs, then effects and motion are read back.
        return services.items().inLegacy(() -> {
            ClassLoader loader = services.loader();
            Class<?> entity = loader.loadClass("net.minecraft.entity.Entity");
            Class<?> living = loader.loadClass("net.minecraft.entity.EntityLivingBase");
            Class<?> stackType = loader.loadClass("net.minecraft.item.ItemStack");
            Class<?> itemType = loader.loadClass("net.minecraft.item.Item");
            Object player = actor(world, placer, null);
            entity.getField("field_70159_w").setDouble(player, body.motionX());
            entity.getField("field_70181_x").setDouble(player, body.motionY());
            entity.getField("field_70179_y").setDouble(player, body.motionZ());
            entity.getField("field_70143_R").setFloat(player, body.fallDistance());
            entity.getField("field_70122_E").setBoolean(player, body.onGround());
            // field_70171_ac is looked up with getDeclaredField and setAccessible because getField
            // only finds public fields.
            java.lang.reflect.Field water=entity.getDeclaredField("field_70171_ac");water.setAccessible(true);water.setBoolean(player,body.inWater());
            living.getField("field_70701_bs").setFloat(player, body.forward());
            living.getField("field_70702_br").setFloat(player, body.strafe());
            entity.getField("field_70173_aa").setInt(player, body.ticksExisted());
            // The active-effect map is emptied before the tick so only effects added by
            // onArmorTick are reported, and emptied again afterwards so they do not linger on the
            // cached actor.
            java.lang.reflect.Field potions=living.getDeclaredField("field_70713_bf");potions.setAccessible(true);
            @SuppressWarnings("unchecked") Map<Object,Object> active=(Map<Object,Object>)potions.get(player);
            // A null map is replaced by a new HashMap so the item has somewhere to add effects.
            if(active==null){active=new HashMap<>();potions.set(player,active);}active.clear();
            Object stack = services.items().materialize(worn);
            itemType.getMethod("onArmorTick", loader.loadClass("net.minecraft.world.World"),
                    loader.loadClass("net.minecraft.entity.player.EntityPlayer"), stackType)
                    .invoke(stackType.getMethod("func_77973_b").invoke(stack), world, player, stack);
            ArrayList<Effect> effects=new ArrayList<>();Class<?> effect=loader.loadClass("net.minecraft.potion.PotionEffect");
            for(Object value:active.values())effects.add(new Effect((int)effect.getMethod("func_76456_a").invoke(value),(int)effect.getMethod("func_76459_b").invoke(value),(int)effect.getMethod("func_76458_c").invoke(value),(boolean)effect.getMethod("func_82720_e").invoke(value)));
            active.clear();
            // Only motion and fall distance are re-read; onGround, inWater, forward, strafe and
            // ticksExisted are echoed from the input.
            Body after=new Body(entity.getField("field_70159_w").getDouble(player),entity.getField("field_70181_x").getDouble(player),entity.getField("field_70179_y").getDouble(player),entity.getField("field_70143_R").getFloat(player),body.onGround(),body.inWater(),body.forward(),body.strafe(),body.ticksExisted());
            // A stack whose field_77994_a dropped to zero or below is reported as null, meaning
            // the worn item was used up.
            int count=stackType.getField("field_77994_a").getInt(stack);
            return new ArmorTick(count<=0?null:services.items().snapshot(stack),after,List.copyOf(effects));
        });
    }

    /**
     * The item's func_77661_b enum is returned as its lower-case name in the root locale, for
     * example a constant BOW becomes "bow"; a null action becomes "none".
     */
    public String useAction(LegacyClientData.Stack snapshot) throws Exception {
        return services.items().inLegacy(() -> {
            ClassLoader loader = services.loader();
            Class<?> stackType = loader.loadClass("net.minecraft.item.ItemStack");
            Object stack = services.items().materialize(snapshot);
            Object action = loader.loadClass("net.minecraft.item.Item").getMethod("func_77661_b", stackType)
                    .invoke(stackType.getMethod("func_77973_b").invoke(stack), stack);
            return action == null ? "none" : ((Enum<?>) action).name().toLowerCase(java.util.Locale.ROOT);
        });
    }

    /**
     * On a remote world (field_72995_K true) the existing client player is used when present:
     * containers are prepared, it is refreshed and also stored into field_71451_h. A missing
     * client player falls through to the cached synthetic actor.
     */
    private Object actor(Object world, LegacyTiles.Placer placer, LegacyClientData.Stack snapshot)
            throws Exception {
        ClassLoader loader = services.loader();
        if (loader.loadClass("net.minecraft.world.World").getField("field_72995_K").getBoolean(world)) {
            services.containers().preparePlayer();
            Class<?> mc = loader.loadClass("net.minecraft.client.Minecraft");
            Object instance = mc.getMethod("func_71410_x").invoke(null);
            Object client = mc.getField("field_71439_g").get(instance);
            if (client != null) {
                refresh(client, world, placer, snapshot);
                mc.getField("field_71451_h").set(instance, client);
                return client;
            }
        }
        // For example a world with identity hash 12345 and a placer id U gives the key "12345|U".
        String key = System.identityHashCode(world) + "|" + placer.id();
        Object actor = actors.get(key);
        if (actor == null) {
            // A new actor is built by tiles().actor and initialized by playerState; refresh runs
            // only for actors already in the cache.
            actor = services.tiles().actor(world, placer, snapshot);
            services.playerState().initialize(actor);
            actors.put(key, actor);
        } else {
            refresh(actor, world, placer, snapshot);
        }
        return actor;
    }

    private void refresh(Object actor, Object world, LegacyTiles.Placer placer,
            LegacyClientData.Stack snapshot) throws Exception {
        Class<?> playerType = services.loader().loadClass("net.minecraft.entity.player.EntityPlayer");
        java.lang.reflect.Field profile = playerType.getDeclaredField("field_146106_i");
        profile.setAccessible(true);
        profile.set(actor, services.loader().loadClass("com.mojang.authlib.GameProfile")
                .getConstructor(UUID.class, String.class).newInstance(placer.id(), placer.name()));
        Class<?> entity = services.loader().loadClass("net.minecraft.entity.Entity");
        java.lang.reflect.Field uuid = entity.getDeclaredField("field_96093_i");
        uuid.setAccessible(true);
        uuid.set(actor, placer.id());
        boolean client = services.loader().loadClass("net.minecraft.world.World")
                .getField("field_72995_K").getBoolean(world);
        // Client actors get eyeHeight 0.12, field_70129_M 1.62 and y raised by 1.62; server actors
        // get eyeHeight 1.62, 0 and no offset. A placer at y 64 gives 65.62 on the client and 64
        // on the server.
        playerType.getField("eyeHeight").setFloat(actor, client ? 0.12F : 1.62F);
        entity.getField("field_70129_M").setFloat(actor, client ? 1.62F : 0F);
        entity.getField("field_70170_p").set(actor, world);
        // The dimension value is copied from the world's provider field field_76574_g.
        entity.getField("field_71093_bK").setInt(actor, services.loader().loadClass("net.minecraft.world.WorldProvider")
                .getField("field_76574_g").getInt(services.loader().loadClass("net.minecraft.world.World")
                        .getField("field_73011_w").get(world)));
        double actorY = placer.y() + (client ? 1.62D : 0D);
        entity.getField("field_70165_t").setDouble(actor, placer.x());
        entity.getField("field_70163_u").setDouble(actor, actorY);
        entity.getField("field_70161_v").setDouble(actor, placer.z());
        // The paired x, y and z fields are given the same values as the current position.
        for (String field : new String[] { "field_70169_q", "field_70142_S" }) {
            entity.getField(field).setDouble(actor, placer.x());
        }
        for (String field : new String[] { "field_70167_r", "field_70137_T" }) {
            entity.getField(field).setDouble(actor, actorY);
        }
        for (String field : new String[] { "field_70166_s", "field_70136_U" }) {
            entity.getField(field).setDouble(actor, placer.z());
        }
        entity.getField("field_70177_z").setFloat(actor, placer.yaw());
        entity.getField("field_70125_A").setFloat(actor, placer.pitch());
        entity.getField("field_70126_B").setFloat(actor, placer.yaw());
        entity.getField("field_70127_C").setFloat(actor, placer.pitch());
        Object capabilities = playerType.getField("field_71075_bZ").get(actor);
        capabilities.getClass().getField("field_75098_d").setBoolean(capabilities, placer.creative());
        Object watcher = entity.getMethod("func_70096_w").invoke(actor);
        // Bit value 2 of the watcher byte at index 0 follows the placer's sneaking flag while
        // other bits are kept: flags 5 while sneaking become 7, flags 6 while not sneaking become
        // 4.
        byte flags = (byte) watcher.getClass().getMethod("func_75683_a", int.class).invoke(watcher, 0);
        watcher.getClass().getMethod("func_75692_b", int.class, Object.class).invoke(watcher, 0,
                (byte) (placer.sneaking() ? flags | 2 : flags & ~2));
        LegacyPlayerArmor.apply(services, actor, placer.id(), client);
        Class<?> sp = services.loader().loadClass("net.minecraft.client.entity.EntityPlayerSP");
        // Only client-side player objects have these fields; the movement object may be null and
        // is then skipped.
        if (sp.isInstance(actor)) {
            Object movement = sp.getField("field_71158_b").get(actor);
            if (movement != null) {
                movement.getClass().getField("field_78899_d").setBoolean(movement, placer.sneaking());
            }
            for (String name : new String[] { "field_71155_g", "field_71164_i" }) {
                sp.getField(name).setFloat(actor, placer.pitch());
            }
            for (String name : new String[] { "field_71154_f", "field_71163_h" }) {
                sp.getField(name).setFloat(actor, placer.yaw());
            }
        }
        // Box 0.6 wide and 1.8 tall from the unshifted placer y; a placer at (10, 64, -5) gives
        // (9.7, 64, -5.3) to (10.3, 65.8, -4.7).
        Object box = services.loader().loadClass("net.minecraft.util.AxisAlignedBB")
                .getMethod("func_72330_a", double.class, double.class, double.class,
                        double.class, double.class, double.class)
                .invoke(null, placer.x() - 0.3, placer.y(), placer.z() - 0.3,
                        placer.x() + 0.3, placer.y() + 1.8, placer.z() + 0.3);
        java.lang.reflect.Field bbox = entity.getDeclaredField("field_70121_D");
        bbox.setAccessible(true);
        bbox.set(actor, box);
        entity.getField("field_70130_N").setFloat(actor, 0.6F);
        entity.getField("field_70131_O").setFloat(actor, 1.8F);
        Object inventory = services.loader().loadClass("net.minecraft.entity.player.EntityPlayer")
                .getField("field_71071_by").get(actor);
        // The selected slot is overwritten only when a snapshot is given, so null-snapshot callers
        // keep the current inventory.
        if (inventory != null && snapshot != null) {
            int selected = inventory.getClass().getField("field_70461_c").getInt(inventory);
            inventory.getClass().getMethod("func_70299_a", int.class,
                    services.loader().loadClass("net.minecraft.item.ItemStack"))
                    .invoke(inventory, selected, services.items().materialize(snapshot));
        }
    }

}
