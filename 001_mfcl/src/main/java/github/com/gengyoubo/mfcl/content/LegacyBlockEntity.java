/*
 * Hosts an older tile object inside a modern block entity and keeps that object's state as a byte
 * snapshot in saved. legacy() builds the object lazily, either fresh or from the saved bytes, and
 * the NBT write, captureChanges and removal copy its state back into those bytes, so saving,
 * client sync and rendering read one snapshot. Client and server ticks go through the content
 * services; an exception or linkage error suspends this entity and adds its key@metadata pair to a
 * static set shared by all entities. Per-side item handlers wrap the object only when the
 * inventory service supports it.
 */
package github.com.gengyoubo.mfcl.content;

import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.LegacyBlockLogic;
import github.com.gengyoubo.mfcl.bridge.LegacyContent;
import github.com.gengyoubo.mfcl.bridge.LegacyDiagnostics;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;

public final class LegacyBlockEntity extends BlockEntity {
  private final ModernContentBridge content;
  private Object legacy;
  /**
   * Serialized state of the hosted object; empty means there is nothing to restore, so legacy()
   * creates a fresh object instead.
   */
  private volatile byte[] saved = new byte[0];
  /**
   * Key of the block that wrote saved; legacy() refuses to load bytes whose key differs from the
   * current one.
   */
  private String savedBlock;
  /**
   * Set when the snapshot changed or the entity was flagged dirty; cleared only when the server
   * sends the block update.
   */
  private boolean updatePending;
  /**
   * Once true, both tick methods return at once for this instance.
   */
  private boolean logicSuspended;
  private long successfulTicks;
  /**
   * One handler per side, kept until invalidateCaps clears the map.
   */
  private final Map<Direction, LazyOptional<IItemHandler>> inventories = new HashMap<>();
  /**
   * Keys already warned about, so a client failure is logged once per key for all entities.
   */
  private static final Set<String> clientFailures = ConcurrentHashMap.newKeySet();
  /**
   * Holds "key@metadata" entries, shared across every instance.
   */
  private static final Set<String> pausedLogic = ConcurrentHashMap.newKeySet();

  public byte[] renderData() {
    // Returns a copy, so callers cannot change the stored snapshot.
    return saved.clone();
  }

  public ModernContentBridge content() {
    return content;
  }

  public boolean owns(Object original) {
    return legacy == original;
  }

  public boolean logicSuspended() {
    return logicSuspended;
  }

  public long successfulTicks() {
    return successfulTicks;
  }

  public LegacyBlockEntity(ModernContentBridge content, BlockPos position, BlockState state) {
    super(content.tileType(), position, state);
    this.content = content;
  }

  private String key() {
    return content.legacyBlock(m_58900_()).legacyKey();
  }

  /**
   * Throws when there is no level or the entity is removed; a failed create or load resets legacy
   * to null, so the next call tries again.
   */
  public Object legacy() {
    if (f_58857_ == null || m_58901_()) {
      throw new IllegalStateException("Legacy tile has no live host level");
    }
    try {
      var world = content.services().worlds().bound(f_58857_);
      if (legacy == null) {
        if (savedBlock != null && !savedBlock.equals(key())) {
          throw new IllegalStateException("Saved legacy tile belongs to " + savedBlock + ", not " + key());
        }
        legacy = saved.length == 0
            ? content.services().tiles().create(key(), m_58900_().m_61143_(ModernContentBridge.METADATA), world, f_58858_.m_123341_(), f_58858_.m_123342_(), f_58858_.m_123343_())
            : content.services().tiles().snapshotInstance(null, saved);
        // Restored objects are attached before and after load, so they are bound to this world,
        // position and metadata on both sides of the load.
        if (legacy != null && saved.length != 0) {
          content.services().tiles().attach(legacy, key(), m_58900_().m_61143_(ModernContentBridge.METADATA), world, f_58858_.m_123341_(), f_58858_.m_123342_(), f_58858_.m_123343_());
          content.services().tiles().load(legacy, saved);
          content.services().tiles().attach(legacy, key(), m_58900_().m_61143_(ModernContentBridge.METADATA), world, f_58858_.m_123341_(), f_58858_.m_123342_(), f_58858_.m_123343_());
        }
      }
      return legacy;
    } catch (Exception failure) {
      legacy = null;
      throw new IllegalStateException("Cannot create/load original TileEntity " + key() + " at " + f_58858_, failure);
    }
  }

