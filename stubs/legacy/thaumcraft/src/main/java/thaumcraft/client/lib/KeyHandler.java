package thaumcraft.client.lib;

import cpw.mods.fml.client.registry.*;
import cpw.mods.fml.common.eventhandler.*;
import cpw.mods.fml.common.gameevent.*;
import java.util.*;
import net.minecraft.client.*;
import net.minecraft.client.settings.*;
import net.minecraft.entity.player.*;
import net.minecraft.item.*;
import thaumcraft.api.wands.*;
import thaumcraft.common.items.wands.*;
import thaumcraft.common.lib.network.*;
import thaumcraft.common.lib.network.misc.*;

/** Stand-in for Thaumcraft 4: F cycles the held wand's focus through those in the inventory, G toggles the wand. */
public class KeyHandler {
    public final KeyBinding keyF = new KeyBinding("Change Wand Focus", 33, "key.categories.misc");
    public final KeyBinding keyH = new KeyBinding("Misc Wand Toggle", 34, "key.categories.misc");

    public KeyHandler() { ClientRegistry.registerKeyBinding(keyF); ClientRegistry.registerKeyBinding(keyH); }

    @SubscribeEvent
    public void keyInput(InputEvent.KeyInputEvent event) {
        Minecraft mc = Minecraft.func_71410_x();
        EntityPlayer player = mc == null ? null : mc.field_71439_g;
        ItemStack held = player == null ? null : player.getHeldItem();
        if (held == null || !(held.func_77973_b() instanceof ItemWandCasting wand)) return;
        if (keyF.func_151468_f()) PacketHandler.INSTANCE.sendToServer(new PacketFocusChangeToServer(player, nextFocus(player, wand, held)));
        if (keyH.func_151468_f()) PacketHandler.INSTANCE.sendToServer(new PacketItemKeyToServer(player, 1));
    }

    private static String nextFocus(EntityPlayer player, ItemWandCasting wand, ItemStack held) {
        TreeSet<String> keys = new TreeSet<>();
        for (ItemStack stack : player.field_71071_by.field_70462_a)
            if (stack != null && stack.func_77973_b() instanceof ItemFocusBasic focus) keys.add(focus.getSortingHelper(stack));
        ItemStack current = wand.getFocusItem(held);
        String after = current == null ? null : keys.higher(((ItemFocusBasic) current.func_77973_b()).getSortingHelper(current));
        if (current == null) after = keys.isEmpty() ? "REMOVE" : keys.first();
        return after == null ? "REMOVE" : after;
    }
}
