/*
 * Tells whether a class can be loaded, without initializing it; load or linkage failures give
 * false.
 */
package ru.pelraro.mrgservice;

public class MRGSReflection {
    public static boolean isClassExists(String className) {
        try {
            Class.forName(className, false, MRGSReflection.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
