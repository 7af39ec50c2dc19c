/*
 * Builds an identity map from host blocks to an old key and metadata pair, then turns block states
 * into old key and metadata values. The constructor fills the map in three passes over the given
 * old keys. The first renders every meta from 0 to 15 through HostStackMapping. The second looks
 * bare keys up in the block registry when their meta-0 render passes the m_41619_ check. The third
 * applies a fixed table of block-only names. read looks up the state's block and adjusts the
 * stored metadata, or the key, from the state's properties.
 */
package github.com.gengyoubo.mfcl.content;

import github.com.gengyoubo.mfcl.bridge.HostWorldAccess;
import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.bridge.LegacyDiagnostics;
import github.com.gengyoubo.mfcl.bridge.UnmappedLegacyBlockException;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;

/** Maps host block states to old block keys and metadata. */
public final class HostBlockMapping {

    /**
     * Keyed by block identity. In the first two passes the first entry for a block wins through
     * putIfAbsent, while the block-only table uses put and replaces it.
     */
    private final Map<Block, HostWorldAccess.Block> blocks = new IdentityHashMap<>();

    /**
     * Only keys in the minecraft namespace are considered in the first two passes; other keys are
     * skipped.
     */
    public HostBlockMapping(Set<String> oldKeys) {
        // Metadata is the outer loop, so every key is tried at meta 0 before any key at meta 1;
        // with putIfAbsent, a block reachable at a lower meta keeps that lower meta.
        for (int meta = 0; meta < 16; meta++)
            for (String key : oldKeys) {
                if (!key.startsWith("minecraft:"))
                    continue;
                ItemStack stack = HostStackMapping.renderStack(new LegacyClientData.Stack(key, meta, 1, "", ""));
                // Only stacks whose item is a BlockItem contribute, and the block that the item
                // wraps becomes the map key.
                if (stack.m_41720_() instanceof BlockItem item)
                    blocks.putIfAbsent(item.m_40614_(), new HostWorldAccess.Block(key, meta));
            }
        // Covers keys whose meta-0 render passes m_41619_, taking the block straight from the
        // registry when the registry contains that id.
        for (String key : oldKeys)
            if (key.startsWith("minecraft:")
                    && HostStackMapping.renderStack(new LegacyClientData.Stack(key, 0, 1, "", "")).m_41619_()) {
                ResourceLocation id = ResourceLocation.m_135820_(key);
                if (BuiltInRegistries.f_256975_.m_7804_(id))
                    blocks.putIfAbsent(BuiltInRegistries.f_256975_.m_7745_(id), new HostWorldAccess.Block(key, 0));
            }
        // Host block names on the left, old names on the right, for blocks that no item render
        // reaches.
        Map<String, String> blockOnly = Map.ofEntries(
                Map.entry("oak_sign", "standing_sign"),
                Map.entry("oak_wall_sign", "wall_sign"),
                Map.entry("redstone_wall_torch", "redstone_torch"),
                Map.entry("wall_torch", "torch"),
                Map.entry("carrots", "carrots"),
                Map.entry("potatoes", "potatoes"),
                Map.entry("nether_portal", "portal"),
                Map.entry("tripwire", "tripwire"),
                Map.entry("dead_bush", "deadbush"),
                Map.entry("cave_air", "air"),
                Map.entry("void_air", "air"),
                Map.entry("soul_fire", "fire"));
        blockOnly.forEach((modern, old) -> {
            // Added only when the old key set holds the old name. put overwrites whatever an
            // earlier pass stored for that block, and the host name is looked up without a
            // containment check.
            if (oldKeys.contains("minecraft:" + old))
                blocks.put(BuiltInRegistries.f_256975_.m_7745_(
                        ResourceLocation.fromNamespaceAndPath("minecraft", modern)),
                        new HostWorldAccess.Block("minecraft:" + old, 0));
        });
    }

