package net.minecraft.util;

/** Stand-in for Minecraft 1.7.10: the signed-in user. */
public class Session {
    private final String username, playerID;

    /**
     * Token and type are discarded here; the game's Session keeps them.
     */
    public Session(String username, String playerID, String token, String type) { this.username = username; this.playerID = playerID; }

    public String func_111285_a() { return username; }
}
