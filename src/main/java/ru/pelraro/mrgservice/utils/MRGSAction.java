/*
 * Callback that receives an Optional result.
 */
package ru.pelraro.mrgservice.utils;

import ru.pelraro.mrgservice.utils.optional.Optional;

public interface MRGSAction<T> {
    void execute(Optional<T> object);
}
