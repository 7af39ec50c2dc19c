package github.com.gengyoubo.mfcl.content;

import github.com.gengyoubo.mfcl.api.LegacyHostRepresentations;
import github.com.gengyoubo.mfcl.api.LegacyStack;
import github.com.gengyoubo.mfcl.bridge.HostWorldAccess;
import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.bridge.LegacyHostRegistry;
import github.com.gengyoubo.mfcl.bridge.UnmappedLegacyBlockException;

import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/** Lazy reversible host-only old-content representations. */
public final class HostRepresentations implements LegacyHostRepresentations {

    private final ModernContentBridge content;
    /**
     * Host item to old stack. It is filled for generated items and for the item forms of blocks
     * that have no old mapping.
     */
    private final Map<Item, LegacyStack> items = new IdentityHashMap<>();
    /**
     * Host block to its cached stack. It is written only in the unmapped branch of block(String),
     * so blocks with a real old mapping are resolved again on each call.
     */
    private final Map<Block, LegacyStack> blocks = new IdentityHashMap<>();
    /** Placeholder old blocks registered for host blocks without an old counterpart. */
    private final Map<Block, LegacyStack> opaque = new IdentityHashMap<>();
    /**
     * Host entity id to old entity name, which is either an existing old name or a generated key.
     */
    private final Map<String, String> entities = new HashMap<>();
    /**
     * Host entity id to old class; entityClass reads class names from here.
     */
    private final Map<String, Class<?>> entityClasses = new HashMap<>();
    /**
     * Generated old key to host item, used by stack(LegacyClientData.Stack).
     */
    private final Map<String, Item> reverseItems = new HashMap<>();
    /**
     * Generated old block key to host block, filled by register for every placeholder block.
     */
    private final Map<String, Block> reverseBlocks = new HashMap<>();

    HostRepresentations(ModernContentBridge content) {
        this.content = content;
    }

    private static ResourceLocation id(String value) {
        return ResourceLocation.parse(value);
    }

    /**
     * key("block", "minecraft:stone") gives mfcl_host:block/minecraft/stone, since every colon
     * becomes a slash.
     */
    private static String key(String kind, String value) {
        return "mfcl_host:" + kind + "/" + value.replace(':', '/');
    }

    /**
     * Runs work through the old item service's inLegacy. Runtime exceptions pass through
     * unchanged, and checked ones are wrapped in IllegalStateException.
     */
    private <T> T legacy(Callable<T> work) {
        try {
            return content.services().items().inLegacy(work);
        } catch (RuntimeException failure) {
            throw failure;
        } catch (Exception failure) {
            throw new IllegalStateException("Cannot register host representation", failure);
        }
    }

    @Override
    public synchronized LegacyStack item(String value) {
        ResourceLocation name = id(value);
        if (!BuiltInRegistries.f_257033_.m_7804_(name))
            throw new IllegalArgumentException("Unknown host item: " + value);
        Item item = BuiltInRegistries.f_257033_.m_7745_(name);
        // Block items go to block(String) with the id of the wrapped block, so a block and its
        // item share one old stack.
        if (item instanceof BlockItem block)
            return block(BuiltInRegistries.f_256975_.m_7981_(block.m_40614_()).toString());
        if (items.containsKey(item))
            return items.get(item);
        // If the bridge converts the item, its old key and metadata are returned with count 1 and
        // nothing is cached. An UnsupportedOperationException selects the generated path instead.
        try {
            LegacyClientData.Stack original = content.gameplayStack(new ItemStack(item));
            return new LegacyStack(original.key(), original.metadata(), 1, "");
        } catch (UnsupportedOperationException ignored) {
            return legacy(() -> {
                ClassLoader loader = content.services().loader();
                // Constructs a plain old Item, names it with the generated key through
                // func_77655_b, then registers and labels it. The label supplier reads the host
                // item's display name on demand.
                Class<?> type = loader.loadClass("net.minecraft.item.Item");
                Object old = type.getConstructor().newInstance();
                String key = key("item", value);
                type.getMethod("func_77655_b", String.class).invoke(old, key);
                LegacyHostRegistry.registerItem(loader, key, old);
                LegacyHostRegistry.label(loader, "item." + key + ".name",
                        () -> new ItemStack(item).m_41786_().getString());
                LegacyStack stack = new LegacyStack(key, 0, 1, "");
                // Both directions are cached, so later item calls and
                // stack(LegacyClientData.Stack) resolve the generated key.
                items.put(item, stack);
                reverseItems.put(key, item);
                return stack;
            });
        } catch (Exception failure) {
            // Only failures from the bridge conversion reach here; exceptions raised inside the
            // UnsupportedOperationException handler propagate as they are.
            throw new IllegalStateException(failure);
        }
    }

