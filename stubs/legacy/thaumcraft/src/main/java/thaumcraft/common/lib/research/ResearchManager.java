package thaumcraft.common.lib.research;

import java.io.*;
import java.util.*;
import net.minecraft.entity.player.*;
import net.minecraft.item.*;
import net.minecraft.nbt.*;
import thaumcraft.api.aspects.*;
import thaumcraft.api.research.*;
import thaumcraft.common.*;
import thaumcraft.common.config.*;
import thaumcraft.common.lib.network.*;
import thaumcraft.common.lib.network.playerdata.*;
import thaumcraft.common.lib.utils.*;

/** Stand-in for Thaumcraft 4: research completion, knowledge NBT and research notes. */
public class ResearchManager {
    private static final String[][] SCANS = { { "THAUMCRAFT.SCAN.OBJECTS", "o" }, { "THAUMCRAFT.SCAN.ENTITIES", "e" }, { "THAUMCRAFT.SCAN.PHENOMENA", "p" } };

    private static CommonProxy proxy() { return Thaumcraft.proxy; }

    public static ArrayList<String> getResearchForPlayer(String player) { return proxy().getCompletedResearch().computeIfAbsent(player, k -> new ArrayList<>()); }

    public static boolean isResearchComplete(String player, String key) {
        List<String> done = proxy().getCompletedResearch().get(player);
        return done != null && done.contains(key);
    }

    public static boolean doesPlayerHaveRequisites(String player, String key) {
        ResearchItem item = ResearchCategories.getResearch(key);
        if (item == null) return false;
        if (item.parents != null) for (String parent : item.parents) if (!isResearchComplete(player, parent)) return false;
        return true;
    }

    public void completeResearch(EntityPlayer player, String key) {
        String name = player.func_70005_c_();
        List<String> done = getResearchForPlayer(name);
        if (done.contains(key)) return;
        done.add(key);
        ResearchItem item = ResearchCategories.getResearch(key);
        if (item != null && item.siblings != null) for (String sibling : item.siblings) completeResearch(player, sibling);
    }

    public static void syncAspects(EntityPlayer player) {
        if (player instanceof EntityPlayerMP mp) PacketHandler.INSTANCE.sendTo(new PacketSyncAspects(player), mp);
    }

    private static NBTTagList strings(List<String> values) {
        NBTTagList list = new NBTTagList();
        if (values != null) values.forEach(list::appendTag);
        return list;
    }

    private static ArrayList<String> strings(NBTTagList list) {
        ArrayList<String> out = new ArrayList<>();
        for (int i = 0; i < list.tagCount(); i++) out.add(list.getStringTagAt(i));
        return out;
    }

    public static void saveResearchNBT(NBTTagCompound tag, EntityPlayer player) { tag.func_74782_a("THAUMCRAFT.RESEARCH", strings(getResearchForPlayer(player.func_70005_c_()))); }

    public static void loadResearchNBT(NBTTagCompound tag, EntityPlayer player) {
        if (tag.func_74764_b("THAUMCRAFT.RESEARCH")) proxy().getCompletedResearch().put(player.func_70005_c_(), strings(tag.getTagList("THAUMCRAFT.RESEARCH")));
    }

    public static void saveAspectNBT(NBTTagCompound tag, EntityPlayer player) {
        AspectList list = proxy().getKnownAspects().get(player.func_70005_c_());
        NBTTagCompound aspects = new NBTTagCompound();
        if (list != null) list.aspects.forEach((aspect, amount) -> aspects.func_74768_a(aspect.getTag(), amount));
        tag.func_74782_a("THAUMCRAFT.ASPECTS", aspects);
    }

    public static void loadAspectNBT(NBTTagCompound tag, EntityPlayer player) {
        if (!tag.func_74764_b("THAUMCRAFT.ASPECTS")) return;
        AspectList list = new AspectList();
        NBTTagCompound aspects = tag.func_74775_l("THAUMCRAFT.ASPECTS");
        for (String key : aspects.func_150296_c()) if (Aspect.getAspect(key) != null) list.aspects.put(Aspect.getAspect(key), aspects.getInteger(key));
        proxy().getKnownAspects().put(player.func_70005_c_(), list);
    }

    private static Map<String, ArrayList<String>> scanMap(String kind) {
        return kind.equals("o") ? proxy().getScannedObjects() : kind.equals("e") ? proxy().getScannedEntities() : proxy().getScannedPhenomena();
    }

    public static void saveScannedNBT(NBTTagCompound tag, EntityPlayer player) { for (String[] scan : SCANS) tag.func_74782_a(scan[0], strings(scanMap(scan[1]).get(player.func_70005_c_()))); }

    public static void loadScannedNBT(NBTTagCompound tag, EntityPlayer player) {
        for (String[] scan : SCANS) if (tag.func_74764_b(scan[0])) scanMap(scan[1]).put(player.func_70005_c_(), strings(tag.getTagList(scan[0])));
    }

