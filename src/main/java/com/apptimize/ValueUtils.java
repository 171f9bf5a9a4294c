/*
 * Compares a value with a target by delegating to JsonMaps.isSame, adding no rule of its own.
 */
package com.apptimize;

class ValueUtils {
    static boolean matches(Object value, Object target) {
        return JsonMaps.isSame(value, target);
    }
}