  /**
   * Scans the declared blocks for this key; with no entry, or an entry without a tile for this
   * metadata, it returns null without building anything.
   */
  public Object legacyOrNull() {
    LegacyContent.Block entry = content.declarations().blocks().stream()
        .filter(block -> block.key().equals(key()))
        .findFirst()
        .orElse(null);
    return entry != null && entry.hasTile(m_58900_().m_61143_(ModernContentBridge.METADATA))
        ? legacy()
        : null;
  }

  /**
   * Clearing saved means the next NBT write takes its bytes from the new object only.
   */
  public void replace(Object value) {
    try {
      var world = content.services().worlds().bound(f_58857_);
      content.services().tiles().attach(value, key(), m_58900_().m_61143_(ModernContentBridge.METADATA), world, f_58858_.m_123341_(), f_58858_.m_123342_(), f_58858_.m_123343_());
      legacy = value;
      saved = new byte[0];
      m_6596_();
    } catch (Exception error) {
      throw new IllegalStateException("Cannot replace old TileEntity", error);
    }
  }

  @Override
  public void m_142466_(CompoundTag tag) {
    super.m_142466_(tag);
    saved = tag.m_128463_("mfcl_legacy_nbt");
    savedBlock = tag.m_128441_("mfcl_legacy_block") ? tag.m_128461_("mfcl_legacy_block") : null;
    if (legacy != null) {
      // Only a live client copy with non-empty data of the same key is refreshed; any other case
      // invalidates it, and legacy() later rebuilds it from saved.
      if (f_58857_ == null || !f_58857_.f_46443_ || m_58901_() || saved.length == 0 || savedBlock != null && !savedBlock.equals(key())) {
        invalidateLegacy();
      } else {
        try {
          var updated = content.services().tiles().snapshotInstance(legacy, saved);
          // snapshotInstance may return a different object; the old one is invalidated before
          // being replaced.
          if (updated != legacy) {
            invalidateLegacy();
            legacy = updated;
          }
          content.services().tiles().attach(legacy, key(), m_58900_().m_61143_(ModernContentBridge.METADATA), content.services().worlds().bound(f_58857_), f_58858_.m_123341_(), f_58858_.m_123342_(), f_58858_.m_123343_());
          content.services().tiles().load(legacy, saved);
          content.services().tiles().attach(legacy, key(), m_58900_().m_61143_(ModernContentBridge.METADATA), content.services().worlds().bound(f_58857_), f_58858_.m_123341_(), f_58858_.m_123342_(), f_58858_.m_123343_());
        } catch (Exception failure) {
          throw new IllegalStateException("Cannot update original client TileEntity", failure);
        }
      }
    }
    // On the client, model data is refreshed and a block update with flag 3 is issued so the new
    // state is redrawn.
    if (f_58857_ != null && f_58857_.f_46443_) {
      requestModelDataUpdate();
      f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }
  }

  @Override
  protected void m_183515_(CompoundTag tag) {
    super.m_183515_(tag);
    try {
      // With no live object the previous bytes are written back unchanged, so data that was never
      // instantiated survives the save.
      if (legacy != null) {
        saved = content.services().tiles().save(legacy);
      }
    } catch (Exception error) {
      throw new IllegalStateException("Cannot save original TileEntity " + key(), error);
    }
    tag.m_128359_("mfcl_legacy_block", key());
    tag.m_128382_("mfcl_legacy_nbt", saved);
  }

  @Override
  public CompoundTag m_5995_() {
    return m_187482_();
  }

  public ClientboundBlockEntityDataPacket getUpdatePacket() {
    return ClientboundBlockEntityDataPacket.m_195640_(this);
  }

  public void synchronize() {
    captureChanges(true);
  }

  /**
   * Snapshots the object and marks an update only when the bytes really differ.
   */
  public void captureChanges(boolean immediate) {
    try {
      if (legacy != null) {
        var next = content.services().tiles().save(legacy);
        if (!Arrays.equals(next, saved)) {
          saved = next;
          updatePending = true;
          m_6596_();
        }
      }
    } catch (Exception error) {
      throw new IllegalStateException("Cannot snapshot legacy tile for rendering", error);
    }
    // Sends only on the server, and either at once or on game times divisible by 5: at time 12 it
    // waits, at 15 it sends. Until then updatePending stays set across calls.
    if (updatePending && f_58857_ != null && !f_58857_.f_46443_ && (immediate || f_58857_.m_46467_() % 5 == 0)) {
      updatePending = false;
      f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }
  }

  public void markLegacyDirty() {
    m_6596_();
    updatePending = true;
  }

