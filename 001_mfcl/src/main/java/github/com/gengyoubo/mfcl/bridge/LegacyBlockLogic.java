/*
 * Runs reflective calls against legacy block and tile entity classes, each one wrapped in
 * services.items().inLegacy. The calls cover tile ticks, item collisions, display ticks, block
 * events, power and comparator queries, right-click activation and scheduled updates. Blocks are
 * looked up by key in the registry object read once at construction. Two thread-local lists
 * collect chat text. chat sends a component to an open AddressedChatCapture if there is one,
 * otherwise to a ChatCapture, and otherwise reports false. activate installs its own message list
 * around the block callback and then puts back the caller's list, so captures nest per thread.
 */
package github.com.gengyoubo.mfcl.bridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/** Scheduler and event bridge for ordinary legacy blocks' associated tile entities. */
public final class LegacyBlockLogic {
  /**
   * Per-thread list that chat(Object) appends to; it is null when no ChatCapture is open on this
   * thread.
   */
  private static final ThreadLocal<List<String>> MESSAGES = new ThreadLocal<>();

  /**
   * Each capture remembers the list that was current when it was created and puts it back on
   * close, so captures must be closed in reverse order of opening for the enclosing list to be
   * restored correctly.
   */
  public static final class ChatCapture implements AutoCloseable {
    /**
     * Field initializers run before the constructor body, so this reads the enclosing capture's
     * list before the constructor replaces it.
     */
    private final List<String> previous = MESSAGES.get();
    private final List<String> messages = new ArrayList<>();

    public ChatCapture() {
      MESSAGES.set(this.messages);
    }

    public List<String> messages() {
      // Returns a snapshot; text recorded after this call does not appear in it.
      return List.copyOf(messages);
    }

    @Override
    public void close() {
      // With no enclosing capture the thread-local is removed rather than set, so chat(Object)
      // returns false again on this thread.
      if (previous == null) {
        MESSAGES.remove();
      } else {
        MESSAGES.set(previous);
      }
    }
  }

  /**
   * Result of activate: whether the block reported the click as handled, the inventory slots read
   * back after the call (null for empty ones), the chat text emitted during it, and the device
   * container captured while it ran.
   */
  public record Activation(boolean handled, List<LegacyClientData.Stack> inventory,
      List<String> messages, LegacyDeviceContainers.Open device) {}

  public record AddressedChat(Object recipient, String text) {}

  /**
   * Per-thread list for recipient-tagged chat; when set it takes precedence over MESSAGES in
   * chat(Object, Object).
   */
  private static final ThreadLocal<List<AddressedChat>> ADDRESSED = new ThreadLocal<>();

  /**
   * Follows the same nesting rule as ChatCapture: each instance restores whatever list was current
   * when it was created.
   */
  public static final class AddressedChatCapture implements AutoCloseable {
    private final List<AddressedChat> previous = ADDRESSED.get();
    private final List<AddressedChat> lines = new ArrayList<>();

    public AddressedChatCapture() {
      ADDRESSED.set(lines);
    }

    public List<AddressedChat> lines() {
      return List.copyOf(lines);
    }

    @Override
    public void close() {
      if (previous == null) {
        ADDRESSED.remove();
      } else {
        ADDRESSED.set(previous);
      }
    }
  }

  /**
   * Records the recipient with the text when an addressed capture is open. Otherwise it falls back
   * to the unaddressed path, where the recipient is dropped and the result is false if no
   * ChatCapture is open either.
   */
  public static boolean chat(Object recipient, Object component) throws Exception {
    List<AddressedChat> lines = ADDRESSED.get();
    if (lines == null) {
      return chat(component);
    }
    // The interface is loaded through the component's own class loader, so the method lookup
    // resolves against the same legacy classes the component was built from.
    Class<?> type = component.getClass().getClassLoader()
        .loadClass("net.minecraft.util.IChatComponent");
    lines.add(new AddressedChat(recipient,
        (String) type.getMethod("func_150260_c").invoke(component)));
    return true;
  }

  /** Records the component's text in the current chat capture, if one is active. */
  public static boolean chat(Object component) throws Exception {
    // Nothing is recorded and the component is not inspected when no capture is open on this
    // thread.
    List<String> messages = MESSAGES.get();
    if (messages == null) return false;
    Class<?> type = component.getClass().getClassLoader()
        .loadClass("net.minecraft.util.IChatComponent");
    messages.add((String) type.getMethod("func_150260_c").invoke(component));
    return true;
  }
  private final LegacyServices services;
  private final Class<?> blockType;
  private final Class<?> worldType;
  private final Class<?> tileType;
  private final Object registry;

