/*
 * Starts the client in this JVM and runs six rendering jobs through line, each printing one
 * "RENDER <job> <result>" line that LegacyRenderingTest matches against the output. The jobs share
 * the static content bridge and client instance, both set at the top of main before the first job.
 * Vertex counts come from drawn, which slices the host buffer source's drawn batches around one
 * draw call. The first three jobs run before a world is joined, and the wand, thaumometer and
 * particle jobs run after it. The process exits with 0 whatever the jobs printed, so pass or fail
 * is read only from the printed lines.
 */
package github.com.gengyoubo.mfcl.client;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import github.com.gengyoubo.mfcl.GameRun;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.stub.Launcher;

/** Runs the client start in this JVM and prints what the rendering jobs draw, one line each. */
public final class RenderingCheck {
    private static final String JAR = "Thaumcraft:blockJar";
    private static final String WAND = "Thaumcraft:WandCasting";
    /**
     * Set once in main and read by the job lambdas and by drawn; null until then.
     */
    private static ModernContentBridge content;
    private static Minecraft minecraft;

    public static void main(String[] args) throws Exception {
        Launcher launcher = Launcher.start(Dist.CLIENT, Path.of(args[0]));
        content = ModernContentBridge.active();
        minecraft = Minecraft.m_91087_();
        // The jar's ISBRH geometry, its resolved icon, and the wrapped model's quads.
        line("block-renderer", () -> {
            // Uses the first isolated result for metadata 0 and sums its primitives' vertices; the
            // test expects 48, twelve faces of four vertices each.
            var geometry = content.blockRendering().isolated(JAR, 0).get(0).geometry();
            BlockState state = content.blocks().get(JAR).m_49966_();
            // The model registered for the jar's default state. It must be wrapped as
            // LegacyBlockModel, and its quads, asked for with two null arguments, are counted.
            var model = minecraft.models.get(BlockModelShaper.m_110889_(ModernContentBridge.id(JAR), state));
            return "supported=" + content.blockRendering().supports(JAR, 0)
                    + " vertices=" + geometry.stream().mapToInt(p -> p.vertices().size()).sum()
                    + " icon=" + geometry.get(0).texture() + " model=" + (model instanceof LegacyBlockModel)
                    + " quads=" + model.m_213637_(state, null, null).size();
        });
        // A node's special renderer replayed through LegacyBlockEntityRenderer.
        line("tile-renderer", () -> {
            var services = content.services();
            Object node = services.items().inLegacy(() -> {
                ClassLoader loader = services.loader();
                Object tile = loader.loadClass("thaumcraft.common.tiles.TileNode").getConstructor().newInstance();
                Class<?> aspect = loader.loadClass("thaumcraft.api.aspects.Aspect");
                tile.getClass().getMethod("addToContainer", aspect, int.class)
                        .invoke(tile, aspect.getField("FIRE").get(null), 20);
                return tile;
            });
            // One node holding fire at 20 should capture one primitive. green is the first
            // vertex's green channel, which the test expects to be 90, the middle byte 0x5A of
            // fire's colour 0xFF5A01.
            var primitives = content.blockRendering().tiles().capture(node, 0.0F);
            var vertices = drawn(() -> new LegacyBlockEntityRenderer(content).render(primitives, new PoseStack(),
                    minecraft.m_91269_().m_110104_(), 0xF000F0, 0));
            return "primitives=" + primitives.size() + " texture=" + primitives.get(0).texture()
                    + " vertices=" + vertices.size() + " green=" + vertices.get(0).g();
        });
        // The jar item drawn by its custom renderer, fitted into the unit item cube.
        line("custom-item", () -> {
            ItemStack stack = new ItemStack(content.items().get(JAR));
            var vertices = drawn(() -> new LegacyItemRenderer(content, JAR).m_108829_(stack, ItemDisplayContext.GUI,
                    new PoseStack(), minecraft.m_91269_().m_110104_(), 0xF000F0, 0));
            // A jar whose tag was not stored at start is drawn live by the legacy block renderer.
            ItemStack tagged = content.stack(JAR, 0, 1, "{AspectFilter:\"ignis\"}");
            // The tagged jar, whose tag was not stored at start, is also expected to draw 48
            // vertices.
            var live = drawn(() -> new LegacyItemRenderer(content, JAR).m_108829_(tagged, ItemDisplayContext.GUI,
                    new PoseStack(), minecraft.m_91269_().m_110104_(), 0xF000F0, 0));
            // fitted holds only when every vertex's y lies within 0 to 1, with a 1e-6 margin on
            // both ends.
            return "custom=" + content.declarations().customItems().contains(JAR) + " vertices=" + vertices.size()
                    + " fitted=" + vertices.stream().allMatch(v -> v.y() > -1e-6 && v.y() < 1 + 1e-6) + " tagged=" + live.size();
        });
        // The remaining jobs use the joined world; the thaumometer job, for example, reads the
        // player's position and places blocks on the server.
        minecraft.joinWorld(Files.createTempDirectory("mfcl-render-world"), 1L);
        launcher.tick(2);
        // The catalog wand ({}) and wands a player makes (crafted, charged, untagged) in the
        // inventory, hand and ground views; only the catalog wand's tag was stored at start.
        line("wand-views", () -> {
            List<Integer> vertices = new ArrayList<>(), blue = new ArrayList<>();
            // Five tags by three views give fifteen counts, all expected above zero. blue takes
            // the first vertex's blue only from non-empty GUI draws, so it holds at most five
            // values; the test expects 255 for the first four and a different value for the
            // gold-capped fifth.
            for (String tag : List.of("{}", "{cap:\"iron\",rod:\"wood\"}", "{cap:\"iron\",rod:\"wood\",aer:500}", "", "{cap:\"gold\",rod:\"wood\"}"))
                for (var view : List.of(ItemDisplayContext.GUI, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, ItemDisplayContext.GROUND)) {
                    var drawn = drawn(() -> new LegacyItemRenderer(content, WAND).m_108829_(content.stack(WAND, 0, 1, tag),
                            view, new PoseStack(), minecraft.m_91269_().m_110104_(), 0xF000F0, 0));
                    vertices.add(drawn.size());
                    if (view == ItemDisplayContext.GUI && !drawn.isEmpty()) blue.add(drawn.get(0).b());
                }
            // The gold cap tints its own wand: the drawing follows the stack's tag.
            return "vertices=" + vertices + " blue=" + blue;
        });
        // The thaumometer in first person, aimed at a mapped block (stone), then at bedrock.
        line("first-person-thaumometer", () -> {
            BlockPos pos = minecraft.f_91074_.m_20183_().m_7918_(2, 0, 0);
            StringBuilder out = new StringBuilder();
            // Stone is reported under mapped and bedrock under bedrock; the test expects some
            // vertices for stone and none for bedrock, where the scanner declines the block.
            for (Block block : List.of(Blocks.f_50069_, Blocks.f_50752_)) {
                GameRun.onServer(launcher.server(), () -> launcher.server().m_129783_().m_7731_(pos, block.m_49966_(), 3));
                launcher.tick(2);
                minecraft.f_91077_ = new BlockHitResult(Vec3.m_82512_(pos), Direction.WEST, pos, false);
                ItemStack thaumometer = content.stack("Thaumcraft:ItemThaumometer", 0, 1, "");
                out.append(" ").append(block == Blocks.f_50069_ ? "mapped=" : "bedrock=").append(drawn(() ->
                        new LegacyItemRenderer(content, "Thaumcraft:ItemThaumometer").m_108829_(thaumometer,
                                ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, new PoseStack(),
                                minecraft.m_91269_().m_110104_(), 0xF000F0, 0)).size());
            }
            // trim drops the space appended before the first label.
            return out.toString().trim();
        });
        // One legacy particle, replayed after the host particles in the next frame.
        line("legacy-particles", () -> {
            var services = content.services();
            services.items().inLegacy(() -> {
                Object engine = services.loader().loadClass("thaumcraft.client.fx.ParticleEngine")
                        .getField("instance").get(null);
                engine.getClass().getMethod("addEffect", double.class, double.class, double.class, double.class,
                        int.class, int.class).invoke(engine, 0.0, 64.0, 0.0, 0.0, 100, 0xFFFFFF);
                return null;
            });
            var buffers = minecraft.m_91269_().m_110104_();
            // Marks the batch count, draws a frame with m_91383_, and sums the vertices only in
            // batches added after the mark; the test expects 4.
            int before = buffers.drawn.size();
            minecraft.m_91383_(0.0F);
            return "vertices=" + buffers.drawn.subList(before, buffers.drawn.size()).stream()
                    .mapToInt(batch -> batch.vertices().size()).sum();
        });
        launcher.stop();
        System.exit(0);
    }

    /** Prints one job's line; a failure is printed in its place so the other jobs still report. */
    private static void line(String job, Callable<String> check) {
        String result;
        try {
            result = check.call();
        } catch (Exception | Error failure) {
            failure.printStackTrace();
            result = "failed " + failure;
        }
        System.out.println("RENDER " + job + " " + result);
    }

    /** Vertices the host buffers received while draw ran. */
    private static List<BufferBuilder.Vertex> drawn(Runnable draw) {
        var buffers = minecraft.m_91269_().m_110104_();
        // Called before the mark and again after draw; only the batches appended to drawn after
        // the mark are returned, flattened into one list of vertices.
        buffers.m_109911_();
        int before = buffers.drawn.size();
        draw.run();
        buffers.m_109911_();
        return buffers.drawn.subList(before, buffers.drawn.size()).stream()
                .flatMap(batch -> batch.vertices().stream()).toList();
    }
}
