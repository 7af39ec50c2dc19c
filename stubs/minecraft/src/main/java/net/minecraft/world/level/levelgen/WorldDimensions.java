package net.minecraft.world.level.levelgen;

import java.util.*;
import net.minecraft.resources.*;
import net.minecraft.world.level.*;

/** Stand-in for Minecraft 1.20.1: the dimensions a world is created with. */
public record WorldDimensions(List<ResourceKey<Level>> levels) {}
