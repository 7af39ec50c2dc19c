/*
 * Turns a vanilla 1.7.10 stack (key, metadata, count) into a host ItemStack. A static initializer
 * fills two tables. FLAT maps a key to an array indexed by metadata, with "-" marking a metadata
 * value that has no host item. RENAMED maps a key to its new path. renderStack checks FLAT first,
 * then RENAMED, and otherwise keeps the path. It then looks the result up in the item registry and
 * returns the empty stack whenever any step fails.
 */
package github.com.gengyoubo.mfcl.content;

import github.com.gengyoubo.mfcl.bridge.LegacyClientData;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Maps vanilla 1.7.10 item keys and metadata to the flattened host items. */
final class HostStackMapping {
    /**
     * Order matters: position i is wool, carpet and glass metadata i, so "white" is 0 and "black"
     * is 15.
     */
    private static final String COLORS = "white orange magenta light_blue yellow lime pink gray light_gray cyan purple blue brown green red black";
    /**
     * Position i is plank, sapling and slab metadata i, from oak at 0 to dark_oak at 5.
     */
    private static final String WOODS = "oak spruce birch jungle acacia dark_oak";
    /** Keys whose metadata picks a different host item; index = metadata, "-" = none. */
    private static final Map<String, String[]> FLAT = new HashMap<>();
    /** Keys that were only renamed; every other vanilla key keeps its path. */
    private static final Map<String, String> RENAMED = new HashMap<>();

    static {
        FLAT.put("wool", each(COLORS, "%s_wool"));
        FLAT.put("carpet", each(COLORS, "%s_carpet"));
        FLAT.put("stained_glass", each(COLORS, "%s_stained_glass"));
        FLAT.put("stained_glass_pane", each(COLORS, "%s_stained_glass_pane"));
        FLAT.put("stained_hardened_clay", each(COLORS, "%s_terracotta"));
        FLAT.put("planks", each(WOODS, "%s_planks"));
        FLAT.put("sapling", each(WOODS, "%s_sapling"));
        FLAT.put("wooden_slab", each(WOODS, "%s_slab"));
        // Legacy logs were split over two keys, so log2 restarts at metadata 0 with acacia.
        FLAT.put("log", each("oak spruce birch jungle", "%s_log"));
        FLAT.put("log2", each("acacia dark_oak", "%s_log"));
        FLAT.put("leaves", each("oak spruce birch jungle", "%s_leaves"));
        FLAT.put("leaves2", each("acacia dark_oak", "%s_leaves"));
        // Dye metadata runs from black (0) to white (15), the reverse of wool.
        FLAT.put("dye", list("ink_sac red_dye green_dye cocoa_beans lapis_lazuli purple_dye cyan_dye light_gray_dye"
            + " gray_dye pink_dye lime_dye yellow_dye light_blue_dye magenta_dye orange_dye bone_meal"));
        // With list, metadata picks the word at that position, e.g. dirt metadata 2 gives
        // "podzol".
        FLAT.put("dirt", list("dirt coarse_dirt podzol"));
        FLAT.put("sand", list("sand red_sand"));
        FLAT.put("sandstone", list("sandstone chiseled_sandstone cut_sandstone"));
        FLAT.put("stonebrick", list("stone_bricks mossy_stone_bricks cracked_stone_bricks chiseled_stone_bricks"));
        FLAT.put("quartz_block", list("quartz_block chiseled_quartz_block quartz_pillar"));
        FLAT.put("red_flower", list("poppy blue_orchid allium azure_bluet red_tulip orange_tulip white_tulip"
            + " pink_tulip oxeye_daisy"));
        FLAT.put("double_plant", list("sunflower lilac tall_grass large_fern rose_bush peony"));
        FLAT.put("tallgrass", list("dead_bush grass fern"));
        FLAT.put("stone_slab", list("smooth_stone_slab sandstone_slab oak_slab cobblestone_slab brick_slab"
            + " stone_brick_slab nether_brick_slab quartz_slab"));
        FLAT.put("cobblestone_wall", list("cobblestone_wall mossy_cobblestone_wall"));
        // Metadata 4 gives chipped_anvil and 8 gives damaged_anvil. Any other value hits "-" or
        // falls past the array, so it maps to nothing.
        FLAT.put("anvil", list("anvil - - - chipped_anvil - - - damaged_anvil"));
        FLAT.put("monster_egg", list("infested_stone infested_cobblestone infested_stone_bricks"
            + " infested_mossy_stone_bricks infested_cracked_stone_bricks infested_chiseled_stone_bricks"));
        FLAT.put("coal", list("coal charcoal"));
        FLAT.put("golden_apple", list("golden_apple enchanted_golden_apple"));
        FLAT.put("fish", list("cod salmon tropical_fish pufferfish"));
        FLAT.put("cooked_fished", list("cooked_cod cooked_salmon"));
        FLAT.put("skull", list("skeleton_skull wither_skeleton_skull zombie_head player_head creeper_head"));
        String[] renamed = ("grass=grass_block reeds=sugar_cane web=cobweb deadbush=dead_bush yellow_flower=dandelion"
            + " brick_block=bricks mob_spawner=spawner snow=snow_block snow_layer=snow noteblock=note_block"
            + " golden_rail=powered_rail stone_stairs=cobblestone_stairs fence=oak_fence fence_gate=oak_fence_gate"
            + " trapdoor=oak_trapdoor wooden_door=oak_door wooden_button=oak_button"
            + " wooden_pressure_plate=oak_pressure_plate lit_pumpkin=jack_o_lantern melon_block=melon"
            + " melon=melon_slice speckled_melon=glistering_melon_slice waterlily=lily_pad"
            + " nether_brick=nether_bricks netherbrick=nether_brick quartz_ore=nether_quartz_ore"
            + " hardened_clay=terracotta boat=oak_boat sign=oak_sign fireworks=firework_rocket"
            + " firework_charge=firework_star"
            + " record_13=music_disc_13 record_cat=music_disc_cat record_blocks=music_disc_blocks"
            + " record_chirp=music_disc_chirp record_far=music_disc_far record_mall=music_disc_mall"
            + " record_mellohi=music_disc_mellohi record_stal=music_disc_stal record_strad=music_disc_strad"
            + " record_ward=music_disc_ward record_11=music_disc_11 record_wait=music_disc_wait"
            + " lit_furnace=furnace lit_redstone_ore=redstone_ore lit_redstone_lamp=redstone_lamp"
            + " unlit_redstone_torch=redstone_torch piston_extension=moving_piston").split(" ");
        // Splits each "old=new" pair at its first '=', e.g. "reeds=sugar_cane" stores reeds →
        // sugar_cane.
        for (String pair : renamed) RENAMED.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
    }