    @Override
    public synchronized LegacyStack block(String value) {
        ResourceLocation name = id(value);
        if (!BuiltInRegistries.f_256975_.m_7804_(name))
            throw new IllegalArgumentException("Unknown host block: " + value);
        Block block = BuiltInRegistries.f_256975_.m_7745_(name);
        if (blocks.containsKey(block))
            return blocks.get(block);
        try {
            // legacyBlock throws UnmappedLegacyBlockException for a block with no old mapping,
            // which selects the placeholder branch below.
            HostWorldAccess.Block original = content.legacyBlock(block.m_49966_());
            return legacy(() -> {
                ClassLoader loader = content.services().loader();
                // Inside the old loader, the mapped key is resolved through the static field
                // field_149771_c and func_82594_a, and the result is passed to func_150898_a. A
                // null from that call makes this method return null, and neither outcome is
                // cached.
                Object registry = loader.loadClass("net.minecraft.block.Block")
                        .getField("field_149771_c").get(null);
                Object old = registry.getClass().getMethod("func_82594_a", String.class)
                        .invoke(registry, original.legacyKey());
                Object item = loader.loadClass("net.minecraft.item.Item")
                        .getMethod("func_150898_a", loader.loadClass("net.minecraft.block.Block"))
                        .invoke(null, old);
                if (item == null)
                    return null;
                return new LegacyStack(original.legacyKey(), original.metadata(), 1, "");
            });
        } catch (UnmappedLegacyBlockException ignored) {
            // A placeholder that opaque already made is moved out of that map instead of being
            // registered twice; otherwise a new one is registered with the default material field.
            LegacyStack stack = opaque.containsKey(block) ? opaque.remove(block)
                    : register(block,
                    "field_151576_e");
            blocks.put(block, stack);
            // When the block's item is not Items.f_41852_, that item shares the stack, and the
            // generated key maps back to it.
            if (block.m_5456_() != Items.f_41852_) {
                items.put(block.m_5456_(), stack);
                reverseItems.put(stack.key(), block.m_5456_());
            }
            return stack;
        }
    }

    /**
     * Returns the placeholder for a block without an old mapping, creating it on first use, always
     * with metadata 0. Liquids pick one of two material fields by fluid tag f_13132_, states in
     * block tag f_13076_ pick a third, and everything else uses the same default as block(String).
     */
    public synchronized HostWorldAccess.Block opaque(BlockState state) {
        Block block = state.m_60734_();
        LegacyStack old = opaque.get(block);
        if (old == null) {
            String material = block instanceof LiquidBlock
                    ? (state.m_60819_().m_205070_(FluidTags.f_13132_) ? "field_151587_i" : "field_151586_h")
                    : state.m_204336_(BlockTags.f_13076_) ? "field_151581_o"
                    : "field_151576_e";
            old = register(block, material);
            opaque.put(block, old);
        }
        return new HostWorldAccess.Block(old.key(), 0);
    }

    /**
     * Lookup only: returns null instead of registering when no placeholder exists yet.
     */
    public synchronized HostWorldAccess.Block knownOpaque(BlockState state) {
        LegacyStack old = opaque.get(state.m_60734_());
        return old == null ? null : new HostWorldAccess.Block(old.key(), 0);
    }

