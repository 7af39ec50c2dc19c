/*
 * Reads the mod (non-"minecraft:") block and item declarations out of a 1.7.10 game runtime
 * reached through a class loader, using reflection, and captures the vertex geometry their
 * renderers draw. The constructor first runs read() through data.inLegacy, which yields key-sorted
 * immutable item and block lists plus the creative tabs. It then runs two capture passes in order:
 * replaying block inventory rendering for each item variant, then running registered Forge item
 * renderers. Both passes write into the shared geometry map, customItems set and diagnostics list.
 * The later pass replaces a static capture that has the same key. drops() later reuses the block
 * objects kept by read().
 */
package github.com.gengyoubo.mfcl.bridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

/** Declarations and block geometry captured from the loaded 1.7.10 graph. */
public final class LegacyContent {
    /**
     * Source of the class loader, stack catalog, icon layout and the inLegacy wrapper that every
     * reflective call here goes through.
     */
    private final LegacyClientData data;

    /**
     * Icon name and tint color for one render pass of an item variant.
     */
    public record Layer(String icon, int color) {}
    /**
     * One entry per metadata value; nameKey is the translation name with ".name" appended, and
     * layers is copied into an immutable list.
     */
    public record Variant(int metadata, String nameKey, String icon, int color, List<Layer> layers) {
        public Variant { layers = List.copyOf(layers); } }
    public record Armor(int slot, int protection, int enchantability, String texture, String overlay,
                        boolean dyeable, boolean ticks) {}
    /**
     * Tick of held use at which the per-pass icon names change, together with the icons shown from
     * that tick on.
     */
    public record Pull(int ticks, List<String> icons) { public Pull { icons = List.copyOf(icons); } }
    /**
     * blockKey is set only for ItemBlock instances, stackLimit is clamped to 1..64, armor is null
     * for non-armor items, and pulls is empty for block items and non-bow items.
     */
    public record Item(String key, String blockKey, int stackLimit, int maxDamage,
                       boolean creative, List<Variant> variants, Armor armor, List<Pull> pulls) {
        public Item { variants = List.copyOf(variants); pulls = List.copyOf(pulls); }
    }
    /**
     * faces holds 16 metadata rows of 6 side icon names each, with empty strings where no lookup
     * was made; tileMetas lists the metadata values that report a tile entity.
     */
    public record Block(String key, float hardness, float resistance, int light, boolean opaque,
                        boolean tileEntity, int renderType, boolean inventory3D,
                        List<List<String>> faces, List<Integer> tileMetas) {
        /**
         * Copies the inner face lists as well as the outer one, so no row stays mutable.
         */
        public Block { faces = faces.stream().map(List::copyOf).toList(); tileMetas = List.copyOf(tileMetas); }
        /**
         * True only for render type 0 with no tile entity at any metadata.
         */
        public boolean simple() { return renderType == 0 && !tileEntity; }
        public boolean hasTile(int metadata) { return tileMetas.contains(metadata); }
        public boolean blockModel() { return inventory3D; }
    }

    private final List<Item> items;
    private final List<Block> blocks;
    private final List<LegacyCreativeTabs.Tab> tabs;
    /**
     * Block objects from the runtime, by registry key; filled by read() and consulted by read()'s
     * item loop and by drops().
     */
    private final Map<String, Object> oldBlocks = new HashMap<>();
    /**
     * Insertion-ordered map from "item@meta" (with "#tag" for renderer captures) to icon-resolved
     * primitives.
     */
    private final Map<String, List<LegacyVertexStream.Primitive>> geometry = new LinkedHashMap<>();
    /**
     * Same capture keys prefixed with the render type name and "|", e.g. "EQUIPPED|mod:x@0".
     */
    private final Map<String, List<LegacyVertexStream.Primitive>> contextGeometry = new LinkedHashMap<>();
    /**
     * Keys of items that produced at least one non-empty, resolved capture.
     */
    private final java.util.Set<String> customItems = new java.util.LinkedHashSet<>();
    private final java.util.List<String> captureDiagnostics = new java.util.ArrayList<>();

    /**
     * The field assignments must come before both capture passes, which iterate items, blocks and
     * tabs. Static capture runs first, so an INVENTORY renderer capture with the same key
     * overwrites it.
     */
    public LegacyContent(LegacyClientData data) throws Exception {
        this.data = data;
        var declarations = data.inLegacy(() -> read());
        items = declarations.items;
        blocks = declarations.blocks;
        tabs = declarations.tabs;
        captureStaticGeometry();
        captureItemRenderers();
    }

