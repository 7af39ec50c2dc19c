package net.minecraft.world;

/** Stand-in for Minecraft 1.20.1: an interaction outcome with the resulting object. */
public class InteractionResultHolder<T> {
    private final InteractionResult result;
    private final T object;
    public InteractionResultHolder(InteractionResult result, T object) { this.result = result; this.object = object; }
    public static <T> InteractionResultHolder<T> m_19096_(T value) {
        return new InteractionResultHolder<>(InteractionResult.CONSUME, value);
    }
    public static <T> InteractionResultHolder<T> m_19098_(T value) { return new InteractionResultHolder<>(InteractionResult.PASS, value); }
    public static <T> InteractionResultHolder<T> m_19100_(T value) { return new InteractionResultHolder<>(InteractionResult.FAIL, value); }
    public InteractionResult m_19089_() { return result; }
    public T m_19095_() { return object; }
}
