/*
 * Server-side checks for Thaumcraft packets sent by a player, chosen by the packet's class name.
 * prepare returns false for any other class and true once a recognised packet passes; a failed
 * check throws IllegalArgumentException. Research-table packets first go through target, which
 * requires the player's open device to be that table and returns the table tile that the
 * combination and placement checks read. Several checks bind the packet to the sending player via
 * ThaumcraftReflection before it is used.
 */
package github.com.gengyoubo.mfcl.compat.thaumcraft;

import github.com.gengyoubo.mfcl.bridge.LegacyDeviceContainers;
import github.com.gengyoubo.mfcl.bridge.LegacyObjects;

import java.lang.reflect.Method;
import java.util.Map;

final class ThaumcraftDevicePackets {
    private static final String MISC = "thaumcraft.common.lib.network.misc.";
    private static final String PLAYER_DATA =
            "thaumcraft.common.lib.network.playerdata.";

    private ThaumcraftDevicePackets() {
    }

    static boolean prepare(
            Object packet,
            Object player,
            LegacyDeviceContainers.Descriptor device
    ) throws Exception {
        // The cases compare the full runtime class name. They are built from the two
        // package-prefix constants so that they remain compile-time constants usable as case
        // labels.
        switch (packet.getClass().getName()) {
            case MISC + "PacketFocusChangeToServer" -> validateWandControl(packet, player, true);
            case MISC + "PacketItemKeyToServer" -> validateWandControl(packet, player, false);
            case PLAYER_DATA + "PacketAspectCombinationToServer" ->
                    validateCombination(packet, player, target(packet, player, device));
            case PLAYER_DATA + "PacketAspectPlaceToServer" ->
                    validatePlacement(packet, player, target(packet, player, device));
            case PLAYER_DATA + "PacketPlayerCompleteToServer" ->
                    validateBookCompletion(packet, player);
            default -> { return false; }
        }
        return true;
    }

    /**
     * Both wand packets need a casting wand in hand. A focus change is refused for sceptres and
     * needs a focus name of at most 256 characters that is either REMOVE or a key of
     * ThaumcraftWandFocus.available. Other key packets are accepted only with key byte 1.
     */
    private static void validateWandControl(Object packet, Object player, boolean focusChange)
            throws Exception {
        ClassLoader loader = player.getClass().getClassLoader();
        Object held = LegacyObjects.heldStack(player);
        Object item = LegacyObjects.item(held);
        if (item == null || !loader.loadClass(
                "thaumcraft.common.items.wands.ItemWandCasting").isInstance(item))
            throw new IllegalArgumentException("Wand control requires a held wand");
        ThaumcraftReflection.bindPlayer(packet, player, "Wand control");
        if (focusChange) {
            boolean sceptre = (Boolean) item.getClass().getMethod(
                    "isSceptre", loader.loadClass("net.minecraft.item.ItemStack"))
                    .invoke(item, held);
            if (sceptre) throw new IllegalArgumentException("Sceptres cannot equip foci");
            String focus = (String) LegacyObjects.declared(packet, "focus");
            if (focus == null || focus.length() > 256 || (!focus.equals("REMOVE")
                    && !ThaumcraftWandFocus.available(loader, player).containsKey(focus)))
                throw new IllegalArgumentException("Focus is not in the player's inventory");
            return;
        }
        if (LegacyObjects.declaredField(packet, "key").getByte(packet) != 1)
            throw new IllegalArgumentException("Unsupported wand key");
    }

    /**
     * Rejects nothing on amounts. For aspect1 and aspect2 it overwrites the packet's ab1 and ab2
     * flags with whether the table's bonusAspects holds more than zero of that aspect, replacing
     * whatever the client sent. Only a missing aspect throws.
     */
    private static void validateCombination(Object packet, Object player, Object tile) throws Exception {
        Object bonus = tile.getClass().getField("bonusAspects").get(tile);
        Method amount = bonus.getClass().getMethod("getAmount",
                player.getClass().getClassLoader().loadClass("thaumcraft.api.aspects.Aspect"));
        for (int index = 1; index <= 2; index++) {
            Object aspect = LegacyObjects.declared(packet, "aspect" + index);
            if (aspect == null) throw new IllegalArgumentException("Unknown research aspect");
            LegacyObjects.declaredField(packet, "ab" + index).setBoolean(packet,
                    (Integer) amount.invoke(bonus, aspect) > 0);
        }
    }

