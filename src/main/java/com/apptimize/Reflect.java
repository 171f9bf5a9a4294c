/*
 * Finds a method declared directly on a class, not an inherited one, and turns off its access
 * checks so that private methods can be called.
 */
package com.apptimize;

import java.lang.reflect.Method;

/**
 * Plain reflection look-ups.
 */
class Reflect {
    static boolean isAvailable() {
        return true;
    }

    static Method findMethod(Class<?> type, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        Method method = type.getDeclaredMethod(name, parameterTypes);
        method.setAccessible(true);
        return method;
    }
}
