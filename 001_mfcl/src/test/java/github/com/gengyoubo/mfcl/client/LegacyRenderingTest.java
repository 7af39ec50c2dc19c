package github.com.gengyoubo.mfcl.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.stub.Launcher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Rendering jobs through the start, read back from what the host stand-in recorded. */
class LegacyRenderingTest {
    private static final String JAR = "Thaumcraft:blockJar";
    private static ModernContentBridge content;
    private static Minecraft minecraft;

    @BeforeAll
    static void start() throws Exception {
        Path mods = Path.of(System.getProperty("mfcl.legacyMods", "../stubs/legacy/target/mods")).toAbsolutePath();
        assumeTrue(Files.isDirectory(mods), "legacy stand-in jars are built");
        System.setProperty("mfcl.legacyMods", mods.toString());
        // One client per test JVM: reuse the one another test started.
        if (ModernContentBridge.active() == null || Minecraft.m_91087_() == null)
            Launcher.start(Dist.CLIENT, Files.createTempDirectory("mfcl-render"));
        content = ModernContentBridge.active();
        minecraft = Minecraft.m_91087_();
        assertNotNull(content, "the start installed the content bridge");
    }

    /** Vertices the host buffers received while draw ran. */
    private static List<BufferBuilder.Vertex> drawn(Runnable draw) {
        var buffers = minecraft.m_91269_().m_110104_();
        buffers.m_109911_();
        int before = buffers.drawn.size();
        draw.run();
        buffers.m_109911_();
        return buffers.drawn.subList(before, buffers.drawn.size()).stream()
                .flatMap(batch -> batch.vertices().stream()).toList();
    }

    /** J11: the jar's ISBRH geometry is captured, its icons resolved, and baked into the wrapped model. */
    @Test
    void blockRendererBecomesWrappedModelQuads() {
        assertTrue(content.blockRendering().supports(JAR, 0), () -> content.blockRendering().diagnostics().toString());
        var geometry = content.blockRendering().isolated(JAR, 0).get(0).geometry();
        // Body and lid, six faces each.
        assertEquals(48, geometry.stream().mapToInt(p -> p.vertices().size()).sum());
        assertEquals("thaumcraft:jar_side", geometry.get(0).texture());
        BlockState state = content.blocks().get(JAR).m_49966_();
        var model = minecraft.models.get(BlockModelShaper.m_110889_(ModernContentBridge.id(JAR), state));
        assertTrue(model instanceof LegacyBlockModel);
        assertEquals(12, model.m_213637_(state, null, null).size());
    }

    /** J11: a tile special renderer's draw reaches the host buffers through LegacyBlockEntityRenderer. */
    @Test
    void tileRendererDrawsIntoHostBuffers() throws Exception {
        var services = content.services();
        Object node = services.items().inLegacy(() -> {
            ClassLoader loader = services.loader();
            Object tile = loader.loadClass("thaumcraft.common.tiles.TileNode").getConstructor().newInstance();
            Class<?> aspect = loader.loadClass("thaumcraft.api.aspects.Aspect");
            tile.getClass().getMethod("addToContainer", aspect, int.class)
                    .invoke(tile, aspect.getField("FIRE").get(null), 20);
            return tile;
        });
        var primitives = content.blockRendering().tiles().capture(node, 0.0F);
        // The node's own icon (or texture sheet), not whatever shares its atlas cell.
        assertEquals(1, primitives.size());
        assertTrue(primitives.get(0).texture().contains("nodes"), primitives.get(0).texture());
        var vertices = drawn(() -> new LegacyBlockEntityRenderer(content).render(primitives, new PoseStack(),
                minecraft.m_91269_().m_110104_(), 0xF000F0, 0));
        assertEquals(4, vertices.size());
        // Fire's colour, 0xFF5A01, survives the replay.
        assertEquals(0x5A, vertices.get(0).g());
    }

    /** J10: a custom legacy item draws its captured geometry, fitted into the unit item cube. */
    @Test
    void customItemDrawsCapturedGeometry() {
        assertTrue(content.declarations().customItems().contains(JAR), () -> content.declarations().captureDiagnostics().toString());
        ItemStack stack = new ItemStack(content.items().get(JAR));
        var vertices = drawn(() -> new LegacyItemRenderer(content, JAR).m_108829_(stack, ItemDisplayContext.GUI,
                new PoseStack(), minecraft.m_91269_().m_110104_(), 0xF000F0, 0));
        assertEquals(48, vertices.size());
        assertTrue(vertices.stream().allMatch(v -> v.y() >= -1e-6 && v.y() <= 1 + 1e-6));
    }

    /** J34 and J38: in a world, the thaumometer's first-person renderer and the particle engine draw live. */
    @Test
    void liveDrawingsInAWorld() throws Exception {
        if (minecraft.f_91073_ == null) minecraft.joinWorld(Files.createTempDirectory("mfcl-render-world"), 1L);
        minecraft.m_91398_();
        var drawing = LiveLegacyItemCapture.firstPerson(content,
                new LegacyClientData.Stack("Thaumcraft:ItemThaumometer", 0, 1, "", ""));
        assertFalse(drawing.primitives().isEmpty());
        var services = content.services();
        services.items().inLegacy(() -> {
            Object engine = services.loader().loadClass("thaumcraft.client.fx.ParticleEngine").getField("instance").get(null);
            engine.getClass().getMethod("addEffect", double.class, double.class, double.class, double.class, int.class,
                    int.class).invoke(engine, 0.0, 64.0, 0.0, 0.0, 100, 0xFFFFFF);
            return null;
        });
        // The particle replay flushes the frame's buffers itself.
        var buffers = minecraft.m_91269_().m_110104_();
        int before = buffers.drawn.size();
        minecraft.m_91383_(0.0F);
        assertTrue(buffers.drawn.subList(before, buffers.drawn.size()).stream()
                .anyMatch(batch -> batch.vertices().size() == 4));
    }
}