  /**
   * Unlike logicSuspended, this is a static check by key and metadata, not by instance.
   */
  public static boolean logicPaused(String key, int metadata) {
    return pausedLogic.contains(key + "@" + metadata);
  }

  static void logicFailed(String key, int metadata) {
    pausedLogic.add(key + "@" + metadata);
  }

  public void tickClient() {
    // A level the client world bridge has not bound yet (the first tick after a dimension change) waits.
    if (logicSuspended || m_58901_() || f_58857_ == null || !f_58857_.f_46443_
        || content.services().worlds().findBound(f_58857_) == null) {
      return;
    }
    try {
      content.services().logic().tick(legacyOrNull());
    } catch (Exception | LinkageError failure) {
      logicSuspended = true;
      logicFailed(key(), m_58900_().m_61143_(ModernContentBridge.METADATA));
      if (clientFailures.add(key())) {
        LogUtils.getLogger().warn("MFCL paused client-side original tile logic for {}", key(), failure);
      }
    }
  }

  public void tickServer() {
    if (logicSuspended || m_58901_() || f_58857_ == null || f_58857_.f_46443_) {
      return;
    }
    try {
      boolean ticked;
      // Chat produced during the tick is captured and delivered afterwards; lines whose recipient
      // has no id or no matching player in this level are dropped.
      try (var chat = new LegacyBlockLogic.AddressedChatCapture()) {
        ticked = LegacyTilePlayers.tick(content, (ServerLevel) f_58857_, f_58858_, legacyOrNull());
        for (var line : chat.lines()) {
          var id = content.services().uniqueId(line.recipient());
          var player = id == null ? null : f_58857_.m_46003_(id);
          if (player != null) {
            player.m_213846_(Component.m_237113_(line.text()));
          }
        }
      }
      // Counts only ticks that the tick call reports as done.
      if (ticked) {
        successfulTicks++;
      }
    } catch (Exception | LinkageError failure) {
      logicSuspended = true;
      logicFailed(key(), m_58900_().m_61143_(ModernContentBridge.METADATA));
      LegacyDiagnostics.legacyFailure("tile tick " + key(), failure);
      // The entity now at this position may be a different instance, so it is suspended as well.
      if (f_58857_.m_7702_(f_58858_) instanceof LegacyBlockEntity current) {
        current.logicSuspended = true;
      }
      LogUtils.getLogger().error("MFCL paused original tile logic for {} at {} after rollback", key(), f_58858_, failure);
    }
  }

  @Override
  public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
    // Asking for the item handler may itself build the hosted object through legacyOrNull.
    if (capability == ForgeCapabilities.ITEM_HANDLER && f_58857_ != null && !m_58901_()) {
      try {
        if (content.services().inventories().supports(legacyOrNull())) {
          // The map key is the side, which may be null; the handler gets that side and this
          // entity.
          return inventories.computeIfAbsent(side, key -> LazyOptional.of(() -> new LegacyInventoryHandler(this, key))).cast();
        }
      } catch (Exception failure) {
        throw new IllegalStateException("Cannot expose original inventory", failure);
      }
    }
    return super.getCapability(capability, side);
  }

  @Override
  public void invalidateCaps() {
    super.invalidateCaps();
    // Invalidates the handed-out optionals, so later queries build fresh handlers.
    inventories.values().forEach(LazyOptional::invalidate);
    inventories.clear();
  }

  @Override
  public void m_155250_(BlockState state) {
    super.m_155250_(state);
    // New metadata reaches the hosted object only if it already exists; a lazily built one reads
    // metadata from the state.
    if (legacy != null) {
      try {
        content.services().tiles().metadata(legacy, state.m_61143_(ModernContentBridge.METADATA));
      } catch (Exception error) {
        throw new IllegalStateException("Cannot synchronize old tile metadata", error);
      }
    }
  }

  private void invalidateLegacy() {
    try {
      content.services().tiles().invalidate(legacy);
    } catch (Exception error) {
      throw new IllegalStateException("Cannot invalidate original TileEntity " + key(), error);
    } finally {
      legacy = null;
    }
  }

  @Override
  public void m_7651_() {
    // Before removal the state is saved together with its key, so legacy() can restore the same
    // object data if the entity is used again.
    if (legacy != null) {
      try {
        saved = content.services().tiles().save(legacy);
        savedBlock = key();
      } catch (Exception error) {
        throw new IllegalStateException("Cannot retain old tile data during removal", error);
      }
      invalidateLegacy();
    }
    super.m_7651_();
  }

  @Override
  public Packet<ClientGamePacketListener> m_58483_() {
    return getUpdatePacket();
  }
}
