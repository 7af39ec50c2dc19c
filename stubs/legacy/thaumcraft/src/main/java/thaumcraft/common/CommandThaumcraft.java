package thaumcraft.common;

import java.util.*;
import net.minecraft.command.*;
import net.minecraft.entity.player.*;
import net.minecraft.util.*;
import thaumcraft.api.aspects.*;
import thaumcraft.api.research.*;
import thaumcraft.common.lib.research.*;
import thaumcraft.common.lib.utils.*;
import thaumcraft.common.lib.world.*;

/** Stand-in for Thaumcraft 4: /thaumcraft research|aspect for a player in the sender's world. */
public class CommandThaumcraft extends CommandBase {
    @Override public String getCommandName() { return "thaumcraft"; }
    @Override public List<String> getCommandAliases() { return List.of("tc", "thaum"); }
    /**
     * Unlike Thaumcraft's, this command has no help or warp subcommand.
     */
    @Override public String getCommandUsage(ICommandSender sender) { return "/thaumcraft <research <player> <key|all> | aspect <player> <aspect> <amount> | biome <x> <z> <taint|magical>>"; }
    @Override public int getRequiredPermissionLevel() { return 2; }

    @Override
    public List<?> func_71516_a(ICommandSender sender, String[] args) {
        if (args.length == 1) return getListOfStringsMatchingLastWord(args, "research", "aspect", "biome");
        if (args.length == 4 && args[0].equals("biome")) return getListOfStringsMatchingLastWord(args, "taint", "magical");
        if (args.length == 3 && args[0].equals("research")) {
            List<String> keys = new ArrayList<>(List.of("all"));
            for (ResearchCategoryList list : ResearchCategories.researchCategories.values()) keys.addAll(list.research.keySet());
            return getListOfStringsMatchingLastWord(args, keys.toArray(new String[0]));
        }
        if (args.length == 3 && args[0].equals("aspect")) return getListOfStringsMatchingLastWord(args, Aspect.aspects.keySet().toArray(new String[0]));
        return null;
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        if (args.length == 4 && args[0].equals("biome")) {
            int x = Integer.parseInt(args[1]), z = Integer.parseInt(args[2]);
            Utils.setBiomeAt(sender.func_130014_f_(), x, z, args[3].equals("taint") ? ThaumcraftWorldGenerator.biomeTaint : ThaumcraftWorldGenerator.biomeMagicalForest);
            sender.func_145747_a(new ChatComponentText("Biome at " + x + "," + z + " set to " + args[3]));
            return;
        }
        if (args.length < 3) throw new WrongUsageException(getCommandUsage(sender));
        EntityPlayer player = sender.func_130014_f_() == null ? null : sender.func_130014_f_().func_72924_a(args[1]);
        if (player == null) throw new WrongUsageException("commands.generic.player.notFound");
        if (args[0].equals("research")) {
            List<String> keys = new ArrayList<>();
            if (args[2].equals("all")) ResearchCategories.researchCategories.values().forEach(l -> keys.addAll(l.research.keySet()));
            else if (ResearchCategories.getResearch(args[2]) != null) keys.add(args[2]);
            else throw new WrongUsageException("Research does not exist: " + args[2]);
            for (String key : keys) {
                Thaumcraft.proxy.getResearchManager().completeResearch(player, key);
                if (player instanceof EntityPlayerMP mp) thaumcraft.common.lib.network.PacketHandler.INSTANCE.sendTo(new thaumcraft.common.lib.network.playerdata.PacketResearchComplete(key), mp);
            }
            sender.func_145747_a(new ChatComponentText("Gave " + player.func_70005_c_() + " " + keys.size() + " research"));
            if (player != sender) player.func_145747_a(new ChatComponentText(sender.func_70005_c_() + " gave you " + keys.size() + " research"));
        } else if (args[0].equals("aspect") && args.length == 4) {
            Aspect aspect = Aspect.getAspect(args[2]);
            if (aspect == null) throw new WrongUsageException("Aspect does not exist: " + args[2]);
            Thaumcraft.proxy.playerKnowledge.addAspectPool(player.func_70005_c_(), aspect, Integer.parseInt(args[3]));
            ResearchManager.syncAspects(player);
            sender.func_145747_a(new ChatComponentText("Gave " + player.func_70005_c_() + " " + args[3] + " " + aspect.getTag()));
        } else { throw new WrongUsageException(getCommandUsage(sender)); }
    }
}
