package net.minecraft.command;

import net.minecraft.util.*;
import net.minecraft.world.*;

/** Stand-in for Minecraft 1.7.10: who runs a command. */
public interface ICommandSender {
    String func_70005_c_();
    IChatComponent func_145748_c_();
    void func_145747_a(IChatComponent message);
    boolean func_70003_b(int level, String command);
    ChunkCoordinates func_82114_b();
    World func_130014_f_();
}