    private HostStackMapping() {
    }

    /**
     * Fills the pattern with each space-separated name, e.g. each(WOODS, "%s_planks")[5] is
     * "dark_oak_planks".
     */
    private static String[] each(String names, String pattern) {
        String[] split = names.split(" ");
        for (int i = 0; i < split.length; i++) split[i] = pattern.formatted(split[i]);
        return split;
    }

    private static String[] list(String names) {
        return names.split(" ");
    }

    /**
     * Only minecraft keys are mapped; mirrored content goes through ModernContentBridge.stack.
     * Damageable items carry the metadata as damage, other items need metadata 0 (or the 32767
     * wildcard) unless the key is flattened. The legacy tag is not carried over.
     */
    static ItemStack renderStack(LegacyClientData.Stack legacy) {
        // A null stack or a non-minecraft key gives the empty stack, never null.
        if (legacy == null || !legacy.key().startsWith("minecraft:")) return ItemStack.f_41583_;
        String path = legacy.key().substring("minecraft:".length());
        // The 32767 wildcard reads as 0, so minecraft:wool at 32767 maps to white_wool.
        int metadata = legacy.metadata() == 32767 ? 0 : legacy.metadata();
        String target;
        String[] flattened = FLAT.get(path);
        if (flattened != null) {
            // Guards the array index: dye metadata 16 or a negative value gives empty instead of
            // throwing.
            if (metadata < 0 || metadata >= flattened.length || flattened[metadata].equals("-"))
                return ItemStack.f_41583_;
            target = flattened[metadata];
        } else {
            target = RENAMED.getOrDefault(path, path);
        }
        // A target that does not parse as an id gives null, and an id the registry lacks also ends
        // in the empty stack.
        ResourceLocation id = ResourceLocation.m_135820_("minecraft:" + target);
        if (id == null || !BuiltInRegistries.f_257033_.m_7804_(id)) return ItemStack.f_41583_;
        // A count of zero or less still yields one item.
        ItemStack stack = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(id), Math.max(1, legacy.count()));
        // Only keys that are not flattened use metadata as damage. An iron_pickaxe at metadata 30
        // gets damage 30, while a non-damageable item such as stone at metadata 1 gives the empty
        // stack.
        if (flattened == null && metadata != 0) {
            if (!stack.m_41763_()) return ItemStack.f_41583_;
            stack.m_41721_(metadata);
        }
        return stack;
    }
}
