/*
 * Runs the legacy particle engine inside the modern client. At the start of each client tick it
 * passes a legacy tick event to the engine's updateParticles. After the particle stage it calls
 * onRenderWorldLast inside a LegacyWorldGraphics frame, resolves the captured primitives, and
 * replays them through LegacyBlockEntityRenderer. Both paths run inside inLegacy and guard, which
 * logs only the first failure shared between them. Nothing runs while there is no client level or
 * the engine instance is null.
 */
package github.com.gengyoubo.mfcl.compat.thaumcraft;

import github.com.gengyoubo.mfcl.bridge.LegacyIconResolver;
import github.com.gengyoubo.mfcl.bridge.LegacyServices;
import github.com.gengyoubo.mfcl.bridge.LegacyVertexStream;
import github.com.gengyoubo.mfcl.bridge.LegacyWorldGraphics;
import github.com.gengyoubo.mfcl.client.LegacyBlockEntityRenderer;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

final class ThaumcraftParticles
{
    private static final AtomicBoolean REPORTED = new AtomicBoolean();

    private ThaumcraftParticles()
    {
    }

    static void install(LegacyServices services)
    {
        // The content bridge and the replay renderer are created once, at install, and shared by
        // every frame.
        ModernContentBridge content = ModernContentBridge.active();
        LegacyBlockEntityRenderer replay = new LegacyBlockEntityRenderer(content);
        MinecraftForge.EVENT_BUS.addListener((TickEvent.ClientTickEvent event) ->
        {
            Minecraft mc = Minecraft.m_91087_();
            // Returns early outside the START phase, with no client level, or when mc.m_91104_()
            // is true.
            if (event.phase != TickEvent.Phase.START || mc.f_91073_ == null || mc.m_91104_())
                return;
            guard(() -> services.items().inLegacy(() ->
            {
                Object engine = engine(services);
                if (engine == null) return null;
                ClassLoader loader = services.loader();
                Class<?> tick = loader.loadClass("cpw.mods.fml.common.gameevent.TickEvent$ClientTickEvent");
                Object phase = loader.loadClass("cpw.mods.fml.common.gameevent.TickEvent$Phase")
                        .getField("START").get(null);
                // The legacy tick event is built reflectively from the legacy START constant,
                // because its classes come from the legacy loader.
                Object legacyEvent = tick.getConstructor(phase.getClass()).newInstance(phase);
                engine.getClass().getMethod("updateParticles", tick).invoke(engine, legacyEvent);
                return null;
            }));
        });
        MinecraftForge.EVENT_BUS.addListener((RenderLevelStageEvent event) ->
        {
            if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ == null) return;
            Camera camera = event.getCamera();
            Vec3 eye = camera.m_90583_();
            // The camera position and partial tick are read on the modern side before entering the
            // legacy call.
            float partial = event.getPartialTick();
            guard(() ->
            {
                List<LegacyVertexStream.Primitive> primitives = services.items().inLegacy(() ->
                {
                    Object engine = engine(services);
                    // Without an engine, or before the client world bridge has bound a new level, nothing is drawn.
                    Object world = services.worlds().findBound(mc.f_91073_);
                    if (engine == null || world == null) return List.of();
                    // Point the legacy tile renderer view at the current camera before the particle callback.
                    content.blockRendering().tiles()
                            .view(world, eye.f_82479_, eye.f_82480_, eye.f_82481_,
                                    camera.m_90590_(), camera.m_90589_(),
                                    mc.f_91074_ == null ? 0 : mc.f_91074_.f_19797_);
                    ClassLoader loader = services.loader();
                    Class<?> last = loader.loadClass("net.minecraftforge.client.event.RenderWorldLastEvent");
                    // The legacy render event receives null as its first argument and only the
                    // partial tick as a real value.
                    Object legacyEvent = last
                            .getConstructor(loader.loadClass("net.minecraft.client.renderer.RenderGlobal"),
                                    float.class)
                            .newInstance(null, partial);
                    // The try-with-resources closes the frame even if the callback throws; the
                    // primitives are resolved against services.items().iconLayout() while the
                    // frame is still open.
                    try (LegacyWorldGraphics.Frame frame = LegacyWorldGraphics.begin())
                    {
                        engine.getClass().getMethod("onRenderWorldLast", last).invoke(engine, legacyEvent);
                        return LegacyIconResolver.resolve(frame.primitives(), services.items().iconLayout());
                    }
                });
                // An empty result skips both the replay and the buffer call.
                if (primitives.isEmpty()) return null;
                // Uses the full-bright light value and the default overlay for every replayed
                // primitive.
                replay.render(primitives, event.getPoseStack(), mc.m_91269_().m_110104_(),
                        0x00F000F0, OverlayTexture.f_118083_);
                mc.m_91269_().m_110104_().m_109911_();
                return null;
            });
        });
    }

    /**
     * Reads the engine's static instance field; it can be null, and both callers check for that
     * before use.
     */
    private static Object engine(LegacyServices services) throws Exception
    {
        return services.loader().loadClass("thaumcraft.client.fx.ParticleEngine").getField("instance").get(null);
    }

    /**
     * Catches Exception and LinkageError so a failing legacy call never escapes a Forge listener.
     * Both listeners share REPORTED, so only the first failure from either one is logged.
     */
    private static void guard(Work work)
    {
        try
        {
            work.run();
        }
        catch (Exception | LinkageError e)
        {
            ThaumcraftReflection.reportOnce(REPORTED,
                    "MFCL TC4 particle engine bridge failed; later failures are not logged", e);
        }
    }

    /**
     * Like a callable that may throw checked exceptions; guard ignores the returned value.
     */
    private interface Work
    {
        Object run() throws Exception;
    }
}
