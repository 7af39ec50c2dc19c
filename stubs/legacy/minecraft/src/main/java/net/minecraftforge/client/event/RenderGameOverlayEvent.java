package net.minecraftforge.client.event;

import cpw.mods.fml.common.eventhandler.*;
import net.minecraft.client.gui.*;

/** Stand-in for Forge 1.7.10: the in-game HUD is being drawn. */
public class RenderGameOverlayEvent extends Event {
    /**
     * Holds only six of Forge's element types; others, such as HEALTH, FOOD and CHAT, are absent
     * from this stub.
     */
    public enum ElementType { ALL, HELMET, PORTAL, CROSSHAIRS, HOTBAR, TEXT }

    public final float partialTicks;
    public final ScaledResolution resolution;
    public final int mouseX, mouseY;
    public final ElementType type;

    public RenderGameOverlayEvent(float partialTicks, ScaledResolution resolution, int mouseX, int mouseY) {
        this.partialTicks = partialTicks; this.resolution = resolution; this.mouseX = mouseX; this.mouseY = mouseY; type = null;
    }

    private RenderGameOverlayEvent(RenderGameOverlayEvent parent, ElementType type) {
        partialTicks = parent.partialTicks; resolution = parent.resolution; mouseX = parent.mouseX; mouseY = parent.mouseY; this.type = type;
    }

    public static class Post extends RenderGameOverlayEvent {
        public Post(RenderGameOverlayEvent parent, ElementType type) { super(parent, type); }
    }
}
