package net.minecraft.world.level.block.state;

import java.util.function.*;

/** Stand-in for Minecraft 1.20.1: the base of blocks, carrying their settings. */
public abstract class BlockBehaviour {
    protected final Properties f_60439_;
    protected BlockBehaviour(Properties properties) { this.f_60439_ = properties; }
    public Properties m_49957_() { return f_60439_; }
    public static class Properties {
        public float hardness;
        public float resistance;
        public ToIntFunction<BlockState> light = state -> 0;
        public boolean canOcclude = true;
        public boolean hasCollision = true;
        public boolean air;
        public boolean replaceable;
        public boolean randomTicks;
        public static Properties m_284310_() { return new Properties(); }
        public Properties m_60913_(float hardness, float resistance) {
            this.hardness = hardness;
            this.resistance = resistance;
            return this;
        }
        public Properties m_60953_(ToIntFunction<BlockState> light) { this.light = light; return this; }
        public Properties m_60955_() { canOcclude = false; return this; }
        public Properties m_60910_() { hasCollision = false; canOcclude = false; return this; }
        public Properties m_60977_() { randomTicks = true; return this; }
        public Properties m_280170_() { replaceable = true; return this; }
        /**
         * Also turns off collision and occlusion and marks the block replaceable; the real air()
         * only sets the air flag.
         */
        public Properties m_60996_() { air = true; return m_60910_().m_280170_(); }
    }
}
