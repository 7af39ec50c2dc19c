package thaumcraft.client.fx;

import cpw.mods.fml.common.eventhandler.*;
import cpw.mods.fml.common.gameevent.*;
import java.util.*;
import net.minecraft.client.*;
import net.minecraft.client.renderer.*;
import net.minecraft.client.renderer.texture.*;
import net.minecraft.util.*;
import net.minecraftforge.client.event.*;

/** Stand-in for Thaumcraft 4: its own particles: aged each client tick, drawn as camera-facing quads after the world. */
public class ParticleEngine {
    public static ParticleEngine instance;
    public final List<double[]> particles = new ArrayList<>();
    private final IIcon icon = TextureMap.blocks.registerIcon("thaumcraft:wisp");

    /**
     * Each particle is {x, y, z, motionY, age, maxAge, color} here; Thaumcraft's addEffect takes a
     * World and an EntityFX.
     */
    public void addEffect(double x, double y, double z, double motionY, int maxAge, int color) {
        particles.add(new double[] { x, y, z, motionY, 0, maxAge, color });
    }

    @SubscribeEvent
    public void updateParticles(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.START) return;
        particles.removeIf(p -> ++p[4] >= p[5]);
        for (double[] p : particles) p[1] += p[3];
    }

    @SubscribeEvent
    public void onRenderWorldLast(RenderWorldLastEvent event) {
        if (particles.isEmpty()) return;
        if (Minecraft.func_71410_x() != null) Minecraft.func_71410_x().getTextureManager().bindTexture(TextureMap.locationBlocksTexture);
        Tessellator t = Tessellator.field_78398_a;
        t.func_78382_b();
        for (double[] p : particles) {
            double s = 0.1 * (1 - p[4] / p[5]);
            t.setColorOpaque_I((int) p[6]);
            t.addVertexWithUV(p[0] - s, p[1] - s, p[2], icon.getMinU(), icon.getMaxV());
            t.addVertexWithUV(p[0] + s, p[1] - s, p[2], icon.getMaxU(), icon.getMaxV());
            t.addVertexWithUV(p[0] + s, p[1] + s, p[2], icon.getMaxU(), icon.getMinV());
            t.addVertexWithUV(p[0] - s, p[1] + s, p[2], icon.getMinU(), icon.getMinV());
        }
        t.func_78381_a();
    }
}
