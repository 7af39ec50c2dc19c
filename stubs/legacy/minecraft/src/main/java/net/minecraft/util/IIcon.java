package net.minecraft.util;

/** Stand-in for Minecraft 1.7.10: a texture atlas region with its name. */
public interface IIcon {
    float func_94209_e();
    float func_94212_f();
    float func_94206_g();
    float func_94210_h();
    String func_94215_i();

    default float getMinU() { return func_94209_e(); }
    default float getMaxU() { return func_94212_f(); }
    default float getMinV() { return func_94206_g(); }
    default float getMaxV() { return func_94210_h(); }
}
