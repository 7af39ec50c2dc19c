/*
 * Builds, during construction, a table of which legacy block states can be drawn. For each
 * declared block with a nonzero render type, it probes metadata values inside the legacy worker,
 * collecting tile entity previews and per-pass block geometry through capture. An accepted state
 * goes into supported, its layers go into isolated under "key@metadata", and tile-rendered states
 * also go into tileSupported. A state that throws adds a line to diagnostics instead. The getters
 * answer later lookups from these maps, while capture can render any View at any time and restores
 * the render pass it changed.
 */
package github.com.gengyoubo.mfcl.bridge;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/** Captures legacy block geometry and tile entity previews for each declared block state. */
public final class LegacyBlockRendering {
  /**
   * Describes the blocks around a render; only block must be supplied, and the defaults give no
   * tile data, time 0 and the plains biome everywhere.
   */
  @FunctionalInterface
  public interface View {
    HostWorldAccess.Block block(int x, int y, int z);

    default byte[] tileData(int x, int y, int z) {
      return null;
    }

    default long time() {
      return 0L;
    }

    default String biome(int x, int z) {
      return "minecraft:plains";
    }
  }

  public record Layer(int pass, List<LegacyVertexStream.Primitive> geometry) {
    public Layer {
      // The geometry is copied, so later changes to the caller's list do not alter a stored layer.
      geometry = List.copyOf(geometry);
    }
  }

  private final LegacyClientData data;
  private final LegacyServices services;
  private final LegacyTileRendering tiles;
  /**
   * Maps block keys to the metadata values whose probe found a tile entity renderer, with the
   * values kept sorted.
   */
  private final Map<String, Set<Integer>> tileSupported = new LinkedHashMap<>();
  /**
   * Holds tile previews from every probed state, in probe order across all blocks.
   */
  private final List<LegacyVertexStream.Primitive> tilePreviews = new ArrayList<>();
  private final Class<?> blockType;
  private final Class<?> accessType;
  private final Class<?> rendererType;
  private final Object registry;
  private final Object rendering;
  private final Object tessellator;
  private final Method lookup;
  private final Method render;
  private final Method start;
  private final Method draw;
  private final Method canRender;
  private final Method getPass;
  private final Method setPass;
  private final Map<String, Set<Integer>> supported = new LinkedHashMap<>();
  /**
   * Holds layers per "key@metadata" for accepted states; a tile-only state maps to an empty list.
   */
  private final Map<String, List<Layer>> isolated = new HashMap<>();
  private final Map<String, Object> blockCache = new HashMap<>();
  /**
   * Holds one "key@metadata: root cause" line per state whose probe threw.
   */
  private final List<String> diagnostics = new ArrayList<>();