  public LegacyBlockLogic(LegacyServices services) throws Exception {
    this.services = services;
    ClassLoader loader = services.loader();
    blockType = loader.loadClass("net.minecraft.block.Block");
    worldType = loader.loadClass("net.minecraft.world.World");
    tileType = loader.loadClass("net.minecraft.tileentity.TileEntity");
    // All class and registry lookups happen here, so a missing legacy class or field fails
    // construction rather than a later call.
    registry = blockType.getField("field_149771_c").get(null);
  }

  /**
   * The registry is queried on every call; unlike the rendering side, nothing is cached here.
   */
  private Object block(String key) throws Exception {
    return registry.getClass().getMethod("func_82594_a", String.class).invoke(registry, key);
  }

  /**
   * Returns false without running anything for a null tile, a tile for which func_145837_r reports
   * true, or one whose canUpdate is false. Otherwise it runs the tile's update and returns true.
   */
  public boolean tick(Object tile) throws Exception {
    return services.items().<Boolean>inLegacy(() -> {
      if (tile == null || (Boolean) tileType.getMethod("func_145837_r").invoke(tile)
          || !(Boolean) tileType.getMethod("canUpdate").invoke(tile)) return false;
      Object world = tileType.getMethod("func_145831_w").invoke(tile);
      // Entity queries are opened on the tile's world before the update. Motion is committed only
      // when the update returns normally, while the finally clears the queries either way.
      LegacyWorlds.beginEntityQueries(world);
      try {
        tileType.getMethod("func_145845_h").invoke(tile);
        LegacyWorlds.commitEntityMotion(world);
        return true;
      } finally {
        LegacyWorlds.clearEntityQueries(world);
      }
    });
  }

  public record Collision(boolean removed, LegacyClientData.Stack stack) {}

  /**
   * Per-key cache for collides; concurrent callers may compute the same key twice, but both store
   * the same value.
   */
  private final Map<String, Boolean> collides = new ConcurrentHashMap<>();

  public boolean collides(String key) throws Exception {
    Boolean known = collides.get(key);
    if (known != null) return known;
    // True when the block's class overrides func_149670_a. getMethod reports the declaring class,
    // which is the base block class only when the method is inherited unchanged.
    boolean value = services.items().<Boolean>inLegacy(() -> block(key).getClass()
        .getMethod("func_149670_a", worldType, int.class, int.class, int.class,
            services.loader().loadClass("net.minecraft.entity.Entity"))
        .getDeclaringClass() != blockType);
    collides.put(key, value);
    return value;
  }

  /**
   * Mirrors the host item entity into a legacy entity, lets the block react to it at the given
   * position, then reads the entity's stack back.
   */
  public Collision collide(String key, Object world, int x, int y, int z,
      HostWorldAccess.Entity item) throws Exception {
    return services.items().inLegacy(() -> {
      ClassLoader loader = services.loader();
      Class<?> entityType = loader.loadClass("net.minecraft.entity.Entity");
      Object entity = LegacyEntityAccess.mirror(services.items(), world, item, null);
      blockType.getMethod("func_149670_a", worldType, int.class, int.class, int.class, entityType)
          .invoke(block(key), world, x, y, z, entity);
      Object stack = entity.getClass().getMethod("func_92059_d").invoke(entity);
      // The item counts as removed if field_70128_L is set, the stack is null, or its count is
      // zero or less. For example, a block that takes the whole stack leaves a count of 0, which
      // gives removed=true and a null stack.
      boolean removed = entityType.getField("field_70128_L").getBoolean(entity)
          || stack == null
          || loader.loadClass("net.minecraft.item.ItemStack").getField("field_77994_a")
              .getInt(stack) <= 0;
      return new Collision(removed, removed ? null : services.items().snapshot(stack));
    });
  }

  public void displayTick(String key, Object world, int x, int y, int z, long seed)
      throws Exception {
    services.items().inLegacy(() -> {
      blockType.getMethod("func_149734_b", worldType, int.class, int.class, int.class, Random.class)
          .invoke(block(key), world, x, y, z, new Random(seed));
      return null;
    });
  }

  public boolean event(String key, Object world, int x, int y, int z, int event, int data)
      throws Exception {
    return services.items().<Boolean>inLegacy(() -> (Boolean) blockType
        .getMethod("func_149696_a", worldType, int.class, int.class, int.class, int.class,
            int.class)
        .invoke(block(key), world, x, y, z, event, data));
  }

  public boolean providesPower(String key) throws Exception {
    return services.items().<Boolean>inLegacy(() -> (Boolean) blockType
        .getMethod("func_149744_f").invoke(block(key)));
  }

