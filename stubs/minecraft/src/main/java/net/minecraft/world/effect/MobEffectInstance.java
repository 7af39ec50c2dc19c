package net.minecraft.world.effect;

/** Stand-in for Minecraft 1.20.1: an active effect with duration and amplifier. */
public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean visible;
    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
    }
    public MobEffect m_19544_() { return effect; }
    /**
     * Only counts down, while the real tick also applies the effect.
     */
    public boolean m_19552_() { return --duration > 0; }
    @Override public String toString() {
        return effect + " x " + (amplifier + 1) + ", Duration: " + duration + (ambient ? ", ambient" : "") + (visible ? "" : ", hidden");
    }
}