    /**
     * Captures the geometry drawn by item renderers that mods register through
     * {@code MinecraftForgeClient.registerItemRenderer}. Those visuals cannot be
     * inferred from item metadata, so the registered renderer runs under capture
     * and its icons are resolved against the icon layout.
     */
    private void captureItemRenderers() {
        // A failure anywhere in this pass, including missing Forge classes, ends the whole pass
        // with one diagnostic; entries stored before the failure remain.
        try {
            var loader = data.loader();
            var forgeClient = loader.loadClass("net.minecraftforge.client.MinecraftForgeClient");
            // The result is unused; loading only makes the pass abort here if the interface is
            // absent.
            loader.loadClass("net.minecraftforge.client.IItemRenderer");
            var renderType = loader.loadClass("net.minecraftforge.client.IItemRenderer$ItemRenderType");
            var stackType = loader.loadClass("net.minecraft.item.ItemStack");
            var getRenderer = forgeClient.getMethod("getItemRenderer", stackType, renderType);
            var pipeline = new LegacyItemRendering(loader);
            var renderTypes = new java.util.ArrayList<Object>();
            // Each render type constant is looked up by name, so a missing constant aborts the
            // pass before any capture.
            for (String name : java.util.List.of("INVENTORY", "EQUIPPED", "EQUIPPED_FIRST_PERSON", "ENTITY"))
                renderTypes.add(renderType.getField(name).get(null));
            Object inventory = renderType.getField("INVENTORY").get(null);
            // Work list is the catalog plus tab contents and tab icons not already listed,
            // deduplicated by key, metadata and tag through a linear scan.
            var entries = new java.util.ArrayList<>(data.catalog());
            for (var tab : tabs) {
                for (var stack : tab.contents())
                    if (!contains(entries, stack)) entries.add(stack);
                if (tab.icon() != null && !contains(entries, tab.icon())) entries.add(tab.icon());
            }
            for (var stack : entries) {
                // Vanilla items are skipped; only mod renderers are captured.
                if (stack.key().startsWith("minecraft:")) continue;
                // Builds the runtime stack object from the catalog snapshot, because the renderer
                // lookup and render need the real object.
                Object live = data.materialize(stack);
                // A stack without an INVENTORY renderer is skipped for every render type, even
                // ones that might have a renderer.
                Object inventoryRenderer = getRenderer.invoke(null, live, inventory);
                if (inventoryRenderer == null) {
                    // Only keys containing "Wand" get this diagnostic; other stacks without a
                    // renderer are skipped silently.
                    if (stack.key().contains("Wand")) captureDiagnostics.add(
                            "no item renderer for " + stack.key() + "@" + stack.metadata());
                    continue;
                }
                for (Object type : renderTypes) {
                    String typeName = ((Enum<?>) type).name();
                    Object renderer = getRenderer.invoke(null, live, type);
                    if (renderer == null) continue;
                    // A fresh capture frame per render type keeps primitives from different passes
                    // apart; it is closed in the finally below whatever the render did.
                    var frame = LegacyWorldGraphics.begin();
                    boolean ok = false;
                    try {
                        data.inLegacy(() -> { pipeline.render(type, renderer, live); return null; });
                        ok = true;
                    } catch (Throwable t) {
                        // Walks to the innermost cause, stopping at a self-referencing cause; an
                        // InvocationTargetException wrapping a RuntimeException that wraps a
                        // NullPointerException reports the NullPointerException.
                        Throwable cause = t;
                        while (cause.getCause() != null && cause != cause.getCause()) cause = cause.getCause();
                        captureDiagnostics.add(typeName + " item renderer failed "
                                + stack.key() + "@" + stack.metadata() + ": " + cause);
                    }
                    java.util.List<LegacyVertexStream.Primitive> primitives;
                    // Primitives are read before close; if close throws IllegalStateException, the
                    // capture is discarded through ok = false.
                    try { primitives = frame.primitives(); }
                    finally {
                        try { frame.close(); }
                        catch (IllegalStateException e) {
                            ok = false;
                            captureDiagnostics.add("item capture failed to close "
                                    + stack.key() + "@" + stack.metadata() + ": " + e);
                        }
                    }
                    if (!ok) continue;
                    // Icon resolution can drop primitives, so the emptiness check below runs on
                    // the resolved list.
                    primitives = resolveIcons(primitives);
                    if (typeName.equals("INVENTORY") && stack.key().contains("Wand"))
                        captureDiagnostics.add("wand renderer " + stack.key() + "@" + stack.metadata()
                                + " -> " + primitives.size() + " primitives");
                    if (primitives.isEmpty()) continue;
                    // For key "mod:a", metadata 3 and an empty tag this gives "mod:a@3", which
                    // matches the key static capture uses.
                    String key = geometryKey(stack.key(), stack.metadata(), stack.tag());
                    // Every hand/entity pass is available for native parity checks.
                    contextGeometry.put(typeName + "|" + key, primitives);
                    // The inventory pass remains the icon/geometry authority. Other item
                    // contexts must not downgrade an ordinary block item into a custom model.
                    if (typeName.equals("INVENTORY")) {
                        // Overwrites any static block capture stored under the same key.
                        geometry.put(key, primitives);
                        captureDiagnostics.add("captured item renderer " + stack.key() + "@"
                                + stack.metadata() + ": " + primitives.size() + " primitives, "
                                + primitives.stream().mapToInt(p -> p.vertices().size()).sum() + " vertices");
                        // Some renderers draw nothing for a metadata they do not own, so
                        // custom geometry is declared only after a non-empty capture.
                        customItems.add(stack.key());
                    }
                    else captureDiagnostics.add("captured " + typeName + " " + stack.key() + "@"
                            + stack.metadata() + ": " + primitives.size() + " primitives, bounds "
                            + bounds(primitives));
                }
            }
        } catch (Throwable t) {
            // Without the Forge item renderer API the static geometry still stands.
            captureDiagnostics.add("item renderer bridge unavailable: " + t);
        }
    }
    /**
     * Stacks match only when key, metadata and tag are all equal.
     */
    private static boolean contains(List<LegacyClientData.Stack> stacks, LegacyClientData.Stack stack) {
        return stacks.stream().anyMatch(s -> s.key().equals(stack.key())
                && s.metadata() == stack.metadata() && s.tag().equals(stack.tag()));
    }

