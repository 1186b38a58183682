// Stand-in for DataFixerUpper's MapLike: a small working replacement, not the library.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.stream.Stream;

/** A map node of a tree; get returns null for an absent key. */
public interface MapLike<T> {
    T get(String key);

    Stream<Pair<T, T>> entries();
}
