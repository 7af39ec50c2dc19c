/*
 * Unit tests for LegacyRegistryIds and HostStackMapping. They check how legacy keys become host
 * ResourceLocations, that validation refuses key sets whose ids clash, that a stale mfcl id is
 * remapped only when exactly one legacy key matches it, and how renderStack turns legacy vanilla
 * stacks into host items.
 */
package github.com.gengyoubo.mfcl.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import github.com.gengyoubo.mfcl.bridge.LegacyClientData;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.MissingMappingsEvent;

import org.junit.jupiter.api.Test;

/** Registry ids of legacy keys, their validation and remapping, and the vanilla stack table. */
class ContentMappingTest {
    @Test
    void legacyKeysKeepTheirNamespaceInSnakeCase() {
        // The namespace is lowercased and the camel-case path splits at each capital, so
        // "Thaumcraft:ItemThaumometer" becomes thaumcraft:item_thaumometer.
        assertEquals("thaumcraft:item_thaumometer", LegacyRegistryIds.id("Thaumcraft:ItemThaumometer").toString());
        // An id that is already lowercase snake case passes through unchanged.
        assertEquals("thaumcraft:magical_forest", LegacyRegistryIds.id("thaumcraft:magical_forest").toString());
        // A key with no colon falls into the minecraft namespace, and the space and '#' become
        // underscores: "tile X#1" gives tile_x_1.
        assertEquals("minecraft:tile_x_1", LegacyRegistryIds.id("tile X#1").toString());
    }

    @Test
    void collidingOrRepeatedKeysAreRefused() {
        // Distinct ids pass, and validate returns normally.
        LegacyRegistryIds.validate(List.of("Mod:blockA", "Mod:blockB"));
        // Both keys convert to mod:block_a, so the clash is caught after conversion and not by
        // comparing the raw strings.
        assertThrows(IllegalArgumentException.class, () -> LegacyRegistryIds.validate(List.of("Mod:blockA", "Mod:block_a")));
        assertThrows(IllegalArgumentException.class, () -> LegacyRegistryIds.validate(List.of("Mod:x", "Mod:x")));
        // A key with nothing after the colon is refused.
        assertThrows(IllegalArgumentException.class, () -> LegacyRegistryIds.validate(List.of("Mod:")));
    }

    @Test
    void staleMfclIdsRemapOnlyToASingleMatch() {
        // The old encoding lowercases namespace and path and joins them with an underscore, so
        // only "Thaumcraft:ItemThaumometer" matches and its value "meter" becomes the target.
        var stale = new MissingMappingsEvent.Mapping<String>(ResourceLocation.parse("mfcl:thaumcraft_itemthaumometer"));
        // Both "A:wand" and "B:wand" fit this id, so neither is chosen and the target stays null.
        var ambiguous = new MissingMappingsEvent.Mapping<String>(ResourceLocation.parse("mfcl:wand"));
        LegacyRegistryIds.remap(List.of(stale, ambiguous),
            Map.of("Thaumcraft:ItemThaumometer", "meter", "A:wand", "a", "B:wand", "b"));
        assertEquals("meter", stale.target());
        assertNull(ambiguous.target());
    }

    @Test
    void vanillaKeysMapToFlattenedHostItems() {
        // The registry is touched before Items, the order the game itself boots in.
        ItemStack coal = HostStackMapping.renderStack(new LegacyClientData.Stack("minecraft:coal", 0, 3, "", ""));
        assertSame(Items.f_42413_, coal.m_41720_());
        // The count of 3 carries over to the host stack.
        assertEquals(3, coal.m_41613_());
        assertSame(Items.f_41867_, HostStackMapping.renderStack(new LegacyClientData.Stack("minecraft:grass", 0, 1, "", "")).m_41720_());
        // Charcoal is coal@1 in 1.7.10; this host has no charcoal item, and a stick has no metadata.
        assertTrue(HostStackMapping.renderStack(new LegacyClientData.Stack("minecraft:coal", 1, 1, "", "")).m_41619_());
        // Metadata 3 on a key whose vanilla entry has no metadata variants gets the same result as
        // the unmapped coal@1.
        assertTrue(HostStackMapping.renderStack(new LegacyClientData.Stack("minecraft:stick", 3, 1, "", "")).m_41619_());
        // A key outside the minecraft namespace also has no entry in the vanilla table.
        assertTrue(HostStackMapping.renderStack(new LegacyClientData.Stack("Thaumcraft:ItemResource", 0, 1, "", "")).m_41619_());
    }
}
