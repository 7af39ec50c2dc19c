package com.mojang.serialization;

import com.mojang.serialization.codecs.*;
import java.util.*;
import java.util.function.*;

/** Stand-in for DataFixerUpper's MapCodec: one named field of a record. */
public class MapCodec<A> {
    private final Codec<A> codec;
    private final String name;
    public MapCodec(Codec<A> codec, String name) { this.codec = codec; this.name = name; }
    public A decode(Map<?, ?> input) {
        // A missing key throws; DataFixerUpper returns an error DataResult instead.
        if (!input.containsKey(name)) throw new IllegalArgumentException("No key " + name + " in " + input);
        return codec.decode(input.get(name));
    }
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return new RecordCodecBuilder<>(this::decode, getter); }
}