    /**
     * Builds an old block through its declared single-argument constructor, made accessible, with
     * the named static Material field as argument. It is named with the generated key, wrapped in
     * an old ItemBlock, registered together with that ItemBlock and labelled lazily from the host
     * block's name. Only the reverse map is filled here, and callers cache the forward direction.
     */
    private LegacyStack register(Block block, String materialField) {
        String value = BuiltInRegistries.f_256975_.m_7981_(block).toString();
        return legacy(() -> {
            ClassLoader loader = content.services().loader();
            Class<?> type = loader.loadClass("net.minecraft.block.Block");
            Class<?> material = loader.loadClass("net.minecraft.block.material.Material");
            Constructor<?> constructor = type.getDeclaredConstructor(material);
            constructor.setAccessible(true);
            Object old = constructor.newInstance(material.getField(materialField).get(null));
            String key = key("block", value);
            type.getMethod("func_149663_c", String.class).invoke(old, key);
            Object item = loader.loadClass("net.minecraft.item.ItemBlock").getConstructor(type).newInstance(old);
            LegacyHostRegistry.registerBlock(loader, key, old, item);
            LegacyHostRegistry.label(loader, "tile." + key + ".name", () -> block.m_49954_().getString());
            reverseBlocks.put(key, block);
            return new LegacyStack(key, 0, 1, "");
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized String entity(String value) {
        ResourceLocation name = id(value);
        if (!BuiltInRegistries.f_256780_.m_7804_(name))
            throw new IllegalArgumentException("Unknown host entity: " + value);
        // Cached per requested string, so a second call returns the same old name without touching
        // the old loader.
        if (entities.containsKey(value))
            return entities.get(value);
        return legacy(() -> {
            ClassLoader loader = content.services().loader();
            Class<?> list = loader.loadClass("net.minecraft.entity.EntityList");
            Map<String, Class<?>> names = (Map<String, Class<?>>) list.getField("field_75625_b").get(null);
            // Old entity name for the id's path: the table covers names that differ, and any other
            // path just loses its underscores, so cave_spider becomes cavespider. The result is
            // compared ignoring case against the old EntityList names.
            String requested = Map.ofEntries(
                    Map.entry("experience_orb", "XPOrb"),
                    Map.entry("zombified_piglin", "PigZombie"),
                    Map.entry("mooshroom", "MushroomCow"),
                    Map.entry("snow_golem", "SnowMan"),
                    Map.entry("iron_golem", "VillagerGolem"),
                    Map.entry("item", "Item"),
                    Map.entry("tnt", "PrimedTnt"),
                    Map.entry("falling_block", "FallingSand"),
                    Map.entry("horse", "EntityHorse"),
                    Map.entry("magma_cube", "LavaSlime"),
                    Map.entry("wither", "WitherBoss"),
                    Map.entry("ocelot", "Ozelot"),
                    Map.entry("end_crystal", "EnderCrystal"),
                    Map.entry("ender_pearl", "ThrownEnderpearl"),
                    Map.entry("eye_of_ender", "EyeOfEnderSignal"),
                    Map.entry("potion", "ThrownPotion"),
                    Map.entry("experience_bottle", "ThrownExpBottle"),
                    Map.entry("firework_rocket", "FireworksRocketEntity"),
                    Map.entry("minecart", "MinecartRideable"),
                    Map.entry("chest_minecart", "MinecartChest"),
                    Map.entry("furnace_minecart", "MinecartFurnace"),
                    Map.entry("tnt_minecart", "MinecartTNT"),
                    Map.entry("hopper_minecart", "MinecartHopper"),
                    Map.entry("spawner_minecart", "MinecartSpawner"),
                    Map.entry("command_block_minecart", "MinecartCommandBlock"))
                    .getOrDefault(name.m_135815_(), name.m_135815_().replace("_", ""));
            // Only minecraft ids may reuse an existing old entity. The first old name that matches
            // ignoring case is cached together with its class.
            if (name.m_135827_().equals("minecraft")) {
                for (Map.Entry<String, Class<?>> entry : names.entrySet())
                    if (entry.getKey().equalsIgnoreCase(requested)) {
                        entities.put(value, entry.getKey());
                        entityClasses.put(value, entry.getValue());
                        return entry.getKey();
                    }
            }
            // Otherwise a class is generated, named Entity_ plus the hex of the id's UTF-8 bytes,
            // so distinct ids always give distinct class names.
            String key = key("entity", value);
            String binary = "github/com/gengyoubo/mfcl/legacy1710/host/Entity_"
                    + HexFormat.of().formatHex(value.getBytes(StandardCharsets.UTF_8));
            ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            // The class extends the old EntityLiving, and its constructor only forwards the World
            // argument to the super constructor.
            writer.visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC, binary, null,
                    "net/minecraft/entity/EntityLiving", null);
            MethodVisitor constructor = writer.visitMethod(Opcodes.ACC_PUBLIC, "<init>",
                    "(Lnet/minecraft/world/World;)V", null, null);
            constructor.visitCode();
            constructor.visitVarInsn(Opcodes.ALOAD, 0);
            constructor.visitVarInsn(Opcodes.ALOAD, 1);
            constructor.visitMethodInsn(Opcodes.INVOKESPECIAL, "net/minecraft/entity/EntityLiving", "<init>",
                    "(Lnet/minecraft/world/World;)V", false);
            constructor.visitInsn(Opcodes.RETURN);
            constructor.visitMaxs(0, 0);
            constructor.visitEnd();
            // func_70037_a and func_70014_b are overridden as empty methods taking an
            // NBTTagCompound, so calling either on this entity does nothing.
            for (String method : List.of("func_70037_a", "func_70014_b")) {
                MethodVisitor mv = writer.visitMethod(Opcodes.ACC_PUBLIC, method,
                        "(Lnet/minecraft/nbt/NBTTagCompound;)V", null, null);
                mv.visitCode();
                mv.visitInsn(Opcodes.RETURN);
                // COMPUTE_MAXS makes the writer compute stack and local sizes itself, so these
                // arguments don't matter.
                mv.visitMaxs(0, 2);
                mv.visitEnd();
            }
            writer.visitEnd();
            byte[] bytes = writer.toByteArray();
            // The class is defined through the loader's own defineLegacyClass method, found by
            // reflection and given the dotted class name.
            Class<?> type = (Class<?>) loader.getClass().getMethod("defineLegacyClass",
                    String.class, byte[].class, int.class, int.class)
                    .invoke(loader, binary.replace('/', '.'), bytes, 0, bytes.length);
            // Registered in both EntityList maps, name to class and class to name, then labelled
            // from the host entity's name.
            names.put(key, type);
            ((Map<Class<?>, Object>) list.getField("field_75626_c").get(null)).put(type, key);
            LegacyHostRegistry.label(loader, "entity." + key + ".name",
                    () -> BuiltInRegistries.f_256780_.m_7745_(name).m_20676_().getString());
            entities.put(value, key);
            entityClasses.put(value, type);
            return key;
        });
    }

    /**
     * Returns the dotted binary name, or null before entity(String) has resolved that id.
     */
    public synchronized String entityClass(String id) {
        Class<?> type = entityClasses.get(id);
        return type == null ? null : type.getName();
    }

    /**
     * Only items cached here convert, and null means no representation. Metadata comes from the
     * cache, while the count and the host display name come from the given stack.
     */
    public synchronized LegacyClientData.Stack stack(ItemStack stack) {
        LegacyStack old = items.get(stack.m_41720_());
        return old == null ? null : new LegacyClientData.Stack(
                old.key(), old.metadata(), stack.m_41613_(), stack.m_41786_().getString(), "");
    }

    public synchronized ItemStack stack(LegacyClientData.Stack stack) {
        Item item = reverseItems.get(stack.key());
        // Unknown keys give ItemStack.f_41583_, and known ones keep the old count.
        return item == null ? ItemStack.f_41583_ : new ItemStack(item, stack.count());
    }

    public synchronized HostWorldAccess.Block block(BlockState state) {
        // Reads only the blocks cache, so both mapped and never-requested blocks give null;
        // metadata is always 0.
        LegacyStack old = blocks.get(state.m_60734_());
        return old == null ? null : new HostWorldAccess.Block(old.key(), 0);
    }

    public synchronized BlockState block(HostWorldAccess.Block old) {
        // Only generated placeholder keys convert back, to the block's m_49966_ state; any other
        // key gives null.
        Block block = reverseBlocks.get(old.legacyKey());
        return block == null ? null : block.m_49966_();
    }
}