    /**
     * Loads LegacyBlockRenderer through the data loader; if it or its constructor or
     * renderInventory(String, int, int) is unavailable, the pass returns with no diagnostic. For
     * each block with a positive render type, each item whose blockKey names that block and each
     * of its variants is rendered under capture. Only a resolved, non-empty result is stored.
     */
    private void captureStaticGeometry() {
        Object renderer; java.lang.reflect.Method render;
        try {
            Class<?> c = data.loader().loadClass(
                    "github.com.gengyoubo.mfcl.legacy1710.LegacyBlockRenderer");
            renderer = c.getConstructor().newInstance();
            render = c.getMethod("renderInventory", String.class, int.class, int.class);
        } catch (Exception legacyBridgeDisabled) { return; }
        for (var block : blocks) {
            // Render types zero and below are never replayed, so such blocks get no static
            // geometry.
            if (block.renderType() == 0 || block.renderType() < 0) continue;
            // Several items may point at one block, so the item list is scanned for each block.
            for (var item : items) {
                if (!block.key().equals(item.blockKey())) continue;
                boolean rendered = false;
                for (var variant : item.variants()) {
                    var frame = LegacyWorldGraphics.begin();
                    boolean drawn = false;
                    // Only a Boolean.TRUE result counts as drawn; null or any other value leaves
                    // drawn false.
                    try { drawn = Boolean.TRUE.equals(data.inLegacy(() ->
                            render.invoke(renderer, block.key(), variant.metadata(), 0))); }
                    catch (Throwable t) {
                        Throwable cause = t;
                        while (cause.getCause() != null && cause != cause.getCause()) cause = cause.getCause();
                        captureDiagnostics.add("capture failed " + block.key() + "@" + variant.metadata()
                                + " renderType=" + block.renderType() + ": " + cause);
                    }
                    java.util.List<LegacyVertexStream.Primitive> primitives;
                    try { primitives = frame.primitives(); }
                    finally {
                        try { frame.close(); }
                        catch (IllegalStateException e) {
                            drawn = false;
                            captureDiagnostics.add("block capture failed to close "
                                    + block.key() + "@" + variant.metadata() + ": " + e);
                        }
                    }
                    // Needs both the renderer's own true result and at least one captured
                    // primitive.
                    if (!drawn || primitives.isEmpty()) continue;
                    java.util.List<LegacyVertexStream.Primitive> resolved = resolveIcons(primitives);
                    // Primitives were captured but none survived icon resolution; this is logged
                    // and no entry is stored.
                    if (resolved.isEmpty()) {
                        captureDiagnostics.add("unresolved icons " + block.key()
                                + "@" + variant.metadata() + " (" + primitives.size()
                                + " primitives)");
                        continue;
                    }
                    // Built without a tag, equal to geometryKey(key, meta, "").
                    geometry.put(item.key() + "@" + variant.metadata(), resolved);
                    captureDiagnostics.add("captured " + item.key() + "@" + variant.metadata()
                            + ": " + resolved.size() + " primitives, "
                            + resolved.stream().mapToInt(p -> p.vertices().size()).sum()
                            + " vertices, bounds " + bounds(resolved));
                    rendered = true;
                }
                // Added once per item when any of its variants produced geometry.
                if (rendered) customItems.add(item.key());
            }
        }
    }
    /** Rewrites captured icon references against the registered icon layout. */
    private java.util.List<LegacyVertexStream.Primitive> resolveIcons(
            java.util.List<LegacyVertexStream.Primitive> primitives) {
        return LegacyIconResolver.resolve(primitives, data.iconLayout());
    }
    /**
     * Returns the internal map itself, so callers see and share later changes.
     */
    public java.util.Map<String, java.util.List<LegacyVertexStream.Primitive>> geometry() { return geometry; }
    /** Per-render-type geometry captured from custom IItemRenderer implementations. */
    public java.util.Map<String, java.util.List<LegacyVertexStream.Primitive>> contextGeometry() {
        return contextGeometry;
    }
    /**
     * A null or empty tag adds nothing; otherwise "#" and the tag are appended.
     */
    public static String geometryKey(String key, int metadata, String tag) {
        return key + "@" + metadata + (tag == null || tag.isEmpty() ? "" : "#" + tag);
    }
    public java.util.Set<String> customItems() { return customItems; }
    /**
     * Returns a snapshot, unlike geometry() and customItems().
     */
    public java.util.List<String> captureDiagnostics() { return java.util.List.copyOf(captureDiagnostics); }

