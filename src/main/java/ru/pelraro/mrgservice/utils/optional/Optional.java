/*
 * Small Optional where null marks absence; every empty is the same instance, and equality compares
 * the held values.
 */
package ru.pelraro.mrgservice.utils.optional;

import java.util.NoSuchElementException;

/**
 * A value that may be absent.
 */
public final class Optional<T> {
    /**
     * Held as Optional<?> and cast in empty(), which is sound because it holds no value.
     */
    private static final Optional<?> EMPTY = new Optional<>(null);

    private final T value;

    private Optional(T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> empty() {
        return (Optional<T>) EMPTY;
    }

    /**
     * Unlike ofNullable, a null here throws instead of giving empty.
     */
    public static <T> Optional<T> of(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return new Optional<>(value);
    }

    public static <T> Optional<T> ofNullable(T value) {
        return value == null ? Optional.<T>empty() : new Optional<>(value);
    }

    public boolean isPresent() {
        return value != null;
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }

    public T orElse(T other) {
        return value != null ? value : other;
    }

    @Override
    public boolean equals(Object obj) {
        // Two empties are equal, and so are any two that wrap equal values.
        return obj instanceof Optional && (value == null ? ((Optional<?>) obj).value == null : value.equals(((Optional<?>) obj).value));
    }

    @Override
    public int hashCode() {
        return value == null ? 0 : value.hashCode();
    }

    @Override
    public String toString() {
        return value == null ? "Optional.empty" : "Optional[" + value + "]";
    }
}
