package thaumcraft.client.lib;

import cpw.mods.fml.common.eventhandler.*;
import net.minecraftforge.client.event.*;

/** Stand-in for Thaumcraft 4: world-render hooks; shows queued notifications after the world is drawn. */
public class RenderEventHandler {
    public REHNotifyHandler notifyHandler;

    @SubscribeEvent
    public void renderLast(RenderWorldLastEvent event) { if (notifyHandler != null) notifyHandler.render(event.partialTicks); }
}