    /**
     * Starts each minimum at Double.MAX_VALUE and each maximum at -Double.MAX_VALUE, then widens
     * over all vertices; vertices (0,0,0) and (1,0.5,1) give "[0.00,0.00,0.00]-[1.00,0.50,1.00]".
     * Locale.ROOT keeps "." as the decimal separator.
     */
    private static String bounds(java.util.List<LegacyVertexStream.Primitive> primitives) {
        double[] b = {Double.MAX_VALUE,Double.MAX_VALUE,Double.MAX_VALUE,
                -Double.MAX_VALUE,-Double.MAX_VALUE,-Double.MAX_VALUE};
        for (var p : primitives) for (var v : p.vertices()) {
            b[0]=Math.min(b[0],v.x()); b[1]=Math.min(b[1],v.y()); b[2]=Math.min(b[2],v.z());
            b[3]=Math.max(b[3],v.x()); b[4]=Math.max(b[4],v.y()); b[5]=Math.max(b[5],v.z());
        }
        return String.format(java.util.Locale.ROOT, "[%.2f,%.2f,%.2f]-[%.2f,%.2f,%.2f]",
                b[0],b[1],b[2],b[3],b[4],b[5]);
    }

    /**
     * A first pass over the item registry collects non-vanilla keys for tab reading and for
     * ItemBlock lookup. Metadata declared in the catalog and tabs is then mapped to blocks. Blocks
     * are read next, then items, and both lists are sorted by key.
     */
    private Declarations read() throws Exception {
        ClassLoader cl = data.loader();
        Class<?> oldBlock = cl.loadClass("net.minecraft.block.Block");
        Class<?> oldItem = cl.loadClass("net.minecraft.item.Item");
        Class<?> oldStack = cl.loadClass("net.minecraft.item.ItemStack");
        Class<?> oldItemBlock = cl.loadClass("net.minecraft.item.ItemBlock");
        Class<?> iconClass = cl.loadClass("net.minecraft.util.IIcon");
        Class<?> armorClass = cl.loadClass("net.minecraft.item.ItemArmor");
        // Both registries are read from static fields, iterated as Iterable, and func_148750_c
        // maps each entry to its registry key.
        Object blockRegistry = oldBlock.getField("field_149771_c").get(null);
        Object itemRegistry = oldItem.getField("field_150901_e").get(null);
        var blockName = blockRegistry.getClass().getMethod("func_148750_c", Object.class);
        var itemName = itemRegistry.getClass().getMethod("func_148750_c", Object.class);
        List<Item> itemRows = new ArrayList<>();
        List<Block> blockRows = new ArrayList<>();
        java.util.Set<String> customIdentifiers = new java.util.HashSet<>();
        Map<String, Object> itemByKey = new HashMap<>();
        for (Object candidate : (Iterable<?>) itemRegistry) {
            String candidateKey = (String) itemName.invoke(itemRegistry, candidate);
            if (candidateKey != null && !candidateKey.startsWith("minecraft:")) {
                customIdentifiers.add(candidateKey);
                itemByKey.put(candidateKey, candidate);
            }
        }
        List<LegacyCreativeTabs.Tab> tabList = LegacyCreativeTabs.read(data, customIdentifiers);
        // Block key to the metadata values seen for its ItemBlock in the catalog or tabs.
        Map<String, java.util.Set<Integer>> declaredMetas = new HashMap<>();
        for (var stack : data.catalog()) declaredBlockMeta(declaredMetas, stack, itemByKey,
                oldItemBlock, blockRegistry, blockName);
        for (var tab : tabList) for (var stack : tab.contents())
            declaredBlockMeta(declaredMetas, stack, itemByKey, oldItemBlock, blockRegistry, blockName);

        for (Object rawBlock : (Iterable<?>) blockRegistry) {
            String key = (String) blockName.invoke(blockRegistry, rawBlock);
            if (key == null || key.startsWith("minecraft:")) continue;
            java.util.Set<Integer> blockMetas = declaredMetas.get(key);
            List<List<String>> perMeta = new ArrayList<>();
            // Up to 16 × 6 = 96 icon lookups per block; a row is filled only for meta 0, for
            // declared metadata, or for every row when the block has no declared metadata. With
            // declared {0, 2}, rows 0 and 2 hold names and the other rows hold six empty strings.
            for (int meta = 0; meta < 16; meta++) {
                List<String> faces = new ArrayList<>();
                boolean needsFace = meta == 0 || blockMetas == null || blockMetas.contains(meta);
                for (int side = 0; side < 6; side++) {
                    faces.add(needsFace ? icon(oldBlock, rawBlock, side, meta, iconClass) : "");
                }
                perMeta.add(faces);
            }
            List<Integer> tile = new ArrayList<>();
            // Tile metadata is collected in ascending order, and Block.tileEntity is true when any
            // value is found.
            for (int meta = 0; meta < 16; meta++) {
                if ((Boolean) oldBlock.getMethod("hasTileEntity", int.class).invoke(rawBlock, meta)) tile.add(meta);
            }
            int renderType = (Integer) oldBlock.getMethod("func_149645_b").invoke(rawBlock);
            // Whether RenderBlocks draws this render type as a 3D inventory model.
            boolean inventory = (Boolean) cl.loadClass("net.minecraft.client.renderer.RenderBlocks")
                    .getMethod("func_147739_a", int.class).invoke(null, renderType);
            // Arguments fill the record positionally: hardness from a private field, resistance
            // from func_149638_a with a null entity, then light, opaque, tile entity flag, render
            // type and inventory flag.
            blockRows.add(new Block(key, number(oldBlock, rawBlock, "field_149782_v"),
                    ((Number) oldBlock.getMethod("func_149638_a",
                            cl.loadClass("net.minecraft.entity.Entity")).invoke(rawBlock, (Object) null)).floatValue(),
                    (Integer) oldBlock.getMethod("func_149750_m").invoke(rawBlock),
                    (Boolean) oldBlock.getMethod("func_149662_c").invoke(rawBlock),
                    !tile.isEmpty(), renderType, inventory, perMeta, tile));
            // Must be stored before the item loop below, which looks block items up here.
            oldBlocks.put(key, rawBlock);
        }

        for (Object rawItem : (Iterable<?>) itemRegistry) {
            String key = (String) itemName.invoke(itemRegistry, rawItem);
            if (key == null || key.startsWith("minecraft:")) continue;
            String blockKey = null;
            // An ItemBlock's block key comes from its field_150939_a block through the block
            // registry.
            if (oldItemBlock.isInstance(rawItem)) {
                blockKey = (String) blockName.invoke(blockRegistry, oldItemBlock.getField("field_150939_a").get(rawItem));
            }
            List<Variant> variants = new ArrayList<>();
            // Sorted, deduplicated union of catalog and tab metadata for this key, falling back to
            // {0} when none is declared.
            java.util.TreeSet<Integer> metas = new java.util.TreeSet<>();
            for (var stack : data.catalog()) if (stack.key().equals(key)) metas.add(stack.metadata());
            for (var tab : tabList) for (var stack : tab.contents())
                if (stack.key().equals(key)) metas.add(stack.metadata());
            if (metas.isEmpty()) metas.add(0);
            // stackLimit keeps the smallest value over variants, starting at 64, and damage the
            // largest, starting at 0; limits 16 and 64 give 16.
            int stackLimit = 64;
            int damage = 0;
            for (int meta : metas) {
                Object sample = oldStack.getConstructor(oldItem, int.class, int.class).newInstance(rawItem, 1, meta);
                String name;
                String texture;
                int color;
                try {
                    name = (String) oldItem.getMethod("func_77667_c", oldStack).invoke(rawItem, sample);
                    // Block items use the block's side-2 icon for this metadata; other items use
                    // getIcon for pass 0 and fall back to func_77617_a when that returns null.
                    Object block = blockKey == null ? null : oldBlocks.get(blockKey);
                    Object spriteObject;
                    if (block != null) {
                        spriteObject = oldBlock.getMethod("func_149691_a", int.class, int.class).invoke(block, 2, meta);
                    } else {
                        spriteObject = oldItem.getMethod("getIcon", oldStack, int.class).invoke(rawItem, sample, 0);
                        if (spriteObject == null) spriteObject = oldItem.getMethod("func_77617_a", int.class).invoke(rawItem, meta);
                    }
                    texture = spriteObject == null ? "" : (String) iconClass.getMethod("func_94215_i").invoke(spriteObject);
                    color = (Integer) oldItem.getMethod("func_82790_a", oldStack, int.class).invoke(rawItem, sample, 0);
                    stackLimit = Math.min(stackLimit, (Integer) oldItem.getMethod("getItemStackLimit", oldStack).invoke(rawItem, sample));
                    damage = Math.max(damage, (Integer) oldItem.getMethod("getMaxDamage", oldStack).invoke(rawItem, sample));
                } catch (ReflectiveOperationException unavailable) {
                    name = (String) oldItem.getMethod("func_77658_a").invoke(rawItem);
                    texture = "";
                    color = 0xffffff;
                }
                List<Layer> layers = new ArrayList<>();
                try {
                    // Block items always get one layer with the variant texture and color; other
                    // items get one layer per render pass, each using the variant texture when the
                    // pass icon is null.
                    int passes = blockKey == null
                            ? (Integer) oldItem.getMethod("getRenderPasses", int.class).invoke(rawItem, meta) : 1;
                    for (int pass = 0; pass < passes; pass++) {
                        Object passIcon = blockKey == null
                                ? oldItem.getMethod("getIcon", oldStack, int.class).invoke(rawItem, sample, pass) : null;
                        layers.add(new Layer(passIcon == null ? texture : (String)
                                iconClass.getMethod("func_94215_i").invoke(passIcon), blockKey == null
                                ? (Integer) oldItem.getMethod("func_82790_a", oldStack, int.class).invoke(rawItem, sample, pass)
                                : color));
                    }
                } catch (ReflectiveOperationException unavailable) { layers.clear(); layers.add(new Layer(texture, color)); }
                variants.add(new Variant(meta, name + ".name", texture, color, layers));
            }
            // Creative when any entry returned by getCreativeTabs is non-null.
            boolean creative = Arrays.stream((Object[]) oldItem.getMethod("getCreativeTabs").invoke(rawItem))
                    .anyMatch(java.util.Objects::nonNull);
            // Armor and pull data each read a fresh stack of count 1 and metadata 0.
            Armor armor = armorClass.isInstance(rawItem)
                    ? armor(cl, rawItem, oldStack.getConstructor(oldItem, int.class, int.class).newInstance(rawItem, 1, 0))
                    : null;
            List<Pull> pulls = blockKey == null ? pulls(cl, rawItem,
                    oldStack.getConstructor(oldItem, int.class, int.class).newInstance(rawItem, 1, 0)) : List.of();
            // The clamp keeps the limit within 1..64 even if every variant reported a value
            // outside that range.
            itemRows.add(new Item(key, blockKey, Math.max(1, Math.min(64, stackLimit)), damage,
                    creative, variants, armor, pulls));
        }
        // Sorting makes the output order independent of registry iteration order.
        blockRows.sort(java.util.Comparator.comparing(Block::key));
        itemRows.sort(java.util.Comparator.comparing(Item::key));
        return new Declarations(List.copyOf(itemRows), List.copyOf(blockRows), tabList);
    }

