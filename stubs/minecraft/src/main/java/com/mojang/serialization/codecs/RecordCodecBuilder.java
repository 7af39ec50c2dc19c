package com.mojang.serialization.codecs;

import com.mojang.datafixers.*;
import com.mojang.serialization.*;
import java.util.*;
import java.util.function.*;

/** Stand-in for DataFixerUpper's RecordCodecBuilder: decodes record fields from a map and builds the record. */
public class RecordCodecBuilder<O, F> {
    private final Function<Map<?, ?>, F> decoder;
    private final Function<O, F> getter;
    public RecordCodecBuilder(Function<Map<?, ?>, F> decoder, Function<O, F> getter) { this.decoder = decoder; this.getter = getter; }
    public F decode(Map<?, ?> input) { return decoder.apply(input); }
    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> record = builder.apply(new Instance<>());
        // Bad input throws here; DataFixerUpper's codecs return an error DataResult.
        return input -> record.decode((Map<?, ?>) input);
    }
    public static final class Instance<O> {
        public <T1, T2, T3, T4, T5> Products.P5<O, T1, T2, T3, T4, T5> group(RecordCodecBuilder<O, T1> t1,
                RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4,
                RecordCodecBuilder<O, T5> t5) { return new Products.P5<>(t1, t2, t3, t4, t5); }
    }
}
