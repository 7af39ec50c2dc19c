package net.minecraftforge.common.util;

/** Stand-in for Forge's lazily resolved, invalidatable optional. */
public final class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);
    private final NonNullSupplier<T> supplier;
    private T value;
    private boolean valid = true;
    private LazyOptional(NonNullSupplier<T> supplier) { this.supplier = supplier; }
    public static <T> LazyOptional<T> of(NonNullSupplier<T> supplier) { return supplier == null ? empty() : new LazyOptional<>(supplier); }
    @SuppressWarnings("unchecked") public static <T> LazyOptional<T> empty() { return (LazyOptional<T>) EMPTY; }
    @SuppressWarnings("unchecked") public <X> LazyOptional<X> cast() { return (LazyOptional<X>) this; }
    private synchronized T resolveValue() {
        if (!valid || supplier == null) return null;
        if (value == null) value = supplier.get();
        return value;
    }
    public T orElse(T other) { T resolved = resolveValue(); return resolved != null ? resolved : other; }
    public <X extends Throwable> T orElseThrow(NonNullSupplier<? extends X> exceptionSupplier) throws X {
        T resolved = resolveValue();
        if (resolved == null) throw exceptionSupplier.get();
        return resolved;
    }
    /**
     * Only marks the optional invalid, unlike Forge, which also runs the listeners added to it;
     * this stub cannot hold listeners.
     */
    public void invalidate() { if (this != EMPTY) valid = false; }
}
