/*
 * Loads a class by name; throws ClassNotFoundException when none exists.
 */
package com.elderex.beacon.obfuscated;

public class ReflectiveLoader {

    public static Class<?> loadClass(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }

}
