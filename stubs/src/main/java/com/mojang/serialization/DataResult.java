// Stand-in for DataFixerUpper's DataResult: a small working replacement, not the library.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/** Either a value or an error message. */
public final class DataResult<R> {
    public record Error(String message) {}

    private final R value;
    private final Supplier<String> message;

    private DataResult(R value, Supplier<String> message) {
        this.value = value;
        this.message = message;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    /**
     * No overload here takes a partial result; DFU's DataResult.error can carry one, which map and
     * resultOrPartial keep.
     */
    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, message);
    }

    public boolean isSuccess() {
        return message == null;
    }

    public Optional<R> result() {
        return isSuccess() ? Optional.ofNullable(value) : Optional.empty();
    }

    public Optional<Error> error() {
        return isSuccess() ? Optional.empty() : Optional.of(new Error(message.get()));
    }

    public <U> DataResult<U> map(Function<? super R, ? extends U> function) {
        return isSuccess() ? success(function.apply(value)) : error(message);
    }

    public <U> DataResult<U> flatMap(Function<? super R, ? extends DataResult<U>> function) {
        return isSuccess() ? function.apply(value) : error(message);
    }

    public DataResult<R> mapError(UnaryOperator<String> function) {
        return isSuccess() ? this : error(() -> function.apply(message.get()));
    }
}
