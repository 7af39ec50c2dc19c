package net.minecraft.world.level;

import net.minecraft.world.*;

/** Stand-in for Minecraft 1.20.1: settings for a new world (the stand-in keeps its name and game mode). */
public final class LevelSettings {
    private final String name;
    private final GameType gameType;
    public LevelSettings(String name, GameType gameType, boolean hardcore, Difficulty difficulty, boolean allowCommands,
                         GameRules gameRules, WorldDataConfiguration dataConfiguration) {
        this.name = name;
        this.gameType = gameType;
    }
    public String m_46917_() { return name; }
    public GameType m_46929_() { return gameType; }
}
