package thaumcraft.client.lib;

import cpw.mods.fml.common.eventhandler.*;
import cpw.mods.fml.common.gameevent.*;
import thaumcraft.client.gui.*;

/** Stand-in for Thaumcraft 4: per-frame client work: draws and ages the research popup. */
public class ClientTickEventsFML {
    public static GuiResearchPopup researchPopup;

    @SubscribeEvent
    public void renderTick(TickEvent.RenderTickEvent event) {
        if (event.phase == TickEvent.Phase.END && researchPopup != null) researchPopup.updateResearchPopup();
    }
}
