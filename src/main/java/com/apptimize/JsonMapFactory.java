package com.apptimize;

/**
 * Makes the scope of a tracked object: its class and, when given, its position under the key.
 */
class JsonMapFactory {
    static JsonMap create(String key, Class<?> objectClass, Class<?> parentClass) {
        return createForObject(key, objectClass, parentClass, null);
    }

    static JsonMap createForObject(String key, Class<?> objectClass, Class<?> parentClass, Integer position) {
        return new JsonMap(new ViewInfo(objectClass, position, key));
    }
}
