/*
 * Draws a floating label over the block under the crosshair once the translucent-block stage has
 * rendered. The label is either a "Note: n" line for note blocks and legacy sensor tiles, or a
 * centred grid of aspect icons with amounts for legacy tiles that hold aspects. Each frame, render
 * checks the hit block, asks the legacy side whether the worn head item allows popups, and then
 * reads a note or an aspect list. Every legacy read runs through services.items().inLegacy, and
 * any failure is logged once through REPORTED and skips that frame. Drawing pushes one pose
 * anchored just off the hit face and pops it at the end.
 */
package github.com.gengyoubo.mfcl.compat.thaumcraft;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import github.com.gengyoubo.mfcl.bridge.LegacyObjects;
import github.com.gengyoubo.mfcl.bridge.LegacyServices;
import github.com.gengyoubo.mfcl.content.LegacyBlockEntity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.NoteBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;

import org.joml.Matrix4f;

final class ThaumcraftGoggles
{
    /**
     * One grid cell: the texture to draw, the RGB tint passed to quad, and the number printed at
     * its corner.
     */
    private record Tag(ResourceLocation icon, int color, int amount) {}

    /**
     * Icon used for an aspect the viewer has not discovered; tags pairs it with the grey tint
     * 0xAAAAAA.
     */
    private static final ResourceLocation UNKNOWN = ResourceLocation.parse("thaumcraft:textures/aspects/_unknown.png");
    /**
     * At most five icons go in a row. Each cell is CELL (18) units wide while quad draws 16, which
     * leaves a 2-unit gap between icons.
     */
    private static final int PER_ROW = 5;
    private static final int CELL = 18;
    /**
     * Packed light value given to every vertex and text draw here, so the overlay does not depend
     * on the lighting at the block.
     */
    private static final int LIGHT = 0x00F000F0;
    /**
     * Shared flag that lets reportOnce log only the first overlay failure.
     */
    private static final AtomicBoolean REPORTED = new AtomicBoolean();

    private ThaumcraftGoggles()
    {
    }

