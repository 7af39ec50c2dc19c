package thaumcraft.client;

import cpw.mods.fml.client.registry.*;
import cpw.mods.fml.common.*;
import net.minecraft.entity.player.*;
import net.minecraft.world.*;
import net.minecraftforge.client.*;
import net.minecraftforge.common.*;
import thaumcraft.client.renderers.*;
import thaumcraft.common.config.*;
import thaumcraft.client.fx.*;
import thaumcraft.client.gui.*;
import thaumcraft.client.lib.*;
import thaumcraft.common.*;
import thaumcraft.common.tiles.*;

/** Stand-in for Thaumcraft 4: the client proxy: key bindings, renderers, particles and the book screen. */
public class ClientProxy extends CommonProxy {
    @Override
    public void registerHandlers() {
        FMLCommonHandler.instance().bus().register(new KeyHandler());
        FMLCommonHandler.instance().bus().register(new ClientTickEventsFML());
        RenderingRegistry.registerBlockHandler(new BlockJarRenderer());
        ClientRegistry.bindTileEntitySpecialRenderer(TileNode.class, new TileNodeRenderer());
        // Thaumcraft 4 gives the casting wand and the thaumometer their own model renderers, but
        // this stub draws both as the same flat icon card.
        MinecraftForgeClient.registerItemRenderer(ConfigItems.itemWandCasting, new ItemIconRenderer());
        MinecraftForgeClient.registerItemRenderer(ConfigItems.itemThaumometer, new ItemIconRenderer());
        Thaumcraft.instance.renderEventHandler = new RenderEventHandler();
        MinecraftForge.EVENT_BUS.register(Thaumcraft.instance.renderEventHandler);
        ParticleEngine.instance = new ParticleEngine();
        MinecraftForge.EVENT_BUS.register(ParticleEngine.instance);
        FMLCommonHandler.instance().bus().register(ParticleEngine.instance);
    }

    @Override
    public Object getClientGuiElement(int id, EntityPlayer player, World world, int x, int y, int z) {
        return id == GUI_THAUMONOMICON ? new GuiResearchBrowser() : null;
    }
}