    /**
     * Indexed by the armor item's field_77880_c value modulo the array length.
     */
    private static final String[] VANILLA_ARMOR = {"leather", "chainmail", "iron", "diamond", "gold"};

    /**
     * Slot and protection come from fields; an ISpecialArmor item's getArmorDisplay, called with a
     * null player and slot index 3 - slot, replaces protection unless it fails. Dyeable holds for
     * the CLOTH material or when func_82814_b is declared below ItemArmor. Ticks holds when
     * onArmorTick is declared outside Item.
     */
    private static Armor armor(ClassLoader cl, Object armorItem, Object stack) throws Exception {
        var armorClass = cl.loadClass("net.minecraft.item.ItemArmor");
        var itemClass = cl.loadClass("net.minecraft.item.Item");
        var stackClass = cl.loadClass("net.minecraft.item.ItemStack");
        var entityClass = cl.loadClass("net.minecraft.entity.Entity");
        int slot = armorClass.getField("field_77881_a").getInt(armorItem);
        int protection = armorClass.getField("field_77879_b").getInt(armorItem);
        var special = cl.loadClass("net.minecraftforge.common.ISpecialArmor");
        if (special.isInstance(armorItem)) try {
            protection = (Integer) special.getMethod("getArmorDisplay",
                    cl.loadClass("net.minecraft.entity.player.EntityPlayer"), stackClass, int.class)
                    .invoke(armorItem, null, stack, 3 - slot);
        } catch (ReflectiveOperationException | RuntimeException ignored) {}
        int enchantability = (Integer) itemClass.getMethod("func_77619_b").invoke(armorItem);
        var material = armorClass.getMethod("func_82812_d").invoke(armorItem);
        boolean dyeable = material == cl.loadClass("net.minecraft.item.ItemArmor$ArmorMaterial")
                .getField("CLOTH").get(null) || armorItem.getClass()
                .getMethod("func_82814_b", stackClass).getDeclaringClass() != armorClass;
        boolean ticks = armorItem.getClass().getMethod("onArmorTick",
                cl.loadClass("net.minecraft.world.World"),
                cl.loadClass("net.minecraft.entity.player.EntityPlayer"), stackClass)
                .getDeclaringClass() != itemClass;
        // floorMod keeps the index in 0..4 even for negative values: 7 selects "iron" and -1
        // selects "gold".
        String set = VANILLA_ARMOR[Math.floorMod(armorClass.getField("field_77880_c").getInt(armorItem),
                VANILLA_ARMOR.length)];
        // The fallback picks layer 2 for slot 2 and layer 1 otherwise; set "iron" in slot 0 gives
        // "minecraft:textures/models/armor/iron_layer_1.png".
        String base = armorTexture(itemClass, stackClass, entityClass, armorItem, stack, slot, null,
                String.format(java.util.Locale.ROOT, "minecraft:textures/models/armor/%s_layer_%d.png",
                        set, slot == 2 ? 2 : 1));
        // Non-dyeable armor has no overlay; a dyeable non-leather set falls back to null when
        // getArmorTexture gives nothing.
        String overlay = !dyeable ? null : armorTexture(itemClass, stackClass, entityClass, armorItem, stack,
                slot, "overlay", set.equals("leather") ? String.format(java.util.Locale.ROOT,
                        "minecraft:textures/models/armor/leather_layer_%d_overlay.png", slot == 2 ? 2 : 1) : null);
        return new Armor(slot, protection, enchantability, base, overlay, dyeable, ticks);
    }
    /**
     * Calls getArmorTexture with a null entity; an exception or null result returns the fallback,
     * and a name without ":" gets the "minecraft:" prefix.
     */
    private static String armorTexture(Class<?> itemClass, Class<?> stackClass, Class<?> entityClass,
            Object item, Object stack, int slot, String type, String fallback) {
        String raw = null;
        try { raw = (String) itemClass.getMethod("getArmorTexture", stackClass, entityClass, int.class, String.class)
                .invoke(item, stack, null, slot, type); } catch (ReflectiveOperationException | RuntimeException ignored) {}
        if (raw == null) return fallback;
        return raw.contains(":") ? raw : "minecraft:" + raw;
    }

