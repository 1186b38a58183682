// Stand-in for DataFixerUpper's Codec: a small working replacement, not the library.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

public interface Codec<A> extends Encoder<A>, Decoder<A> {
    Codec<Integer> INT = of(new Encoder<Integer>() {
        @Override public <T> DataResult<T> encode(Integer input, DynamicOps<T> ops, T prefix) {
            return ops.mergeToPrimitive(prefix, ops.createNumeric(input));
        }
    }, new Decoder<Integer>() {
        @Override public <T> DataResult<Pair<Integer, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(number -> Pair.of(number.intValue(), ops.empty()));
        }
    });

    static <A> Codec<A> of(Encoder<A> encoder, Decoder<A> decoder) {
        return new Codec<>() {
            @Override public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return encoder.encode(input, ops, prefix);
            }

            @Override public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return decoder.decode(ops, input);
            }
        };
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    /**
     * The check runs only when decoding in this stub, so encode writes values that would fail it;
     * DFU's validate applies the same check on both encode and decode.
     */
    default Codec<A> validate(Function<A, DataResult<A>> check) {
        Codec<A> codec = this;
        return of(codec, new Decoder<A>() {
            @Override public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return codec.decode(ops, input).flatMap(pair ->
                        check.apply(pair.getFirst()).map(value -> Pair.of(value, pair.getSecond())));
            }
        });
    }

    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return of(new Encoder<List<A>>() {
            @Override public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
                List<T> values = new ArrayList<>();
                for (A value : input) {
                    DataResult<T> encoded = element.encode(value, ops, ops.empty());
                    if (!encoded.isSuccess()) return encoded;
                    values.add(encoded.result().orElseThrow());
                }
                return ops.mergeToPrimitive(prefix, ops.createList(values.stream()));
            }
        }, new Decoder<List<A>>() {
            @Override public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<A> values = new ArrayList<>();
                    for (T item : (Iterable<T>) stream::iterator) {
                        DataResult<A> decoded = element.parse(ops, item);
                        if (!decoded.isSuccess()) return DataResult.error(() -> decoded.error().orElseThrow().message());
                        values.add(decoded.result().orElseThrow());
                    }
                    return DataResult.success(Pair.of(List.copyOf(values), ops.empty()));
                });
            }
        });
    }

    /** A required field: an absent key is an error naming it. */
    default MapCodec<A> fieldOf(String name) {
        return field(this, name, false, null);
    }

    /** An absent key gives the default; a present but bad value is the error. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return field(this, name, true, defaultValue);
    }

    private static <A> MapCodec<A> field(Codec<A> codec, String name, boolean optional, A defaultValue) {
        return new MapCodec<>() {
            @Override public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) {
                T value = input.get(name);
                if (value == null) return optional ? DataResult.success(defaultValue)
                        : DataResult.error(() -> "No key " + name + " in map");
                return codec.parse(ops, value);
            }

            @Override public <T> DataResult<Map<T, T>> encode(A input, DynamicOps<T> ops, Map<T, T> map) {
                if (optional && Objects.equals(input, defaultValue)) return DataResult.success(map);
                return codec.encode(input, ops, ops.empty()).map(value -> {
                    map.put(ops.createString(name), value);
                    return map;
                });
            }
        };
    }
}
