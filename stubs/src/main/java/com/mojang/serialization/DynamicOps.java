// Stand-in for DataFixerUpper's DynamicOps: a small working replacement, not the library.
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

/** Reads and writes one tree format (see JsonOps). */
public interface DynamicOps<T> {
    T empty();

    T createString(String value);

    T createNumeric(Number value);

    T createList(Stream<T> values);

    DataResult<String> getStringValue(T input);

    DataResult<Number> getNumberValue(T input);

    DataResult<MapLike<T>> getMap(T input);

    DataResult<Stream<T>> getStream(T input);

    DataResult<T> mergeToPrimitive(T prefix, T value);

    DataResult<T> mergeToMap(T prefix, Map<T, T> values);
}
