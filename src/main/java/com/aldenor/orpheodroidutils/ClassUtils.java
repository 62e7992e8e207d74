package com.aldenor.orpheodroidutils;

/**
 * Loads classes named in the configuration (activities, factories, strategies).
 */
public class ClassUtils {

    /** The class of that name, or null if there is none. */
    public static Class<?> getClassFromClassName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** A new instance made by the no-argument constructor, or null on failure. */
    public static Object newInstanceFromClassName(String className) {
        Class<?> clazz = getClassFromClassName(className);
        if (clazz == null) {
            return null;
        }
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
