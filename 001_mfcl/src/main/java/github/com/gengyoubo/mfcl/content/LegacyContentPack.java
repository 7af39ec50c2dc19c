/*
 * Builds a resource and data pack on disk from legacy 1.7.10 mod content reached through a class
 * loader, then offers it to the game as a pack. The constructor does all the work in one fixed
 * pass: it copies textures and sounds out of the mod jars, writes pack metadata, block models and
 * blockstates, item models with metadata and pull overrides, rewrites geometry textures, merges
 * language files and finally writes a manifest. The two private texture lookups share one cache
 * map and one missing-icon set. After construction, the public lookups read that cache, the recipe
 * methods add data files to the same directory, and findPacks registers the directory.
 */
package github.com.gengyoubo.mfcl.content;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import github.com.gengyoubo.mfcl.bridge.LegacyBlockRendering;
import github.com.gengyoubo.mfcl.bridge.LegacyContent;
import github.com.gengyoubo.mfcl.bridge.LegacySounds;
import github.com.gengyoubo.mfcl.bridge.LegacyVertexStream;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.jar.JarFile;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraftforge.event.AddPackFindersEvent;

public final class LegacyContentPack {
    private final Path directory;
    private final LegacyContent content;
    /**
     * Shared lookup cache. Keys are "path:<resource>" for full resource paths and
     * "<folder>:<icon>" for icon names. Values are generated texture ids, "" for a missing path,
     * or "minecraft:item/barrier" for a missing icon. The constructor's local maps with the same
     * name shadow this field.
     */
    private final Map<String, String> textures = new HashMap<>();
    /**
     * Holds the cache keys of failed lookups, kept sorted. The constructor serializes it into the
     * manifest, so every lookup must run before that last step.
     */
    private final Set<String> missingIcons = new TreeSet<>();
    /**
     * Filled by resolveGeometry from content.geometry(); the linked map keeps the source order of
     * the keys.
     */
    private final Map<String, List<LegacyVertexStream.Primitive>> geometry = new LinkedHashMap<>();
    private final Map<String, List<LegacyVertexStream.Primitive>> contextGeometry = new LinkedHashMap<>();
    /**
     * Resource form of the blank armor image that the constructor writes under
     * assets/mfcl/textures/models/armor/.
     */
    public static final String TRANSPARENT_ARMOR = "mfcl:textures/models/armor/transparent.png";