  public LegacyBlockRendering(LegacyServices services, LegacyContent content) throws Exception {
    this.services = services;
    data = services.items();
    tiles = new LegacyTileRendering(services);
    ClassLoader loader = data.loader();
    blockType = loader.loadClass("net.minecraft.block.Block");
    accessType = loader.loadClass("net.minecraft.world.IBlockAccess");
    rendererType = loader.loadClass("net.minecraft.client.renderer.RenderBlocks");
    registry = blockType.getField("field_149771_c").get(null);
    lookup = registry.getClass().getMethod("func_82594_a", String.class);
    Class<?> renderingType = loader.loadClass(
        "cpw.mods.fml.client.registry.RenderingRegistry");
    rendering = renderingType.getMethod("instance").invoke(null);
    render = rendererType.getMethod("func_147805_b", blockType, int.class, int.class, int.class);
    Class<?> tessType = loader.loadClass("net.minecraft.client.renderer.Tessellator");
    tessellator = tessType.getField("field_78398_a").get(null);
    start = tessType.getMethod("func_78382_b");
    draw = tessType.getMethod("func_78381_a");
    canRender = blockType.getMethod("canRenderInPass", int.class);
    getPass = loader.loadClass("net.minecraftforge.client.MinecraftForgeClient")
        .getMethod("getRenderPass");
    setPass = loader.loadClass("net.minecraftforge.client.ForgeHooksClient")
        .getMethod("setRenderPass", int.class);
    // Resolve the tile entity renderer dispatcher up front so a missing class or member
    // fails construction.
    Class<?> dispatcherType = loader.loadClass(
        "net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher");
    dispatcherType.getField("field_147556_a").get(null);
    dispatcherType.getMethod("func_147547_b",
        loader.loadClass("net.minecraft.tileentity.TileEntity"));
    for (LegacyContent.Block declaration : content.blocks()) {
      // Blocks with render type 0 are skipped entirely and never appear in supported or
      // diagnostics.
      if (declaration.renderType() == 0) {
        continue;
      }
      // Gathers metadata from every item variant whose blockKey names this block; a block with no
      // such item ends with an empty set and is never probed.
      Set<Integer> metas = new TreeSet<>();
      for (LegacyContent.Item item : content.items()) {
        if (declaration.key().equals(item.blockKey())) {
          for (LegacyContent.Variant variant : item.variants()) {
            metas.add(variant.metadata());
          }
        }
      }
      // Blocks with an item form are probed at every metadata value, not only the item
      // variants. Failures are recorded per metadata, so one broken state does not drop the rest.
      if (!metas.isEmpty()) {
        // For example, an item with variants 0 and 3 leads to probes for metadata 0 through 15.
        for (int meta = 0; meta < 16; meta++) {
          metas.add(meta);
        }
      }
      for (int metadata : metas) {
        // Variant metadata outside 0..15 is still in the set after the fill, so it is dropped
        // here.
        if (metadata < 0 || metadata > 15) {
          continue;
        }
        try {
          // Probe inside the legacy worker.
          data.inLegacy(() -> {
            block(declaration.key());
            View view = previewView(declaration.key(), metadata, declaration.renderType());
            boolean hasTile = false;
            try (LegacyBlockScene scene = new LegacyBlockScene(services, view)) {
              // The tile is read at the origin of the scene's world, where the preview view places
              // this block.
              Object tile = loader.loadClass("net.minecraft.world.World")
                  .getMethod("func_147438_o", int.class, int.class, int.class)
                  .invoke(scene.world(), 0, 0, 0);
              if (tiles.hasRenderer(tile)) {
                tilePreviews.addAll(tiles.capture(tile, 0.0f));
                hasTile = true;
              }
            }
            List<Layer> layers;
            try {
              layers = capture(declaration.key(), metadata, view);
            } catch (Exception captureFailure) {
              // A state with a tile renderer stays usable when the block renderer fails.
              if (hasTile) {
                layers = List.of();
              } else {
                throw captureFailure;
              }
            }
            // A state that produces no geometry at all is left unsupported.
            if (layers.isEmpty() && !hasTile) {
              return null;
            }
            // Only quads with a resolved atlas icon are accepted.
            for (Layer layer : layers) {
              for (LegacyVertexStream.Primitive primitive : layer.geometry()) {
                // A single primitive that is not mode 7, has a vertex count not divisible by 4,
                // uses a texture missing from the icon layout, or has a name starting with
                // MISSING_ICON_ rejects the whole state, and no diagnostic is recorded for it.
                if (primitive.mode() != 7 || primitive.vertices().size() % 4 != 0
                    || !data.iconLayout().containsKey(primitive.texture())
                    || primitive.texture().startsWith("MISSING_ICON_")) {
                  return null;
                }
              }
            }
            supported.computeIfAbsent(declaration.key(), ignored -> new TreeSet<>()).add(metadata);
            if (hasTile) {
              tileSupported.computeIfAbsent(declaration.key(), ignored -> new TreeSet<>()).add(metadata);
            }
            isolated.put(declaration.key() + "@" + metadata, layers);
            return null;
          });
        } catch (Exception failure) {
          // Walks to the last cause in the chain, so an exception wrapped by reflective calls is
          // logged as the innermost exception rather than its wrapper.
          Throwable cause = failure;
          while (cause.getCause() != null) {
            cause = cause.getCause();
          }
          diagnostics.add(declaration.key() + "@" + metadata + ": " + cause);
        }
      }
    }
  }

  public boolean supports(String key, int metadata) {
    // Unknown keys and unprobed metadata both give false.
    return supported.getOrDefault(key, Set.of()).contains(metadata);
  }

  public boolean hasTileRenderer(String key, int metadata) {
    return tileSupported.getOrDefault(key, Set.of()).contains(metadata);
  }

  public LegacyTileRendering tiles() {
    return tiles;
  }

  /** Preview geometry captured from tile entity renderers. */
  public List<LegacyVertexStream.Primitive> tilePreviews() {
    // Returns a copy, so callers cannot add to the stored previews.
    return List.copyOf(tilePreviews);
  }
  public Map<String, Set<Integer>> supported() {
    // Returns a read-only view of the map filled during construction, not a copy.
    return Collections.unmodifiableMap(supported);
  }

  public List<String> diagnostics() {
    return List.copyOf(diagnostics);
  }

  public List<Layer> isolated(String key, int metadata) {
    // Unknown states, rejected states and tile-only states all give an empty list.
    return isolated.getOrDefault(key + "@" + metadata, List.of());
  }

  public static View isolatedView(String key, int metadata) {
    // The origin holds key at the given metadata; every other position is air with metadata 0.
    return (x, y, z) -> new HostWorldAccess.Block(
        x == 0 && y == 0 && z == 0 ? key : "minecraft:air",
        x == 0 && y == 0 && z == 0 ? metadata : 0);
  }

  /** For render type 7, adds the matching other half above or below; otherwise isolated. */
  private static View previewView(String key, int metadata, int renderType) {
    View isolated = isolatedView(key, metadata);
    // Metadata below 8 places the other half one block up with metadata 8; otherwise it goes one
    // block down with metadata 0. For example, metadata 3 puts key@8 at (0, 1, 0), and metadata 9
    // puts key@0 at (0, -1, 0). Other positions and render types fall through to the isolated
    // view.
    return (x, y, z) -> renderType == 7 && x == 0 && z == 0
        && y == (metadata < 8 ? 1 : -1)
        ? new HostWorldAccess.Block(key, metadata < 8 ? 8 : 0)
        : isolated.block(x, y, z);
  }

