// Stand-in for DataFixerUpper's RecordCodecBuilder: a small working replacement, not the library.
// It covers the two group arities that src/ uses (4 and 6 fields).
package com.mojang.serialization.codecs;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Decoder;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Encoder;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/** One field of a record (a map codec and its getter), or the whole record once applied. */
public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> codec;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> codec, Function<O, F> getter) {
        this.codec = codec;
        this.getter = getter;
    }

    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        MapCodec<O> record = builder.apply(new Instance<>()).codec;
        return Codec.of(new Encoder<O>() {
            @Override public <T> DataResult<T> encode(O input, DynamicOps<T> ops, T prefix) {
                return record.encode(input, ops, new LinkedHashMap<>()).flatMap(map -> ops.mergeToMap(prefix, map));
            }
        }, new Decoder<O>() {
            @Override public <T> DataResult<Pair<O, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> record.decode(ops, map)).map(value -> Pair.of(value, ops.empty()));
            }
        });
    }

    /** Decodes the fields in order, stopping at the first error, and builds the record. */
    private static <O> RecordCodecBuilder<O, O> build(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> factory) {
        return new RecordCodecBuilder<>(new MapCodec<O>() {
            @Override public <T> DataResult<O> decode(DynamicOps<T> ops, MapLike<T> input) {
                Object[] values = new Object[fields.size()];
                // Decoding stops at the first failing field and returns only its message; DFU's
                // record codec decodes every field and joins the messages of all failing ones with
                // semicolons.
                for (int index = 0; index < values.length; index++) {
                    DataResult<?> value = fields.get(index).codec.decode(ops, input);
                    if (!value.isSuccess()) return DataResult.error(() -> value.error().orElseThrow().message());
                    values[index] = value.result().orElse(null);
                }
                return DataResult.success(factory.apply(values));
            }

            @Override public <T> DataResult<Map<T, T>> encode(O input, DynamicOps<T> ops, Map<T, T> map) {
                DataResult<Map<T, T>> result = DataResult.success(map);
                for (RecordCodecBuilder<O, ?> field : fields) result = result.flatMap(built -> field.encodeInto(input, ops, built));
                return result;
            }
        }, Function.identity());
    }

    private <T> DataResult<Map<T, T>> encodeInto(O input, DynamicOps<T> ops, Map<T, T> map) {
        return codec.encode(getter.apply(input), ops, map);
    }

    public interface Function4<A, B, C, D, R> {
        R apply(A a, B b, C c, D d);
    }

    public interface Function6<A, B, C, D, E, G, R> {
        R apply(A a, B b, C c, D d, E e, G g);
    }

    public static final class Instance<O> {
        public <A, B, C, D> P4<O, A, B, C, D> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b,
                RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d) {
            return new P4<>(List.of(a, b, c, d));
        }

        public <A, B, C, D, E, G> P6<O, A, B, C, D, E, G> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b,
                RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e,
                RecordCodecBuilder<O, G> g) {
            return new P6<>(List.of(a, b, c, d, e, g));
        }
    }

    @SuppressWarnings("unchecked")
    public record P4<O, A, B, C, D>(List<RecordCodecBuilder<O, ?>> fields) {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function4<A, B, C, D, O> factory) {
            return build(fields, v -> factory.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3]));
        }
    }

    @SuppressWarnings("unchecked")
    public record P6<O, A, B, C, D, E, G>(List<RecordCodecBuilder<O, ?>> fields) {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function6<A, B, C, D, E, G, O> factory) {
            return build(fields, v -> factory.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4], (G) v[5]));
        }
    }
}
