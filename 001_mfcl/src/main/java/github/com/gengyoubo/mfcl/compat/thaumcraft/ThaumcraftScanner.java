/*
 * Lets the legacy Thaumcraft thaumometer work as a held scanner: it claims the item key
 * "Thaumcraft:ItemThaumometer" and treats the legacy scan request packet as its completion signal.
 * When that packet arrives, read copies its fields into a Scan. complete then reruns the scan on
 * the server, checks that the result agrees with what the client reported, and records it through
 * ScanManager. prompt reads the scan in progress on the held item, and synchronize pushes the
 * player's research and scan lists back to that player. Every legacy class and member is reached
 * by reflection through the given loader.
 */
package github.com.gengyoubo.mfcl.compat.thaumcraft;

import github.com.gengyoubo.mfcl.bridge.LegacyHeldScanners;
import github.com.gengyoubo.mfcl.bridge.LegacyItemUse;
import github.com.gengyoubo.mfcl.bridge.LegacyObjects;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Objects;

/** Thaumometer scanning, driven entirely through reflection on the legacy classes. */
final class ThaumcraftScanner implements LegacyHeldScanners.Scanner {
    private static final String ITEM = "Thaumcraft:ItemThaumometer";
    private static final String REQUEST = "thaumcraft.common.lib.network.playerdata.PacketScannedToServer";

    private final ClassLoader loader;

    ThaumcraftScanner(ClassLoader loader) { this.loader = loader; }

    @Override public String id() { return "thaumcraft4:thaumometer"; }
    @Override public boolean supports(String key) { return ITEM.equals(key); }
    /**
     * Matches the exact class name, so a subclass of the request packet is not treated as a
     * completion.
     */
    @Override public boolean completion(Object packet) {
        return packet.getClass().getName().equals(REQUEST);
    }
    @Override public LegacyItemUse.Scan read(Object packet) throws Exception {
        return new LegacyItemUse.Scan(
                (Byte) LegacyObjects.declared(packet, "type"),
                (Integer) LegacyObjects.declared(packet, "id"),
                (Integer) LegacyObjects.declared(packet, "md"),
                (Integer) LegacyObjects.declared(packet, "entityid"),
                (String) LegacyObjects.declared(packet, "phenomena"));
    }
    @Override public String prompt(Object item) throws Exception {
        Object result = null;
        // Walks from the runtime class up through its superclasses, because the field may be
        // declared on an ancestor; the loop stops at the first non-null value, so a null found
        // lower down lets the search continue upward.
        for (Class<?> owner = item.getClass(); owner != null && result == null; owner = owner.getSuperclass()) {
            try {
                Field field = owner.getDeclaredField("startScan");
                field.setAccessible(true);
                result = field.get(item);
            } catch (NoSuchFieldException ignored) { }
        }
        // Either no class declares startScan or no scan is in progress; both give no prompt.
        if (result == null) return null;
        byte type = result.getClass().getField("type").getByte(result);
        // For type 3 the stored phenomena string is shown as it is, with no name lookup.
        if (type == 3) return (String) result.getClass().getField("phenomena").get(result);
        // The entity is only passed for type 2; id and meta are always passed, so for type 1 the
        // name comes from id and meta alone.
        return LegacyItemUse.scanTargetName(loader,
                type == 2 ? result.getClass().getField("entity").get(result) : null,
                result.getClass().getField("id").getInt(result),
                result.getClass().getField("meta").getInt(result));
    }
    @Override public boolean complete(Object worldObject, Object playerObject, Object handObject,
            LegacyItemUse.Scan reported, String researchKey) throws Exception {
        Class<?> stack = loader.loadClass("net.minecraft.item.ItemStack");
        Class<?> player = loader.loadClass("net.minecraft.entity.player.EntityPlayer");
        Object thaumometer = stack.getMethod("func_77973_b").invoke(handObject);
        Method doScan = thaumometer.getClass().getDeclaredMethod("doScan", stack,
                loader.loadClass("net.minecraft.world.World"), player, int.class);
        doScan.setAccessible(true);
        // Reruns the scan with the player's own held stack, world and player, with 0 as the final
        // argument; null means nothing could be scanned, so the report is rejected.
        Object scan = doScan.invoke(thaumometer, handObject, worldObject, playerObject, 0);
        if (scan == null) return false;
        Class<?> type = scan.getClass();
        Object entity = type.getField("entity").get(scan);
        // Operator precedence makes the last clause read (type != 2 || (entity != null && ids
        // equal)). So with reported type 1, id 5, meta 0, only type, id, meta and phenomena must
        // match. With type 2, the server's scanned entity must also exist and carry the reported
        // entity id.
        boolean same = type.getField("type").getByte(scan) == reported.type()
                && type.getField("id").getInt(scan) == reported.id()
                && type.getField("meta").getInt(scan) == reported.meta()
                && Objects.equals(type.getField("phenomena").get(scan), reported.phenomena())
                && (reported.type() != 2 || entity != null
                && LegacyObjects.entityId(entity) == reported.entityId());
        if (!same) return false;
        // completeScan is static, so it is invoked on null with the server-side scan result, and
        // its Boolean return becomes the outcome.
        return (Boolean) loader.loadClass("thaumcraft.common.lib.research.ScanManager")
                .getMethod("completeScan", player,
                        loader.loadClass("thaumcraft.api.research.ScanResult"), String.class)
                .invoke(null, playerObject, scan, "@");
    }

    /**
     * Builds each of the five sync packets from the player and sends it to that same player;
     * sendTo takes an EntityPlayerMP, so the call fails for any other player object.
     */
    static void synchronize(ClassLoader loader, Object player) throws Exception {
        Object network = ThaumcraftReflection.packetHandler(loader);
        Method send = network.getClass().getMethod("sendTo",
                loader.loadClass("cpw.mods.fml.common.network.simpleimpl.IMessage"),
                loader.loadClass("net.minecraft.entity.player.EntityPlayerMP"));
        Class<?> playerClass = loader.loadClass("net.minecraft.entity.player.EntityPlayer");
        String[] packets = { "PacketSyncResearch", "PacketSyncAspects",
                "PacketSyncScannedItems", "PacketSyncScannedEntities", "PacketSyncScannedPhenomena" };
        for (String name : packets) {
            Object message = loader.loadClass("thaumcraft.common.lib.network.playerdata." + name)
                    .getConstructor(playerClass).newInstance(player);
            send.invoke(network, message, player);
        }
    }
}