    public LegacyContentPack(Path gameDirectory, LegacyContent content, LegacyBlockRendering worldRendering) throws Exception {
        this.content = content;
        Path root = gameDirectory.resolve("mfcl/generated-packs");
        Files.createDirectories(root);
        // Each construction creates a fresh uniquely named directory under root; nothing here
        // removes earlier ones.
        directory = Files.createTempDirectory(root, "content-1.7.10-");
        // Only file URLs of a URLClassLoader are scanned for jar assets. Any other loader skips
        // the bulk copy, and textures are then fetched one by one through the lookups below.
        if (content.loader() instanceof URLClassLoader loader) {
            for (var url : loader.getURLs()) {
                if (!url.getProtocol().equals("file")) continue;
                var jar = Path.of(url.toURI());
                if (!Files.isRegularFile(jar)) continue;
                try (var file = new JarFile(jar.toFile())) {
                    var entries = file.entries();
                    while (entries.hasMoreElements()) {
                        var entry = entries.nextElement();
                        String name = entry.getName();
                        // The negative lookahead skips the minecraft namespace, so only mod
                        // namespaces contribute sounds and textures.
                        boolean sound = name.matches("assets/(?!minecraft/)[^/]+/sounds\\.json");
                        boolean ogg = name.matches("assets/(?!minecraft/)[^/]+/sounds/.*\\.ogg");
                        if (entry.isDirectory()
                                || (!sound && !ogg && !name.matches("assets/(?!minecraft/)[^/]+/textures/.*\\.(png|mcmeta)"))) continue;
                        // Only .ogg paths are lowercased. For example "assets/foo/sounds/Step.ogg"
                        // lands at "assets/foo/sounds/step.ogg", while textures keep their case.
                        var target = directory.resolve(ogg ? name.toLowerCase(Locale.ROOT) : name).normalize();
                        // The normalized path must stay inside the pack. An entry such as
                        // "assets/x/textures/../../../a.png" matches the texture pattern but
                        // resolves outside directory, so construction fails on it.
                        if (!target.startsWith(directory)) throw new IllegalArgumentException(name);
                        Files.createDirectories(target.getParent());
                        try (var data = file.getInputStream(entry)) {
                            if (sound) {
                                // The second path segment is the namespace:
                                // "assets/foo/sounds.json" passes "foo".
                                JsonObject converted = LegacySounds.definitions(
                                        name.split("/")[1], new String(data.readAllBytes(), StandardCharsets.UTF_8));
                                // When several jars carry sounds.json for one namespace, the
                                // definitions are merged. A key from the later jar replaces the
                                // same key from an earlier one.
                                if (Files.exists(target)) {
                                    JsonObject previous = JsonParser.parseString(Files.readString(target)).getAsJsonObject();
                                    converted.entrySet().forEach(row -> previous.add(row.getKey(), row.getValue()));
                                    converted = previous;
                                }
                                Files.writeString(target, converted.toString(), StandardCharsets.UTF_8);
                            } else {
                                // When a later jar ships the same texture or sound path, its file
                                // replaces the earlier copy.
                                Files.copy(data, target, StandardCopyOption.REPLACE_EXISTING);
                            }
                        }
                    }
                }
            }
        }
        // Full-path preview textures are resolved ahead of time so worldResource can find them
        // under their "path:" key.
        for (var preview : worldRendering.tilePreviews()) if (preview.texture().contains("textures/")) texturePath(preview.texture());
        // Armor textures and overlays outside the minecraft namespace are copied now so
        // armorTexture can map them later. Vanilla ones stay as they are.
        for (var item : content.items()) if (item.armor() != null)
            for (String texture : Arrays.asList(item.armor().texture(), item.armor().overlay()))
                if (texture != null && !texture.startsWith("minecraft:")) texturePath(texture);
        Path transparent = directory.resolve("assets/mfcl/textures/models/armor/transparent.png");
        Files.createDirectories(transparent.getParent());
        // A newly created ARGB image has all pixels zero, so this writes a fully transparent 64x32
        // PNG.
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB), "png", transparent.toFile());
        json("pack.mcmeta", Map.of("pack", Map.of("pack_format", 15,
                "description", "MFCL original 1.7.10 content resources")));
        // The directory source stitches every PNG under assets/mfcl/textures/block/legacy/ into
        // the blocks atlas. This is why the "mfcl:block/legacy/<hash>" ids returned by texture()
        // work as sprite names.
        json("assets/mfcl/atlases/blocks.json", Map.of("sources", List.of(Map.of(
        "type", "minecraft:directory", "source", "block/legacy"))));
        // Registered icons are resolved under "blocks:" keys so that worldTexture can find them.
        // Blank names and the MISSING_ICON_ placeholders are skipped.
        for (String icon : content.registeredIcons()) {
            if (!icon.isBlank() && !icon.startsWith("MISSING_ICON_")) texture(icon, "blocks");
        }
        for (var block : content.blocks()) {
            ResourceLocation id = ModernContentBridge.id(block.key());
            Map<String, Object> states = new LinkedHashMap<>();
            // Every block gets 16 cube models, one per legacy metadata 0 to 15. This needs
            // block.faces() to hold 16 entries of 6 icons each. The blockstate maps
            // "legacy_meta=N" to the model with suffix "_N".
            for (int meta = 0; meta < 16; meta++) {
                String model = id.m_135827_() + ":block/" + id.m_135815_() + "_" + meta;
                Map<String, String> textures = new LinkedHashMap<>();
                // The order of the side names must match the face index order used in
                // block.faces().get(meta).get(side).
                String[] sides = {"down", "up", "north", "south", "west", "east"};
                for (int side = 0; side < 6; side++) textures.put(sides[side],
                texture(block.faces().get(meta).get(side), "blocks"));
                // The particle texture reuses the north face.
                textures.put("particle", textures.get("north"));
                json("assets/" + id.m_135827_() + "/models/block/" + id.m_135815_() + "_" + meta + ".json",
                        Map.of("parent", "minecraft:block/cube", "textures", textures));
                states.put("legacy_meta=" + meta, Map.of("model", model));
            }
            json("assets/" + id.m_135827_() + "/blockstates/" + id.m_135815_() + ".json", Map.of("variants", states));
        }
        for (var item : content.items()) {
            ResourceLocation id = ModernContentBridge.id(item.key());
            // Custom items only get a builtin/entity model and no overrides, so their rendering is
            // left to code outside this pack.
            if (content.customItems().contains(item.key())) {
                json("assets/" + id.m_135827_() + "/models/item/" + id.m_135815_() + ".json",
                        Map.of("parent", "builtin/entity"));
                continue;
            }
            List<Object> overrides = new ArrayList<>();
            // The metadata-0 variant is the base model, else the first variant. An item with no
            // variants makes get(0) throw.
            var base = item.variants().stream().filter(candidate -> candidate.metadata() == 0).findFirst().orElse(item.variants().get(0));
            Map<String, Object> model = itemModel(item, base);
            // Each nonzero metadata gets its own model file plus an override on the
            // "mfcl:metadata" predicate. For example, metadata 5 gives "item/<name>_meta_5".
            for (var variant : item.variants()) if (variant.metadata() != 0) {
                String variantId = "item/" + id.m_135815_() + "_meta_" + variant.metadata();
                json("assets/" + id.m_135827_() + "/models/" + variantId + ".json", itemModel(item, variant));
                overrides.add(Map.of("predicate", Map.of("mfcl:metadata", variant.metadata()),
                        "model", id.m_135827_() + ":" + variantId));
            }
            // Pull frames apply only to plain generated item models, not to block-backed ones. The
            // parent becomes the bow model, and each frame adds an "mfcl:pull" override at its
            // tick value, placed after the metadata overrides.
            if (!item.pulls().isEmpty() && "minecraft:item/generated".equals(model.get("parent"))) {
                model.put("parent", "minecraft:item/bow");
                for (int pull = 0; pull < item.pulls().size(); pull++) {
                    var frame = item.pulls().get(pull);
                    Map<String, String> textures = new LinkedHashMap<>();
                    for (int layer = 0; layer < frame.icons().size(); layer++)
                        textures.put("layer" + layer, texture(frame.icons().get(layer), "items"));
                    String frameId = "item/" + id.m_135815_() + "_pull_" + pull;
                    json("assets/" + id.m_135827_() + "/models/" + frameId + ".json",
                            Map.of("parent", "minecraft:item/bow", "textures", textures));
                    overrides.add(Map.of("predicate", Map.of("mfcl:pull", frame.ticks()),
                            "model", id.m_135827_() + ":" + frameId));
                }
            }
            // The overrides key is written even when the list is empty.
            model.put("overrides", overrides);
            json("assets/" + id.m_135827_() + "/models/item/" + id.m_135815_() + ".json", model);
        }
        // Geometry is resolved after the icons and blocks so that it shares their cache entries
        // and adds any new misses before the manifest is written.
        resolveGeometry(content.geometry(), geometry);
        resolveGeometry(content.contextGeometry(), contextGeometry);
        languages();
        // Collectors.toMap throws IllegalStateException on duplicate keys, so two blocks or two
        // items with the same key make construction fail here.
        json("mfcl-content-manifest.json", Map.of(
                "blocks", content.blocks(), "items", content.items(), "creativeTabs", content.tabs(),
                "missingIcons", missingIcons,
                        "customItems", List.copyOf(content.customItems()), "registryIds", Map.of(
                        "blocks", content.blocks().stream().collect(Collectors.toMap(
                                LegacyContent.Block::key, block -> ModernContentBridge.id(block.key()).toString())),
                        "items", content.items().stream().collect(Collectors.toMap(
                                LegacyContent.Item::key, item -> ModernContentBridge.id(item.key()).toString()))),
                        "simpleBlocks",
                        content.blocks().stream().filter(LegacyContent.Block::simple).map(LegacyContent.Block::key).toList()));
    }

    /**
     * Copies each primitive with its texture replaced. The player skin passes through unchanged,
     * strings containing "textures/" go through texturePath, and anything else is an icon looked
     * up in "blocks". A primitive whose path is missing resolves to "" and is dropped. A missing
     * icon resolves to the barrier and is kept. Stored lists are immutable.
     */
    private void resolveGeometry(Map<String, List<LegacyVertexStream.Primitive>> source,
                                 Map<String, List<LegacyVertexStream.Primitive>> target) throws Exception {
        for (var entry : source.entrySet()) {
            var primitives = new ArrayList<LegacyVertexStream.Primitive>();
            for (var primitive : entry.getValue()) {
                String texture = primitive.texture();
                // 玩家皮肤纹理原样保留，不作为包内资源解析。
                String resolved = texture.equals("mfcl:textures/bridge/player_skin.png") ? texture
                        : texture.contains("textures/") ? texturePath(texture) : texture(texture, "blocks");
                if (resolved.isEmpty()) continue;
                primitives.add(new LegacyVertexStream.Primitive(primitive.mode(), resolved, primitive.vertices(), primitive.state()));
            }
            target.put(entry.getKey(), List.copyOf(primitives));
        }
    }

    /**
     * An item backed by a block whose blockModel() is set reuses that block's model for metadata &
     * 15; for example, metadata 18 picks "_2". Otherwise it builds a generated model with one
     * layer per icon. A mutable map is returned because the caller later puts parent and overrides
     * into it.
     */
    private Map<String, Object> itemModel(LegacyContent.Item item, LegacyContent.Variant variant) throws Exception {
        var backingBlock = item.blockKey() == null ? null : content.blocks().stream()
                .filter(row -> row.key().equals(item.blockKey())).findFirst().orElse(null);
        if (backingBlock != null && backingBlock.blockModel()) {
            var block = ModernContentBridge.id(backingBlock.key());
            return new LinkedHashMap<>(Map.of("parent",
                    block.m_135827_() + ":block/" + block.m_135815_() + "_" + (variant.metadata() & 15)));
        }
        Map<String, String> textures = new LinkedHashMap<>();
        for (int layer = 0; layer < variant.layers().size(); layer++)
            textures.put("layer" + layer, texture(variant.layers().get(layer).icon(), "items"));
        return new LinkedHashMap<>(Map.of("parent", "minecraft:item/generated", "textures", textures));
    }

    /**
     * Resolves a full resource path such as "foo:textures/blocks/ore.png"; with no colon the
     * namespace is minecraft. A missing file is cached as "" and recorded. A found file is copied
     * under a SHA-256 hex name and returned in texture-file form,
     * "mfcl:textures/block/legacy/<hash>.png".
     */
    private String texturePath(String resource) throws Exception {
        String key = "path:" + resource;
        if (textures.containsKey(key)) return textures.get(key);
        int colon = resource.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : resource.substring(0, colon);
        String path = colon < 0 ? resource : resource.substring(colon + 1);
        try (InputStream input = content.loader().getResourceAsStream("assets/" + namespace + "/" + path)) {
            if (input == null) {
                missingIcons.add(key);
                textures.put(key, "");
                return "";
            }
            byte[] data = input.readAllBytes();
            // The namespace is part of the hash so equal paths from different mods stay separate.
            String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                    .digest(("assets/" + namespace + "/" + path).getBytes(StandardCharsets.UTF_8)));
            // The hash covers the path string, not the bytes. When texture() reaches the same
            // asset path, both write the same file.
            Path target = directory.resolve("assets/mfcl/textures/block/legacy/" + hash + ".png");
            Files.createDirectories(target.getParent());
            Files.write(target, data);
            // Any .mcmeta sidecar, such as animation data, is copied beside the hashed PNG so it
            // still pairs with it.
            try (InputStream meta = content.loader().getResourceAsStream("assets/" + namespace + "/" + path + ".mcmeta")) {
                if (meta != null) Files.write(target.resolveSibling(target.getFileName() + ".mcmeta"), meta.readAllBytes());
            }
            String id = "mfcl:textures/block/legacy/" + hash + ".png";
            textures.put(key, id);
            return id;
        }
    }

    /**
     * Resolves an icon name to a sprite id. It tries the preferred folder first, then the other
     * one; any preference other than "items" falls back to "items". For example, ("foo:ore",
     * "blocks") tries assets/foo/textures/blocks/ore.png and then items/ore.png. The cache key
     * includes the preference, so one icon can be cached twice.
     */
    private String texture(String icon, String preferred) throws Exception {
        String cacheKey = preferred + ":" + icon;
        if (textures.containsKey(cacheKey)) return textures.get(cacheKey);
        String namespace = icon.contains(":") ? icon.substring(0, icon.indexOf(':')) : "minecraft";
        String name = icon.contains(":") ? icon.substring(icon.indexOf(':') + 1) : icon;
        for (String folder : List.of(preferred, preferred.equals("items") ? "blocks" : "items")) {
            String resource = "assets/" + namespace + "/textures/" + folder + "/" + name + ".png";
            try (InputStream input = content.loader().getResourceAsStream(resource)) {
                if (input == null) continue;
                byte[] data = input.readAllBytes();
                String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(resource.getBytes(StandardCharsets.UTF_8)));
                String id = "mfcl:block/legacy/" + hash;
                Path target = directory.resolve("assets/mfcl/textures/block/legacy/" + hash + ".png");
                Files.createDirectories(target.getParent());
                Files.write(target, data);
                try (InputStream meta = content.loader().getResourceAsStream(resource + ".mcmeta")) {
                    if (meta != null) Files.write(target.resolveSibling(target.getFileName() + ".mcmeta"), meta.readAllBytes());
                }
                textures.put(cacheKey, id);
                return id;
            }
        }
        // After both folders fail, the barrier sprite is cached so that later calls neither search
        // again nor record the miss twice.
        missingIcons.add(cacheKey);
        textures.put(cacheKey, "minecraft:item/barrier");
        return "minecraft:item/barrier";
    }

    /**
     * Merges every mod .lang file into assets/mfcl/lang/<code>.json. The code comes from the file
     * name, lowercased, so "en_US.lang" gives "en_us". Lines split at the first '='; blank lines,
     * '#' lines and lines without '=' are skipped. A later jar overwrites equal keys.
     */
    private void languages() throws Exception {
        Map<String, Map<String, String>> languages = new TreeMap<>();
        if (content.loader() instanceof URLClassLoader loader) {
            for (var url : loader.getURLs()) {
                if (!url.getProtocol().equals("file")) continue;
                var jar = Path.of(url.toURI());
                if (!Files.isRegularFile(jar)) continue;
                try (var file = new JarFile(jar.toFile())) {
                    var entries = file.entries();
                    while (entries.hasMoreElements()) {
                        var entry = entries.nextElement();
                        String name = entry.getName();
                        if (!name.matches("assets/[^/]+/lang/[^/]+\\.lang") || name.startsWith("assets/minecraft/")) continue;
                        String code = name.substring(name.lastIndexOf('/') + 1, name.length() - 5).toLowerCase(Locale.ROOT);
                        var target = languages.computeIfAbsent(code, ignored -> new TreeMap<>());
                        try (var reader = new BufferedReader(new InputStreamReader(file.getInputStream(entry), StandardCharsets.UTF_8))) {
                            String line;
                            while ((line = reader.readLine()) != null) {
                                int split = line.indexOf('=');
                                if (!line.isBlank() && !line.startsWith("#") && split >= 0)
                                    target.put(line.substring(0, split),
                                            line.substring(split + 1).replaceAll("%(\\d+\\$)?[\\d.]*[df]", "%$1s"));
                            }
                        }
                    }
                }
            }
        }
        // Built-in strings are put after the jar strings, so they replace any mod line with the
        // same key.
        languages.computeIfAbsent("en_us", ignored -> new TreeMap<>()).putAll(Map.of(
                "itemGroup.mfcl.unclassified_1_7_10", "Other 1.7.10 items",
                "mfcl.content.special_block_pending", "This block needs special rendering or placement support, which is not available yet.",
                "mfcl.content.machine_logic_pending", "The original logic of this block failed in this session and was paused. Details are in the game log.",
                "mfcl.content.placement_failed", "This block could not be initialized. Details are in the game log."));
        languages.computeIfAbsent("zh_cn", ignored -> new TreeMap<>()).putAll(Map.of(
                "itemGroup.mfcl.unclassified_1_7_10", "其他 1.7.10 物品",
                "mfcl.content.special_block_pending", "此方块需要特殊渲染或放置支持，暂不能放置。",
                "mfcl.content.machine_logic_pending", "此方块的原版逻辑本次运行时出错，已暂停；详细信息见游戏日志。",
                "mfcl.content.placement_failed", "无法初始化此方块，详细信息见游戏日志。"));
        for (var language : languages.entrySet()) json("assets/mfcl/lang/" + language.getKey() + ".json", language.getValue());
    }

    /**
     * Every generated file goes through here. The path check rejects names that would escape the
     * pack after normalization. HTML escaping is off so characters like '=' or '<' stay literal in
     * lang text.
     */
    void json(String path, Object value) throws IOException {
        Path target = directory.resolve(path).normalize();
        if (!target.startsWith(directory)) throw new IllegalArgumentException("Generated resource escapes pack: " + path);
        Files.createDirectories(target.getParent());
        Files.writeString(target,
                new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(value),
                StandardCharsets.UTF_8);
    }
    public Map<String, List<LegacyVertexStream.Primitive>> geometry() { return geometry; }
    public Map<String, List<LegacyVertexStream.Primitive>> contextGeometry() { return contextGeometry; }
    /**
     * Only icons already resolved under a "blocks:" key are known: registered icons, block faces
     * and icon geometry. An icon that was searched but missing returns the barrier id, and an icon
     * never searched throws.
     */
    public String worldTexture(String icon) {
        String value = textures.get("blocks:" + icon);
        if (value == null) throw new IllegalArgumentException("World renderer referenced an unregistered icon: " + icon);
        return value;
    }
    /**
     * A resource that was never resolved comes back unchanged. One that was searched but missing
     * comes back as "".
     */
    public String worldResource(String resource) {
        return textures.getOrDefault("path:" + resource, resource);
    }
    /** Returns vanilla resources unchanged, the generated texture ID for copied ones, or null when none was copied. */
    public String armorTexture(String resource) {
        if (resource == null) return null;
        if (resource.startsWith("minecraft:")) return resource;
        String value = textures.get("path:" + resource);
        return value != null && !value.isEmpty() ? value : null;
    }
    public Path directory() { return directory; }
    /**
     * The hash becomes the file name, so the containment check in json rejects a hash that
     * contains path segments.
     */
    public void craftingRecipe(String hash) throws IOException {
        json("data/mfcl/recipes/legacy_crafting/" + hash + ".json",
                Map.of("type", "mfcl:legacy_crafting", "original", hash));
    }
    public void smeltingRecipe(String hash) throws IOException {
        json("data/mfcl/recipes/legacy_smelting/" + hash + ".json",
                Map.of("type", "mfcl:legacy_smelting", "original", hash));
    }

    /** Lookup keys of icons and resources that had no matching legacy texture. */
    public Set<String> missingIcons() { return Collections.unmodifiableSet(missingIcons); }

    /**
     * The same directory serves whichever pack type the event requests, which is why assets and
     * data files share it. requireNonNull fails with the given message if no pack is produced.
     */
    public void findPacks(AddPackFindersEvent event) {
        event.addRepositorySource(consumer -> {
            Pack pack = Pack.m_245429_(
                    "mfcl_legacy_1_7_10",
                    Component.m_237113_("MFCL 1.7.10"),
                    true,
                    name -> new PathPackResources(name, directory, false),
                    event.getPackType(),
                    Pack.Position.TOP,
                    PackSource.f_10528_);
            consumer.accept(Objects.requireNonNull(pack, "Generated legacy pack metadata"));
        });
    }
}
