// Stand-in for DataFixerUpper's MapCodec: a small working replacement, not the library.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;
import java.util.function.Function;

/** Reads and writes one field of a map. */
public interface MapCodec<A> {
    <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input);

    /** Adds this field to the map being built. */
    <T> DataResult<Map<T, T>> encode(A input, DynamicOps<T> ops, Map<T, T> map);

    default <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }
}
