/*
 * Calls the static capture hooks directly, without a booted game. World frames turn quads drawn on
 * the block atlas into primitives that the icon resolver splits by icon. GUI frames record screen
 * commands, and frames must close innermost first.
 */
package github.com.gengyoubo.mfcl.bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The capture hooks the legacy Tessellator calls, as frames and icon resolution see them. */
class LegacyCaptureTest {
    private static final String BLOCKS = "minecraft:textures/atlas/blocks.png";

    @Test
    void atlasQuadsBecomeIconQuadsWithIconRelativeUvs() {
        List<LegacyVertexStream.Primitive> primitives;
        try (LegacyWorldGraphics.Frame frame = LegacyWorldGraphics.begin()) {
            LegacyWorldGraphics.texture(BLOCKS);
            // Two faces, one on each icon, then one face on no icon.
            LegacyVertexStream.draw(7, 12, new double[36], new double[] {
                    0, 0, 0.5, 0, 0.5, 0.5, 0, 0.5,
                    0.5, 0.5, 1, 0.5, 1, 1, 0.5, 1,
                    2, 2, 3, 2, 3, 3, 2, 3}, null, -1);
            primitives = frame.primitives();
        }
        // All twelve vertices from the single draw come back as one primitive before resolution.
        assertEquals(1, primitives.size());
        // Each face is assigned to the placement that contains its UVs. The first face lies in 0
        // to 0.5 and goes to mod:a; the second lies in 0.5 to 1 and goes to mod:b; the third, at 2
        // to 3, matches neither and is dropped.
        var resolved = LegacyIconResolver.resolve(primitives, Map.of(
                "mod:a", new LegacyIconResolver.Placement(BLOCKS, 0, 0, 0.5, 0.5),
                "mod:b", new LegacyIconResolver.Placement(BLOCKS, 0.5, 0.5, 1, 1)));
        assertEquals(List.of("mod:a", "mod:b"), resolved.stream().map(LegacyVertexStream.Primitive::texture).toList());
        // UVs are rescaled into the icon: atlas u 1 on mod:b, whose span is 0.5 to 1, becomes (1 -
        // 0.5) / 0.5 = 1.0.
        assertEquals(1.0, resolved.get(1).vertices().get(2).u());
        // With no colours passed, vertices come out opaque white.
        assertEquals(0xFFFFFFFF, resolved.get(0).vertices().get(0).argb());
    }

    @Test
    void guiFramesRecordTexturesFillsAndTextOnScreen() {
        List<LegacyGuiGraphics.Command> commands;
        try (LegacyGuiGraphics.Frame frame = LegacyGuiGraphics.begin(100, 100)) {
            LegacyVertexStream.texture("thaumcraft:textures/gui/gui_research.png");
            // The textured quad lies inside the 100 by 100 screen and is kept as a Texture with
            // right edge 10. The fill at x 500 is off screen, so only the texture and the text are
            // recorded.
            LegacyVertexStream.draw(7, 4, new double[] {0, 0, 0, 10, 0, 0, 10, 10, 0, 0, 10, 0},
                    new double[] {0, 0, 1, 0, 1, 1, 0, 1}, null, -1);
            LegacyVertexStream.draw(7, 4, new double[] {500, 0, 0, 510, 0, 0, 510, 10, 0, 500, 10, 0},
                    null, new int[] {1, 1, 1, 1}, -1);
            LegacyVertexStream.text("tc.research", 5, 5, 0xFFFFFFFF, true);
            commands = frame.commands();
        }
        assertTrue(commands.get(0) instanceof LegacyGuiGraphics.Texture t && t.x1() == 10);
        assertTrue(commands.get(1) instanceof LegacyGuiGraphics.Text text && text.text().equals("tc.research"));
        assertEquals(2, commands.size());
    }

    @Test
    void framesCloseInOrder() {
        LegacyWorldGraphics.Frame outer = LegacyWorldGraphics.begin();
        LegacyWorldGraphics.Frame inner = LegacyWorldGraphics.begin();
        // Closing the outer frame while the inner one is open throws. Once the inner frame closes,
        // capturing must be off.
        assertThrows(IllegalStateException.class, outer::close);
        inner.close();
        assertTrue(!LegacyVertexStream.capturing());
    }
}
