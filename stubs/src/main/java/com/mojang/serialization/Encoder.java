// Stand-in for DataFixerUpper's Encoder: a small working replacement, not the library.
package com.mojang.serialization;

public interface Encoder<A> {
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);
}
