package net.minecraft.scoreboard;

import java.util.*;

/** Stand-in for Minecraft 1.7.10: named objectives with per-player scores. */
public class Scoreboard {
}
