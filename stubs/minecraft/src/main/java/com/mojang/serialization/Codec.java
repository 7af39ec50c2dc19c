package com.mojang.serialization;

/** Stand-in for DataFixerUpper's Codec, reduced to decoding a parsed JSON-like tree (maps, numbers, strings). */
@FunctionalInterface public interface Codec<A> {
    A decode(Object input);
    default MapCodec<A> fieldOf(String name) { return new MapCodec<>(this, name); }
    static Codec<Integer> intRange(int min, int max) {
        return input -> {
            int value = ((Number) input).intValue();
            if (value < min || value > max) throw new IllegalArgumentException("Value " + value + " outside of range [" + min + ":" + max + "]");
            return value;
        };
    }
}