    /**
     * Reports a diagnostic and throws UnmappedLegacyBlockException when the block was never
     * mapped; otherwise it builds a new Block record and leaves the map entry unchanged.
     */
    public HostWorldAccess.Block read(BlockState state) {
        HostWorldAccess.Block mapped = blocks.get(state.m_60734_());
        if (mapped == null) {
            LegacyDiagnostics.missingMapping("block "
                    + BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()),
                    "host block has no original representation");
            throw new UnmappedLegacyBlockException("No old Block representation: " + state);
        }
        String key = mapped.legacyKey();
        int meta = mapped.metadata();
        // Axis changes only apply to pillar blocks that have the axis property. A minecraft:log at
        // meta 1 with axis X gives 1 | 4 = 5, and axis Z gives 9. Quartz changes only at meta 2,
        // becoming 3 for X or 4 for Z, and hay replaces its meta outright.
        if (state.m_60734_() instanceof RotatedPillarBlock && state.m_61138_(BlockStateProperties.f_61365_)) {
            Direction.Axis axis = state.m_61143_(BlockStateProperties.f_61365_);
            if (key.equals("minecraft:log") || key.equals("minecraft:log2"))
                meta |= axis == Direction.Axis.X ? 4 : axis == Direction.Axis.Z ? 8 : 0;
            else if (key.equals("minecraft:quartz_block") && meta == 2)
                meta = axis == Direction.Axis.X ? 3 : axis == Direction.Axis.Z ? 4 : 2;
            else if (key.equals("minecraft:hay_block"))
                meta = axis == Direction.Axis.X ? 4 : axis == Direction.Axis.Z ? 8 : 0;
        }
        // A double slab swaps the key: minecraft:wooden_slab becomes the double wooden key and any
        // other slab key becomes minecraft:double_stone_slab. A top slab sets bit 8, so stored
        // meta 3 becomes 11.
        if (state.m_60734_() instanceof SlabBlock) {
            SlabType slab = state.m_61143_(BlockStateProperties.f_61397_);
            if (slab == SlabType.DOUBLE)
                key = key.equals("minecraft:wooden_slab")
                        ? "minecraft:double_wooden_slab"
                        : "minecraft:double_stone_slab";
            else if (slab == SlabType.TOP)
                meta |= 8;
        } else if (state.m_60734_() instanceof StairBlock) {
            // Stair metadata is rebuilt from the facing alone and discards the stored meta; NORTH,
            // and any value not listed, falls to 3. A top half adds 4, so an EAST top stair gives
            // 4.
            meta = switch (state.m_61143_(BlockStateProperties.f_61374_)) {
                case EAST -> 0;
                case WEST -> 1;
                case SOUTH -> 2;
                default -> 3;
            };
            if (state.m_61143_(BlockStateProperties.f_61402_) == Half.TOP)
                meta |= 4;
        } else if (state.m_60734_() instanceof FenceGateBlock) {
            // Gates take the horizontal code, plus 4 when the boolean f_61446_ is true; SOUTH with
            // it set gives 4.
            meta = horizontal(state);
            if (state.m_61143_(BlockStateProperties.f_61446_))
                meta |= 4;
        } else if (state.m_60734_() instanceof LeavesBlock) {
            // Leaves keep their stored meta and gain bit 4 when f_61447_ is true, so 2 becomes 6.
            if (state.m_61143_(BlockStateProperties.f_61447_))
                meta |= 4;
        } else if (state.m_60734_() instanceof LiquidBlock)
            meta = state.m_61143_(LiquidBlock.f_54688_);
        return new HostWorldAccess.Block(key, meta);
    }

    /**
     * The order differs from the stair switch: SOUTH 0, WEST 1, NORTH 2, and EAST or anything else
     * 3.
     */
    private static int horizontal(BlockState state) {
        return switch (state.m_61143_(BlockStateProperties.f_61374_)) {
            case WEST -> 1;
            case SOUTH -> 0;
            case NORTH -> 2;
            default -> 3;
        };
    }
}
