package net.minecraft.entity.player;

import com.mojang.authlib.*;
import net.minecraft.inventory.*;
import net.minecraft.network.*;
import net.minecraft.server.management.*;
import net.minecraft.stats.*;
import net.minecraft.world.*;

/** Stand-in for Minecraft 1.7.10: the server-side player. */
public class EntityPlayerMP extends EntityPlayer {
    public final ItemInWorldManager field_71134_c;
    private StatisticsFile field_147103_bO;
    public NetHandlerPlayServer field_71135_a;

    public EntityPlayerMP(World world, GameProfile profile, ItemInWorldManager manager) {
        super(world, profile);
        field_71134_c = manager;
        manager.field_73090_b = this;
    }

    /**
     * Only sets the container; Minecraft also sends the open-window packet.
     */
    public void func_71007_a(IInventory inventory) { field_71070_bA = new ContainerChest(field_71071_by, inventory); }
}