    /**
     * Only items whose use action enum is named "bow" produce pulls. Starting from the idle
     * per-pass icons, up to 72 ticks of use are sampled and a Pull is recorded only where the icon
     * list differs from the previous tick. Any failure records a diagnostic and yields an empty
     * list.
     */
    private List<Pull> pulls(ClassLoader cl, Object item, Object stack) {
        try {
            Class<?> itemClass = cl.loadClass("net.minecraft.item.Item");
            Class<?> stackClass = cl.loadClass("net.minecraft.item.ItemStack");
            Class<?> playerClass = cl.loadClass("net.minecraft.entity.player.EntityPlayer");
            Class<?> iconClass = cl.loadClass("net.minecraft.util.IIcon");
            Object action = itemClass.getMethod("func_77661_b", stackClass).invoke(item, stack);
            if (action == null || !((Enum<?>) action).name().equals("bow")) return List.of();
            int duration = (Integer) itemClass.getMethod("func_77626_a", stackClass).invoke(item, stack);
            int passes = (Integer) itemClass.getMethod("getRenderPasses", int.class).invoke(item, 0);
            Class<?> mcClass = cl.loadClass("net.minecraft.client.Minecraft");
            Object mc = mcClass.getMethod("func_71410_x").invoke(null);
            // The current client player may be null when no Minecraft instance or player exists;
            // it is passed to getIcon as is.
            Object player = mc == null ? null : mcClass.getField("field_71439_g").get(mc);
            var getIcon = itemClass.getMethod("getIcon", stackClass, int.class, playerClass, stackClass, int.class);
            List<Pull> result = new ArrayList<>();
            List<String> previous = new ArrayList<>();
            for (int pass = 0; pass < passes; pass++) {
                Object idle = itemClass.getMethod("getIcon", stackClass, int.class).invoke(item, stack, pass);
                previous.add(idle == null ? "" : (String) iconClass.getMethod("func_94215_i").invoke(idle));
            }
            // Remaining use time counts down as duration - tick; with duration 72000 the ticks
            // 1..72 pass 71999 down to 71928, and icon changes at ticks 18 and 36 would produce
            // two pulls.
            for (int tick = 1; tick <= Math.min(duration, 72); tick++) {
                List<String> icons = new ArrayList<>();
                for (int pass = 0; pass < passes; pass++) {
                    Object icon = getIcon.invoke(item, stack, pass, player, stack, duration - tick);
                    icons.add(icon == null ? "" : (String) iconClass.getMethod("func_94215_i").invoke(icon));
                }
                if (!icons.equals(previous)) result.add(new Pull(tick, icons));
                previous = icons;
            }
            return List.copyOf(result);
        }
        catch (ReflectiveOperationException | RuntimeException unsupported) {
            captureDiagnostics.add("held-use icons unavailable for " + item + ": " + unsupported);
            return List.of();
        }
    }

