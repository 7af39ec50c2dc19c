package thaumcraft.common.lib.research;

import java.util.*;
import net.minecraft.entity.*;
import net.minecraft.entity.player.*;
import net.minecraft.item.*;
import thaumcraft.api.*;
import thaumcraft.api.aspects.*;
import thaumcraft.api.research.*;
import thaumcraft.common.*;

/** Stand-in for Thaumcraft 4: turns a finished scan into discovered aspects and aspect pool points. */
public class ScanManager {
    public static AspectList getScanAspects(ScanResult scan) {
        if (scan.type == 1) {
            Item item = Item.func_150899_d(scan.id);
            return item == null ? null : ThaumcraftApi.getObjectTags(new ItemStack(item, 1, scan.meta));
        }
        if (scan.type == 2) return scan.entity == null ? null : ThaumcraftApi.entityTags.get(EntityList.getEntityString(scan.entity));
        // Any phenomenon whose name starts with NODE gives the same fixed magic and air pair here,
        // while Thaumcraft derives a node's scan aspects from that node.
        if (scan.type == 3 && scan.phenomena.startsWith("NODE")) return new AspectList().add(Aspect.MAGIC, 2).add(Aspect.AIR, 1);
        return null;
    }

    public static boolean completeScan(EntityPlayer player, ScanResult scan, String prefix) {
        AspectList aspects = getScanAspects(scan);
        if (aspects == null || aspects.size() == 0) return false;
        String name = player.func_70005_c_();
        String key;
        ArrayList<String> done;
        if (scan.type == 1) {
            key = prefix + scan.id + ":" + scan.meta;
            done = Thaumcraft.proxy.getScannedObjects().computeIfAbsent(name, k -> new ArrayList<>());
        } else if (scan.type == 2) {
            key = prefix + EntityList.getEntityString(scan.entity);
            done = Thaumcraft.proxy.getScannedEntities().computeIfAbsent(name, k -> new ArrayList<>());
        } else {
            key = prefix + scan.phenomena;
            done = Thaumcraft.proxy.getScannedPhenomena().computeIfAbsent(name, k -> new ArrayList<>());
        }
        if (done.contains(key)) return false;
        done.add(key);
        aspects.aspects.forEach((a, n) -> Thaumcraft.proxy.playerKnowledge.addAspectPool(name, a, n));
        return true;
    }
}
