/*
 * Null and zero-length strings both count as empty; whitespace does not.
 */
package ru.pelraro.mrgservice.utils;

public class MRGSStringUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