    /**
     * Registers a single Forge listener that calls render only at the after-translucent stage, so
     * the overlay is drawn over translucent blocks.
     */
    static void install(LegacyServices services)
    {
        MinecraftForge.EVENT_BUS.addListener((RenderLevelStageEvent event) ->
        {
            if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) render(services, event);
        });
    }

    private static void render(LegacyServices services, RenderLevelStageEvent event)
    {
        Minecraft mc = Minecraft.m_91087_();
        // Leaves when either client field is null or the current hit result is not a block hit;
        // the pattern binding gives hit for the rest of the method.
        if (mc.f_91074_ == null || mc.f_91073_ == null || !(mc.f_91077_ instanceof BlockHitResult hit)
                || hit.m_6662_() != HitResult.Type.BLOCK) return;
        BlockState hostState = mc.f_91073_.m_8055_(hit.m_82425_());
        BlockEntity hostTile = mc.f_91073_.m_7702_(hit.m_82425_());
        boolean note = hostState.m_60734_() instanceof NoteBlock;
        // Only note blocks and LegacyBlockEntity tiles get an overlay, and this check happens
        // before any legacy call is made.
        if (!note && !(hostTile instanceof LegacyBlockEntity)) return;

        // At most one of tags and text is filled below; if neither is, the method returns before
        // touching the pose stack.
        List<Tag> tags = List.of();
        String text = null;
        try
        {
            // The goggle check sits inside the try, so a missing legacy class is logged as a
            // failure instead of breaking the render event.
            if (!goggles(services)) return;
            // Note blocks read the block-state property directly; for them only the goggle check
            // goes through the legacy side.
            if (note) text = "Note: " + hostState.m_61143_(NoteBlock.f_55013_);
            else
            {
                LegacyBlockEntity tile = (LegacyBlockEntity) hostTile;
                // A legacy sensor shows its note instead of aspects; tags is read only when
                // sensorNote returns null.
                Integer sensor = sensorNote(services, tile);
                if (sensor != null) text = "Note: " + sensor;
                else tags = tags(services, tile, mc.f_91074_.m_36316_().getName());
            }
        }
        catch (Exception | LinkageError e)
        {
            // Catches LinkageError as well, because absent or mismatched legacy classes fail with
            // linkage errors rather than exceptions.
            ThaumcraftReflection.reportOnce(REPORTED, "MFCL TC4 goggles overlay unavailable", e);
            return;
        }
        if (tags.isEmpty() && text == null) return;

        BlockPos pos = hit.m_82425_();
        Direction face = hit.m_82434_();
        Vec3 camera = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        pose.m_85836_();
        // Anchor is the block centre pushed 0.6 along the face's step vector, so it sits just
        // outside the face; faces with a zero Y step are raised another 0.3. Example: block
        // (10,64,5) with face steps (1,0,0) gives (11.1, 64.8, 5.5) before the camera position is
        // subtracted.
        pose.m_85837_(pos.m_123341_() + 0.5D + face.m_122429_() * 0.6D - camera.f_82479_,
                pos.m_123342_() + 0.5D + face.m_122430_() * 0.6D + (face.m_122430_() == 0 ? 0.3D : 0.0D) - camera.f_82480_,
                pos.m_123343_() + 0.5D + face.m_122431_() * 0.6D - camera.f_82481_);
        pose.m_252781_(event.getCamera().m_253121_());
        // At 0.025 per unit, 40 text units span one block; X and Y are negated and Z is not.
        pose.m_85841_(-0.025F, -0.025F, 0.025F);
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        Font font = mc.f_91062_;
        if (text != null)
        {
            // Centred by shifting left half the text width, and placed 9 units up from the anchor.
            font.m_271703_(text, -font.m_92895_(text) / 2F, -9F, 0xFFFFFF, true, pose.m_85850_().m_252922_(), buffers,
                    Font.DisplayMode.NORMAL, 1 << 30, LIGHT);
        }
        // Ceiling division: 7 tags give (7 + 4) / 5 = 2 rows.
        int rows = (tags.size() + PER_ROW - 1) / PER_ROW;
        for (int index = 0; index < tags.size(); index++)
        {
            Tag tag = tags.get(index);
            int row = index / PER_ROW;
            // Full rows hold 5 icons and the last row holds the remainder, so every row is centred
            // on its own width.
            int inRow = Math.min(PER_ROW, tags.size() - row * PER_ROW);
            // Example with 7 tags: index 6 is in row 1 with inRow 2, so x = -2*18/2 + 1*18 = 0 and
            // that row spans -18 to 18.
            float x = -inRow * CELL / 2F + (index % PER_ROW) * CELL;
            // Rows stack above the anchor: with 2 rows, row 0 sits at y = -36 and row 1 at y =
            // -18.
            float y = (row - rows) * CELL;
            // Each icon asks for a render type keyed by its own texture, so icons with different
            // textures are batched separately.
            VertexConsumer out = buffers.m_6299_(RenderType.m_110497_(tag.icon()));
            quad(pose, out, x, y, 16F, tag.color());
            String amount = Integer.toString(tag.amount());
            pose.m_85836_();
            // The amount sits near the icon's lower-right corner at half scale, offset -0.5 in Z
            // from the icon plane. It is drawn at minus its own width, so it is right-aligned to x
            // + 16.
            pose.m_252880_(x + 16F, y + 11F, -0.5F);
            pose.m_85841_(0.5F, 0.5F, 1F);
            font.m_271703_(amount, -font.m_92895_(amount), 0F, 0xFFFFFF, true, pose.m_85850_().m_252922_(), buffers,
                    Font.DisplayMode.NORMAL, 0, LIGHT);
            // Restores the grid pose so the next icon's offset and scale are not compounded.
            pose.m_85849_();
        }
        buffers.m_109911_();
        // Matches the push made before the anchor translation, leaving the event's pose stack as
        // it was received.
        pose.m_85849_();
    }

    /**
     * Emits a size-by-size square at (x, y) in the current pose, tinted with rgb at full alpha and
     * with UV 0..1 from the corner at (x, y). The second loop lists the same four corners in
     * reverse order.
     */
    private static void quad(PoseStack pose, VertexConsumer out, float x, float y, float size, int rgb)
    {
        Matrix4f matrix = pose.m_85850_().m_252922_();
        // Unpacks 0xRRGGBB; for example, 0xAAAAAA gives 170, 170, 170.
        int r = rgb >> 16 & 0xFF;
        int g = rgb >> 8 & 0xFF;
        int b = rgb & 0xFF;
        // Emitted in both windings so the quad is visible from either side.
        for (float[] c : new float[][]{{x, y, 0F, 0F}, {x, y + size, 0F, 1F},
                {x + size, y + size, 1F, 1F}, {x + size, y, 1F, 0F}})
            out.m_252986_(matrix, c[0], c[1], 0F).m_6122_(r, g, b, 255).m_7421_(c[2], c[3])
                    .m_85969_(LIGHT).m_5752_();
        for (float[] c : new float[][]{{x + size, y, 1F, 0F}, {x + size, y + size, 1F, 1F},
                {x, y + size, 0F, 1F}, {x, y, 0F, 0F}})
            out.m_252986_(matrix, c[0], c[1], 0F).m_6122_(r, g, b, 255).m_7421_(c[2], c[3])
                    .m_85969_(LIGHT).m_5752_();
    }

    /**
     * Fetches the stack named head from the legacy player's inventory with index 3 and returns
     * true only if its item implements the legacy goggles interface and that item's
     * showIngamePopups returns true for the stack and player. preparePlayer is called before the
     * player field is read.
     */
    private static boolean goggles(LegacyServices services) throws Exception
    {
        return services.items().inLegacy(() ->
        {
            ClassLoader loader = services.loader();
            services.containers().preparePlayer();
            Class<?> mc = loader.loadClass("net.minecraft.client.Minecraft");
            Object player = mc.getField("field_71439_g").get(mc.getMethod("func_71410_x").invoke(null));
            Object inventory = loader.loadClass("net.minecraft.entity.player.EntityPlayer")
                    .getField("field_71071_by").get(player);
            Object head = inventory.getClass().getMethod("func_70440_f", int.class).invoke(inventory, 3);
            Object item = LegacyObjects.item(head);
            Class<?> goggles = loader.loadClass("thaumcraft.api.IGoggles");
            // The isInstance check comes first, so an item of another type yields false without
            // the reflective call.
            return goggles.isInstance(item) && (Boolean) goggles
                    .getMethod("showIngamePopups", loader.loadClass("net.minecraft.item.ItemStack"),
                            loader.loadClass("net.minecraft.entity.EntityLivingBase"))
                    .invoke(item, head, player);
        });
    }

    /**
     * Returns the sensor's note byte widened to an Integer, or null when the tile has no legacy
     * object or that object is not a sensor; render treats null as "show aspects instead".
     */
    private static Integer sensorNote(LegacyServices services, LegacyBlockEntity tile) throws Exception
    {
        return services.items().inLegacy(() ->
        {
            Object legacy = tile.legacyOrNull();
            Class<?> sensor = services.loader().loadClass("thaumcraft.common.tiles.TileSensor");
            return legacy == null || !sensor.isInstance(legacy) ? null
                    : Integer.valueOf(sensor.getField("note").getByte(legacy));
        });
    }

    /**
     * Converts the legacy container's aspects into Tags for the viewer. It returns an empty list
     * when there is no legacy object, the object is not an aspect container, or its aspect list is
     * null.
     */
    private static List<Tag> tags(LegacyServices services, LegacyBlockEntity tile, String viewer) throws Exception
    {
        return services.items().inLegacy(() ->
        {
            ClassLoader loader = services.loader();
            Object legacy = tile.legacyOrNull();
            Class<?> container = loader.loadClass("thaumcraft.api.aspects.IAspectContainer");
            if (legacy == null || !container.isInstance(legacy)) return List.of();
            Object list = container.getMethod("getAspects").invoke(legacy);
            if (list == null) return List.of();
            Class<?> aspectType = loader.loadClass("thaumcraft.api.aspects.Aspect");
            Class<?> locationType = loader.loadClass("net.minecraft.util.ResourceLocation");
            Object knowledge = null;
            // Only reflective errors are swallowed here; any other exception reaches render's
            // catch and is logged there.
            try
            {
                Object proxy = ThaumcraftReflection.proxy(loader);
                knowledge = proxy.getClass().getMethod("getPlayerKnowledge").invoke(proxy);
            }
            catch (ReflectiveOperationException ignored)
            {
                // Without player knowledge every aspect is shown as discovered.
            }
            // All methods are looked up once, before the loop, and then invoked for each aspect.
            Method amountOf = list.getClass().getMethod("getAmount", aspectType);
            Method discovered = knowledge == null ? null : knowledge.getClass()
                    .getMethod("hasDiscoveredAspect", String.class, aspectType);
            Method image = aspectType.getMethod("getImage");
            Method colorOf = aspectType.getMethod("getColor");
            // The legacy location's two parts are joined as "domain:path" to build the modern
            // location used for the icon texture.
            Method domain = locationType.getMethod("func_110624_b");
            Method path = locationType.getMethod("func_110623_a");
            ArrayList<Tag> result = new ArrayList<>();
            for (Object aspect : (Object[]) list.getClass().getMethod("getAspects").invoke(list))
            {
                // Null entries in the aspect array are skipped.
                if (aspect == null) continue;
                int amount = (Integer) amountOf.invoke(list, aspect);
                ResourceLocation icon;
                int color;
                // An aspect counts as undiscovered only when knowledge exists and
                // hasDiscoveredAspect returns false for the viewer's name.
                if (discovered != null && !(Boolean) discovered.invoke(knowledge, viewer, aspect))
                {
                    icon = UNKNOWN;
                    color = 0xAAAAAA;
                }
                else
                {
                    Object location = image.invoke(aspect);
                    icon = ResourceLocation.m_135820_(
                            domain.invoke(location) + ":" + path.invoke(location));
                    color = (Integer) colorOf.invoke(aspect);
                }
                // An entry whose icon is null is dropped rather than drawn.
                if (icon != null) result.add(new Tag(icon, color, amount));
            }
            // Returns an unmodifiable copy, the same kind of list as the empty cases above.
            return List.copyOf(result);
        });
    }
}