    /**
     * Vanilla keys, unknown keys (isInstance of null is false) and non-ItemBlock items are
     * ignored; otherwise the stack's metadata is added to its non-vanilla block's set.
     */
    private static void declaredBlockMeta(Map<String, java.util.Set<Integer>> target,
            LegacyClientData.Stack stack, Map<String, Object> itemByKey,
            Class<?> oldItemBlock, Object blockRegistry, java.lang.reflect.Method blockName)
            throws Exception {
        if (stack.key().startsWith("minecraft:")) return;
        Object item = itemByKey.get(stack.key());
        if (!oldItemBlock.isInstance(item)) return;
        String block = (String) blockName.invoke(blockRegistry,
                oldItemBlock.getField("field_150939_a").get(item));
        if (block != null && !block.startsWith("minecraft:")) target
                .computeIfAbsent(block, k -> new java.util.TreeSet<>())
                .add(stack.metadata());
    }

    /**
     * Returns an empty string when the icon lookup fails reflectively or returns null; other
     * exceptions propagate.
     */
    private static String icon(Class<?> oldBlock, Object block, int side, int meta, Class<?> iconClass) throws Exception {
        try {
            Object icon = oldBlock.getMethod("func_149691_a", int.class, int.class).invoke(block, side, meta);
            return icon == null ? "" : (String) iconClass.getMethod("func_94215_i").invoke(icon);
        } catch (ReflectiveOperationException missing) {
            return "";
        }
    }

