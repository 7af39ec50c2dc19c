package thaumcraft.common;

import cpw.mods.fml.common.*;
import cpw.mods.fml.common.event.*;
import cpw.mods.fml.common.network.*;
import cpw.mods.fml.common.registry.*;
import net.minecraftforge.common.*;
import thaumcraft.client.lib.*;
import thaumcraft.common.config.*;
import thaumcraft.common.lib.network.*;
import thaumcraft.common.lib.world.*;
import thaumcraft.common.lib.world.dim.*;

/** Stand-in for Thaumcraft 4: the mod class; registers its content through FML's state events. */
@Mod(modid = "Thaumcraft", name = "Thaumcraft", version = "4.2.3.5")
public class Thaumcraft {
    @Mod.Instance("Thaumcraft")
    public static Thaumcraft instance;
    @SidedProxy(clientSide = "thaumcraft.client.ClientProxy", serverSide = "thaumcraft.common.CommonProxy")
    public static CommonProxy proxy;
    public RenderEventHandler renderEventHandler;

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        Config.load(event.getSuggestedConfigurationFile());
        ConfigBlocks.init();
        ConfigItems.init();
        PacketHandler.init();
        ThaumcraftWorldGenerator.initialize();
        DimensionManager.registerProviderType(Config.dimensionOuterId, WorldProviderOuter.class, false);
        DimensionManager.registerDimension(Config.dimensionOuterId, Config.dimensionOuterId);
    }

    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        ConfigRecipes.init();
        ConfigResearch.init();
        NetworkRegistry.INSTANCE.registerGuiHandler(this, proxy);
        GameRegistry.registerWorldGenerator(new ThaumcraftWorldGenerator(), 0);
        proxy.registerHandlers();
    }

    @Mod.EventHandler
    public void serverStarting(FMLServerStartingEvent event) { event.registerServerCommand(new CommandThaumcraft()); }
}
