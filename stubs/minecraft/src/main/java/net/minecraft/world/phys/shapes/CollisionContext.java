package net.minecraft.world.phys.shapes;

/** Stand-in for Minecraft 1.20.1: who is colliding (the stand-in only has the empty context). */
public interface CollisionContext {
    CollisionContext EMPTY = new CollisionContext() {};
    static CollisionContext m_82749_() { return EMPTY; }
}