    public static void loadPlayerData(EntityPlayer player, File file, File backup, boolean legacy) {
        String name = player.func_70005_c_();
        for (File source : new File[] { file, backup }) {
            if (source == null || !source.exists()) continue;
            try (FileInputStream in = new FileInputStream(source)) {
                NBTTagCompound tag = CompressedStreamTools.func_152457_a(in.readAllBytes(), new NBTSizeTracker(2097152));
                loadResearchNBT(tag, player);
                loadAspectNBT(tag, player);
                loadScannedNBT(tag, player);
                break;
            } catch (Exception unreadable) {
            }
        }
        getResearchForPlayer(name);
        if (!proxy().getKnownAspects().containsKey(name)) {
            for (Aspect aspect : Aspect.aspects.values()) if (aspect.isPrimal()) proxy().playerKnowledge.addAspectPool(name, aspect, 5);
        }
        for (String[] scan : SCANS) scanMap(scan[1]).computeIfAbsent(name, k -> new ArrayList<>());
    }

    public static ItemStack createNote(String key, int color) {
        ResearchItem research = ResearchCategories.getResearch(key);
        ResearchNoteData data = new ResearchNoteData();
        data.key = key;
        data.color = color;
        int radius = 1 + Math.min(research == null ? 1 : research.complexity, 3);
        data.hexes.putAll(HexUtils.generateHexes(radius));
        List<Aspect> roots = new ArrayList<>();
        if (research != null) for (Map.Entry<Aspect, Integer> e : research.tags.aspects.entrySet()) roots.add(e.getKey());
        List<HexUtils.Hex> rim = new ArrayList<>();
        for (HexUtils.Hex hex : data.hexes.values()) if (hex.ring() == radius) rim.add(hex);
        for (HexUtils.Hex hex : data.hexes.values()) data.hexEntries.put(hex.toString(), new ResearchNoteData.HexEntry(null, 0));
        for (int i = 0; i < roots.size(); i++) data.hexEntries.put(rim.get(i * rim.size() / roots.size()).toString(), new ResearchNoteData.HexEntry(roots.get(i), 1));
        ItemStack note = new ItemStack(ConfigItems.itemResearchNotes, 1, 0);
        updateData(note, data);
        return note;
    }

    public static ResearchNoteData getData(ItemStack note) {
        NBTTagCompound tag = note == null ? null : note.func_77978_p();
        if (tag == null || !tag.func_74764_b("key")) return null;
        ResearchNoteData data = new ResearchNoteData();
        data.key = tag.func_74779_i("key");
        data.color = tag.getInteger("color");
        data.complete = tag.getBoolean("complete");
        NBTTagList grid = tag.getTagList("hexgrid");
        for (int i = 0; i < grid.tagCount(); i++) {
            NBTTagCompound hex = grid.getCompoundTagAt(i);
            HexUtils.Hex h = new HexUtils.Hex(hex.getByte("hexq"), hex.getByte("hexr"));
            data.hexes.put(h.toString(), h);
            data.hexEntries.put(h.toString(), new ResearchNoteData.HexEntry(Aspect.getAspect(hex.func_74779_i("aspect")), hex.getByte("type")));
        }
        return data;
    }

    public static void updateData(ItemStack note, ResearchNoteData data) {
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74778_a("key", data.key);
        tag.func_74768_a("color", data.color);
        tag.setBoolean("complete", data.complete);
        NBTTagList grid = new NBTTagList();
        for (HexUtils.Hex h : data.hexes.values()) {
            NBTTagCompound hex = new NBTTagCompound();
            ResearchNoteData.HexEntry entry = data.hexEntries.get(h.toString());
            hex.setByte("hexq", (byte) h.q);
            hex.setByte("hexr", (byte) h.r);
            hex.setByte("type", (byte) entry.type);
            if (entry.aspect != null) hex.func_74778_a("aspect", entry.aspect.getTag());
            grid.appendTag(hex);
        }
        tag.func_74782_a("hexgrid", grid);
        note.func_77982_d(tag);
        if (data.complete) note.setItemDamage(64);
    }

    public static boolean checkResearchCompletion(ResearchNoteData data) {
        List<String> roots = new ArrayList<>();
        data.hexEntries.forEach((k, e) -> { if (e.type == 1) roots.add(k); });
        if (roots.isEmpty()) return false;
        Set<String> seen = new HashSet<>(List.of(roots.get(0)));
        Deque<String> todo = new ArrayDeque<>(seen);
        while (!todo.isEmpty()) {
            String at = todo.pop();
            Aspect here = data.hexEntries.get(at).aspect;
            for (HexUtils.Hex n : data.hexes.get(at).neighbours()) {
                ResearchNoteData.HexEntry next = data.hexEntries.get(n.toString());
                if (next == null || next.aspect == null || seen.contains(n.toString()) || !related(here, next.aspect)) continue;
                seen.add(n.toString());
                todo.push(n.toString());
            }
        }
        return seen.containsAll(roots);
    }

    private static boolean related(Aspect a, Aspect b) {
        return Arrays.asList(a.getComponents()).contains(b) || Arrays.asList(b.getComponents()).contains(a);
    }
}
