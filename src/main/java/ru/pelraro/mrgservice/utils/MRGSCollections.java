package ru.pelraro.mrgservice.utils;

import java.util.Collection;

import ru.pelraro.mrgservice.utils.optional.Optional;

public class MRGSCollections {
    public interface Predicate<T, K> {
        boolean match(T item, K key);
    }

    /**
     * The first item that matches the key, or empty; a null collection has none.
     */
    public static <T, K> Optional<T> find(Collection<T> collection, K key, Predicate<T, K> predicate) {
        if (collection != null) {
            for (T item : collection) {
                if (predicate.match(item, key)) {
                    return Optional.ofNullable(item);
                }
            }
        }
        return Optional.empty();
    }
}