  /** Renders the block at the view's origin, one layer per render pass that produced geometry. */
  public List<Layer> capture(String key, int metadata, View view) throws Exception {
    return data.inLegacy(() -> {
      Object block = block(key);
      try (LegacyBlockScene scene = new LegacyBlockScene(services, view)) {
        Object renderer = rendererType.getConstructor(accessType).newInstance(scene.world());
        // func_149645_b is invoked once before the passes, and its result is discarded.
        blockType.getMethod("func_149645_b").invoke(block);
        // The current pass is saved so the finally below can set it back even when rendering fails
        // part way.
        int previousPass = (Integer) getPass.invoke(null);
        ArrayList<Layer> result = new ArrayList<>();
        try {
          // Only passes 0 and 1 are tried, and the block decides through canRenderInPass whether
          // it takes part in each.
          for (int pass = 0; pass <= 1; pass++) {
            if (!(Boolean) canRender.invoke(block, pass)) {
              continue;
            }
            // The pass stays set while the block is drawn and the tessellator flushed.
            setPass.invoke(null, pass);
            try (LegacyWorldGraphics.Frame frame = LegacyWorldGraphics.begin()) {
              LegacyWorldGraphics.texture("minecraft:textures/atlas/blocks.png");
              start.invoke(tessellator);
              try {
                render.invoke(renderer, block, 0, 0, 0);
              } finally {
                // draw runs in a finally, so the tessellator is not left started when the block's
                // render throws.
                draw.invoke(tessellator);
              }
              List<LegacyVertexStream.Primitive> geometry =
                  LegacyIconResolver.resolve(frame.primitives(), data.iconLayout());
              // A pass whose geometry resolves to nothing adds no layer, so an empty result means
              // no pass produced geometry.
              if (!geometry.isEmpty()) {
                result.add(new Layer(pass, geometry));
              }
            }
          }
        } finally {
          try {
            // canRenderInPass is called again with the saved pass, or with 0 when the saved value
            // is negative. The nested finally still resets the pass if that call throws.
            canRender.invoke(block, previousPass < 0 ? 0 : previousPass);
          } finally {
            setPass.invoke(null, previousPass);
          }
        }
        return List.copyOf(result);
      }
    });
  }

  /**
   * Caches blocks by key in a plain HashMap; a null lookup result is stored but reads as a miss,
   * so that key is looked up again on the next call.
   */
  private Object block(String key) throws Exception {
    Object value = blockCache.get(key);
    if (value == null) {
      value = lookup.invoke(registry, key);
      blockCache.put(key, value);
    }
    return value;
  }

  // Read-only IBlockAccess proxy over a view.
  private Object access(View view) {
    // Answers a fixed set of IBlockAccess methods from view and throws
    // UnsupportedOperationException for any other, so a renderer that calls an unmapped method
    // fails at once.
    return Proxy.newProxyInstance(data.loader(), new Class<?>[] {accessType},
        (proxy, method, args) -> {
          String name = method.getName();
          if (name.equals("toString")) {
            return "MFCL read-only render region";
          }
          if (name.equals("hashCode")) {
            // Identity hash and reference equality answer without calling into view.
            return System.identityHashCode(proxy);
          }
          if (name.equals("equals")) {
            return proxy == args[0];
          }
          if (name.equals("func_147439_a")) {
            // Each position resolves through the cached registry lookup of the view's legacy key.
            return block(view.block((Integer) args[0], (Integer) args[1],
                (Integer) args[2]).legacyKey());
          }
          if (name.equals("func_72805_g")) {
            return view.block((Integer) args[0], (Integer) args[1], (Integer) args[2]).metadata();
          }
          if (name.equals("func_147438_o")) {
            // Never exposes a tile entity, whatever view.tileData returns.
            return null;
          }
          if (name.equals("func_72802_i")) {
            // Full sky and block light.
            return 0xf000f0;
          }
          if (name.equals("func_72800_K")) {
            return 256;
          }
          if (name.equals("func_72806_s")) {
            // Reports true only where the view names minecraft:air.
            return view.block((Integer) args[0], (Integer) args[1], (Integer) args[2]).legacyKey()
                .equals("minecraft:air");
          }
          if (name.equals("func_72807_a")) {
            return services.biomes().resolve(view.biome((Integer) args[0], (Integer) args[1]));
          }
          if (name.equals("func_72879_k")) {
            return false;
          }
          if (name.equals("isSideSolid")) {
            // Solidity looks only at the position arguments, asking the neighbouring block's
            // func_149662_c.
            Object neighbor = block(view.block((Integer) args[0], (Integer) args[1],
                (Integer) args[2]).legacyKey());
            return blockType.getMethod("func_149662_c").invoke(neighbor);
          }
          if (name.equals("func_72849_a")) {
            return 0;
          }
          throw new UnsupportedOperationException("Unmapped read-only block access: "
              + method);
        });
  }
}