    private static float number(Class<?> oldBlock, Object block, String field) throws Exception {
        // A private declared field is read directly, so its accessibility is overridden first.
        java.lang.reflect.Field f = oldBlock.getDeclaredField(field);
        f.setAccessible(true);
        return f.getFloat(block);
    }

    public List<Item> items() { return items; }
    public List<Block> blocks() { return blocks; }
    public List<LegacyCreativeTabs.Tab> tabs() { return tabs; }
    private record Declarations(List<Item> items, List<Block> blocks, List<LegacyCreativeTabs.Tab> tabs) {}
    public ClassLoader loader() { return data.loader(); }
    /**
     * Immutable copy of the icon layout's keys at call time.
     */
    public java.util.Set<String> registeredIcons() { return Set.copyOf(data.iconLayout().keySet()); }

    /**
     * The seeded Random makes drops reproducible for the same seed. The drop count comes from
     * func_149679_a, and every dropped stack gets the metadata from func_149692_a. func_149650_a
     * draws from the same Random once per drop, and null items are skipped. An unknown block key
     * throws NullPointerException.
     */
    public List<LegacyClientData.Stack> drops(String block, int meta, long seed) throws Exception {
        return data.inLegacy(() -> {
            Object oldBlock = Objects.requireNonNull(oldBlocks.get(block));
            Class<?> blockClass = data.loader().loadClass("net.minecraft.block.Block");
            Random random = new Random(seed);
            int count = (Integer) blockClass.getMethod("func_149679_a", int.class, Random.class).invoke(oldBlock, 0, random);
            int itemMeta = (Integer) blockClass.getMethod("func_149692_a", int.class).invoke(oldBlock, meta);
            Class<?> oldItem = data.loader().loadClass("net.minecraft.item.Item");
            Class<?> oldStack = data.loader().loadClass("net.minecraft.item.ItemStack");
            List<LegacyClientData.Stack> result = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                Object item = blockClass.getMethod("func_149650_a", int.class, Random.class, int.class)
                        .invoke(oldBlock, meta, random, 0);
                if (item != null) result.add(data.snapshot(oldStack.getConstructor(oldItem, int.class, int.class)
                        .newInstance(item, 1, itemMeta)));
            }
            return List.copyOf(result);
        });
    }
}
