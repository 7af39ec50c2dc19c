package thaumcraft.common.items;

import net.minecraft.block.*;
import net.minecraft.entity.*;
import net.minecraft.entity.player.*;
import net.minecraft.item.*;
import net.minecraft.util.*;
import net.minecraft.world.*;
import thaumcraft.api.research.*;
import thaumcraft.common.lib.network.*;
import thaumcraft.common.lib.network.playerdata.*;
import thaumcraft.common.lib.utils.*;
import thaumcraft.common.tiles.*;

/** Stand-in for Thaumcraft 4: the thaumometer: hold use on a target for 25 ticks to scan it. */
public class ItemThaumometer extends Item {
    private ScanResult startScan;

    public ItemThaumometer() { setMaxStackSize(1); }

    @Override public int func_77626_a(ItemStack stack) { return 25; }

    @Override
    public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player) {
        if (world.field_72995_K) {
            startScan = doScan(stack, world, player, 0);
            if (startScan != null) player.func_71008_a(stack, func_77626_a(stack));
        }
        return stack;
    }

    @Override
    public void onUsingTick(ItemStack stack, EntityPlayer player, int remaining) {
        World world = player.field_70170_p;
        if (!world.field_72995_K || startScan == null) return;
        if (!startScan.equals(doScan(stack, world, player, remaining))) {
            startScan = null;
            player.clearItemInUse();
        } else if (remaining <= 5) {
            PacketHandler.INSTANCE.sendToServer(new PacketScannedToServer(startScan, player, "@"));
            world.func_72980_b(player.field_70165_t, player.field_70163_u, player.field_70161_v, "thaumcraft:cameraclack", 0.4F, 1.0F, false);
            startScan = null;
            player.clearItemInUse();
        }
    }

    @Override
    public void func_77615_a(ItemStack stack, World world, EntityPlayer player, int remaining) { startScan = null; }

    private ScanResult doScan(ItemStack stack, World world, EntityPlayer player, int count) {
        Entity entity = Utils.entityInSight(world, player, 10);
        if (entity != null) return new ScanResult((byte) 2, 0, 0, entity, "");
        MovingObjectPosition hit = Utils.rayTrace(world, player, 10);
        if (hit == null || hit.typeOfHit != MovingObjectPosition.MovingObjectType.BLOCK) return null;
        if (world.func_147438_o(hit.blockX, hit.blockY, hit.blockZ) instanceof TileNode)
            return new ScanResult((byte) 3, 0, 0, null, "NODE" + hit.blockX + ":" + hit.blockY + ":" + hit.blockZ);
        Block block = world.func_147439_a(hit.blockX, hit.blockY, hit.blockZ);
        Item item = Item.func_150898_a(block);
        if (item == null) return null;
        return new ScanResult((byte) 1, Item.getIdFromItem(item), block.func_149692_a(world.func_72805_g(hit.blockX, hit.blockY, hit.blockZ)), null, "");
    }
}
