package com.mojang.datafixers;

import com.mojang.datafixers.util.*;
import com.mojang.serialization.codecs.*;

/** Stand-in for DataFixerUpper's field products (the five-field arity only). */
public final class Products {
    private Products() {}
    public record P5<O, T1, T2, T3, T4, T5>(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2,
            RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5) {
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> instance, Function5<T1, T2, T3, T4, T5, O> function) {
            return new RecordCodecBuilder<>(map -> function.apply(t1.decode(map), t2.decode(map), t3.decode(map),
                    t4.decode(map), t5.decode(map)), value -> value);
        }
    }
}
