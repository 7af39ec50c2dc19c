package thaumcraft.client.lib;

import cpw.mods.fml.common.eventhandler.*;
import net.minecraftforge.client.event.*;

/** Stand-in for Thaumcraft 4: render hooks; shows queued notifications over the HUD. */
public class RenderEventHandler {
    public REHNotifyHandler notifyHandler;

    @SubscribeEvent
    public void renderOverlay(RenderGameOverlayEvent.Post event) {
        if (event.type == RenderGameOverlayEvent.ElementType.ALL && notifyHandler != null) notifyHandler.render(event.partialTicks);
    }
}
