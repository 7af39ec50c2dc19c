package net.minecraftforge.client.event;

import cpw.mods.fml.common.eventhandler.*;
import net.minecraft.client.renderer.*;

/** Stand-in for Forge 1.7.10: fired after the world is drawn. */
public class RenderWorldLastEvent extends Event {
    public final RenderGlobal context;
    public final float partialTicks;

    public RenderWorldLastEvent(RenderGlobal context, float partialTicks) { this.context = context; this.partialTicks = partialTicks; }
}
