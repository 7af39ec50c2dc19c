package net.minecraft.world.storage;

import java.io.*;

/** Stand-in for Minecraft 1.7.10: where a world's files live. */
public interface ISaveHandler {
    File func_75765_b();
    String func_75760_g();
    File func_75758_b(String name);
}
