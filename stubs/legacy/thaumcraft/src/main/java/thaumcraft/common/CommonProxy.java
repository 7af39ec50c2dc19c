package thaumcraft.common;

import cpw.mods.fml.common.network.*;
import java.util.*;
import net.minecraft.entity.player.*;
import net.minecraft.world.*;
import thaumcraft.api.aspects.*;
import thaumcraft.common.container.*;
import thaumcraft.common.lib.research.*;
import thaumcraft.common.tiles.*;

/** Stand-in for Thaumcraft 4: the server proxy; holds knowledge and makes device containers. */
public class CommonProxy implements IGuiHandler {
    public static final int GUI_CHEST_HUNGRY = 5, GUI_RESEARCH_TABLE = 10, GUI_THAUMONOMICON = 12, GUI_ARCANE_WORKBENCH = 13;
    public PlayerKnowledge playerKnowledge = new PlayerKnowledge();
    public ResearchManager researchManager = new ResearchManager();

    public void registerHandlers() { }
    public ResearchManager getResearchManager() { return researchManager; }
    public PlayerKnowledge getPlayerKnowledge() { return playerKnowledge; }
    public Map<String, ArrayList<String>> getCompletedResearch() { return playerKnowledge.researchCompleted; }
    public Map<String, AspectList> getKnownAspects() { return playerKnowledge.aspectsDiscovered; }
    public Map<String, ArrayList<String>> getScannedObjects() { return playerKnowledge.objectsScanned; }
    public Map<String, ArrayList<String>> getScannedEntities() { return playerKnowledge.entitiesScanned; }
    public Map<String, ArrayList<String>> getScannedPhenomena() { return playerKnowledge.phenomenaScanned; }

    /**
     * Builds containers for only three screens; Thaumcraft's proxy also serves its other devices,
     * such as the alchemical furnace.
     */
    @Override
    public Object getServerGuiElement(int id, EntityPlayer player, World world, int x, int y, int z) {
        Object tile = world.func_147438_o(x, y, z);
        return switch (id) {
            case GUI_CHEST_HUNGRY -> tile instanceof TileChestHungry c ? new ContainerChestHungry(player.field_71071_by, c) : null;
            case GUI_RESEARCH_TABLE -> tile instanceof TileResearchTable t ? new ContainerResearchTable(player.field_71071_by, t) : null;
            case GUI_ARCANE_WORKBENCH -> tile instanceof TileArcaneWorkbench t ? new ContainerArcaneWorkbench(player.field_71071_by, t) : null;
            default -> null;
        };
    }

    @Override
    public Object getClientGuiElement(int id, EntityPlayer player, World world, int x, int y, int z) { return null; }
}
