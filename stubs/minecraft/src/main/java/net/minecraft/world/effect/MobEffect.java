package net.minecraft.world.effect;

/** Stand-in for Minecraft 1.20.1: a status effect, known by its numeric id 1..33. */
public class MobEffect {
    private static final MobEffect[] BY_ID = new MobEffect[34];
    private final int id;
    private MobEffect(int id) { this.id = id; }
    public static synchronized MobEffect m_19453_(int id) {
        if (id < 1 || id >= BY_ID.length) { return null; }
        return BY_ID[id] != null ? BY_ID[id] : (BY_ID[id] = new MobEffect(id));
    }
    @Override public String toString() { return "MobEffect#" + id; }
}