  public boolean hasComparator(String key) throws Exception {
    return services.items().<Boolean>inLegacy(() -> (Boolean) blockType
        .getMethod("func_149740_M").invoke(block(key)));
  }

  public int comparator(String key, Object world, int x, int y, int z) throws Exception {
    return services.items().<Integer>inLegacy(() -> (Integer) blockType
        .getMethod("func_149736_g", worldType, int.class, int.class, int.class, int.class)
        .invoke(block(key), world, x, y, z, 0));
  }

  /**
   * Queries the block at the origin of a temporary scene built from view, not at a live world
   * position; direct selects func_149748_c, otherwise func_149709_b is called.
   */
  public int signal(String key, LegacyBlockRendering.View view, int side, boolean direct)
      throws Exception {
    return services.items().inLegacy(() -> {
      try (LegacyBlockScene scene = new LegacyBlockScene(services, view)) {
        return (Integer) blockType.getMethod(direct ? "func_149748_c" : "func_149709_b",
            services.loader().loadClass("net.minecraft.world.IBlockAccess"),
            int.class, int.class, int.class, int.class)
            .invoke(block(key), scene.world(), 0, 0, 0, side);
      }
    });
  }

  /**
   * Only the first contents.size() inventory slots are written before the call and read back after
   * it, and selected is stored as given, with no range check.
   */
  public Activation activate(String key, Object world, int x, int y, int z,
      LegacyTiles.Placer actor, List<LegacyClientData.Stack> contents, int selected, int side,
      float hitX, float hitY, float hitZ) throws Exception {
    return services.items().inLegacy(() -> {
      try (AutoCloseable state = services.playerState().enter(world)) {
        ClassLoader loader = services.loader();
        Class<?> playerType = loader.loadClass("net.minecraft.entity.player.EntityPlayer");
        Class<?> inventoryType = loader.loadClass("net.minecraft.entity.player.InventoryPlayer");
        Class<?> stackType = loader.loadClass("net.minecraft.item.ItemStack");
        // Builds a legacy player for the actor, then overwrites its inventory slot by slot from
        // contents; null entries clear the slot.
        Object player = services.tiles().actor(world, actor, null);
        Object inventory = playerType.getField("field_71071_by").get(player);
        for (int slot = 0; slot < contents.size(); slot++) {
          inventoryType.getMethod("func_70299_a", int.class, stackType)
              .invoke(inventory, slot, contents.get(slot) == null ? null :
                  services.items().materialize(contents.get(slot)));
        }
        inventoryType.getField("field_70461_c").setInt(inventory, selected);
        // A new player container is created and assigned to both player container fields before
        // the block's callback runs.
        Object container = loader.loadClass("net.minecraft.inventory.ContainerPlayer")
            .getConstructor(inventoryType, boolean.class, playerType).newInstance(inventory, false, player);
        playerType.getField("field_71069_bz").set(player, container);
        playerType.getField("field_71070_bA").set(player, container);
        ArrayList<String> messages = new ArrayList<>();
        // The caller's capture, if any, is restored in the finally, even when the callback throws.
        List<String> outer = MESSAGES.get();
        MESSAGES.set(messages);
        boolean handled;
        LegacyDeviceContainers.Open opened;
        try (LegacyDeviceContainers.Capture device = LegacyDeviceContainers.capture(services)) {
          handled = (Boolean) blockType.getMethod("func_149727_a", worldType, int.class,
              int.class, int.class, playerType, int.class, float.class, float.class, float.class)
              .invoke(block(key), world, x, y, z, player, side, hitX, hitY, hitZ);
          opened = device.opened();
        } finally {
          if (outer == null) MESSAGES.remove();
          else MESSAGES.set(outer);
        }
        ArrayList<LegacyClientData.Stack> result = new ArrayList<>();
        for (int slot = 0; slot < contents.size(); slot++) {
          Object value = inventoryType.getMethod("func_70301_a", int.class)
              .invoke(inventory, slot);
          // A stack left with a count of zero or less is reported as an empty slot, the same as
          // null.
          result.add(value == null || stackType.getField("field_77994_a").getInt(value) <= 0
              ? null : services.items().snapshot(value));
        }
        return new Activation(handled, result, List.copyOf(messages), opened);
      }
    });
  }

  public void scheduled(String key, Object world, int x, int y, int z) throws Exception {
    services.items().inLegacy(() -> {
      blockType.getMethod("func_149674_a", worldType, int.class, int.class, int.class,
          Random.class).invoke(block(key), world, x, y, z, worldType.getField("field_73012_v").get(world));
      return null;
    });
  }
}
