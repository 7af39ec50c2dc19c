package net.minecraft.world.level.storage;

/** Stand-in for Minecraft 1.20.1: a well-known path inside a world folder. */
public final class LevelResource {
    public static final LevelResource f_78182_ = new LevelResource(".");
    private final String id;
    public LevelResource(String id) { this.id = id; }
    public String m_78187_() { return id; }
    @Override public String toString() { return "/" + id; }
}
