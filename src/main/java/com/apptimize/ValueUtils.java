package com.apptimize;

class ValueUtils {
    static boolean matches(Object value, Object target) {
        return value == null ? target == null : value.equals(target);
    }
}