    /**
     * Accepts completion type 0 or 1 only. The packet's username must equal the sender's name, the
     * packet must pass the same-dimension check, and the key must name research that
     * ResearchCategories.getResearch finds.
     */
    private static void validateBookCompletion(Object packet, Object player) throws Exception {
        int type = LegacyObjects.declaredField(packet, "type").getByte(packet);
        if (type != 0 && type != 1)
            throw new IllegalArgumentException("Unsupported research completion kind");
        if (!LegacyObjects.playerName(player).equals(LegacyObjects.declared(packet, "username")))
            throw new IllegalArgumentException("Research completion targets another player");
        ThaumcraftReflection.requireSameDimension(packet, player, "Research completion");
        String key = (String) LegacyObjects.declared(packet, "key");
        Method research = player.getClass().getClassLoader()
                .loadClass("thaumcraft.api.research.ResearchCategories")
                .getMethod("getResearch", String.class);
        if (key == null || research.invoke(null, key) == null)
            throw new IllegalArgumentException("Research completion targets unknown research");
    }

    /**
     * For a device with mod Thaumcraft, id 10, not an inventory, at (5, 64, -3), the packet passes
     * only if its x, y and z are exactly 5, 64 and -3. The tile is then read again from the world,
     * so a table removed since it was opened is caught.
     */
    private static Object target(
            Object packet,
            Object player,
            LegacyDeviceContainers.Descriptor device
    ) throws Exception {
        if (device == null || !device.mod().equals("Thaumcraft")
                || device.id() != 10 || device.inventory())
            throw new IllegalArgumentException("Research action requires the open research table");
        if (LegacyObjects.declaredField(packet, "x").getInt(packet) != device.x()
                || LegacyObjects.declaredField(packet, "y").getInt(packet) != device.y()
                || LegacyObjects.declaredField(packet, "z").getInt(packet) != device.z())
            throw new IllegalArgumentException("Research action targets another table");
        ThaumcraftReflection.bindPlayer(packet, player, "Research action");
        Object world = LegacyObjects.world(player);
        Object tile = world.getClass().getClassLoader().loadClass("net.minecraft.world.World")
                .getMethod("func_147438_o", int.class, int.class, int.class)
                .invoke(world, device.x(), device.y(), device.z());
        if (tile == null || !tile.getClass().getName()
                .equals("thaumcraft.common.tiles.TileResearchTable"))
            throw new IllegalArgumentException("Research table no longer exists");
        return tile;
    }

    /**
     * Slot 1 of the table contents must hold research notes whose func_77960_j value is below 64
     * and which have ResearchManager data. The packet's q and r bytes form a Hex whose toString
     * must already be a key in hexEntries.
     */
    private static void validatePlacement(Object packet, Object player, Object tile)
            throws Exception {
        ClassLoader loader = player.getClass().getClassLoader();
        Object note = ((Object[]) tile.getClass().getField("contents").get(tile))[1];
        Object item = LegacyObjects.item(note);
        if (item == null || !loader.loadClass(
                "thaumcraft.common.items.ItemResearchNotes").isInstance(item))
            throw new IllegalArgumentException("Research table has no editable note");
        Class<?> stackType = loader.loadClass("net.minecraft.item.ItemStack");
        if ((Integer) stackType.getMethod("func_77960_j").invoke(note) >= 64)
            throw new IllegalArgumentException("Research note is already complete");
        Object data = loader.loadClass("thaumcraft.common.lib.research.ResearchManager")
                .getMethod("getData", stackType).invoke(null, note);
        if (data == null) throw new IllegalArgumentException("Research note has no original data");
        // q and r are read as signed bytes and widened to int, so each ranges from -128 to 127.
        int q = LegacyObjects.declaredField(packet, "q").getByte(packet);
        int r = LegacyObjects.declaredField(packet, "r").getByte(packet);
        Object hex = loader.loadClass("thaumcraft.common.lib.utils.HexUtils$Hex")
                .getConstructor(int.class, int.class).newInstance(q, r);
        Map<?, ?> entries = (Map<?, ?>) data.getClass().getField("hexEntries").get(data);
        if (!entries.containsKey(hex.toString()))
            throw new IllegalArgumentException("Research note has no such hex");
    }
}
