package com.apptimize;

import java.lang.reflect.Method;

/**
 * Looks up the setter of a view property, and its getter by the bean naming rule.
 */
class Reflection {
    private static final String SETTER_PREFIX = "set";
    private static final String[] GETTER_PREFIXES = {"get", "is"};

    static <V> Target<V> findMethod(Class<V> viewClass, Class<?> valueClass, String name) {
        return new Target<V>(viewClass, valueClass, name);
    }

    /**
     * The view class, value class and setter name of a property.
     */
    static class Target<V> {
        private final Class<V> viewClass;
        private final Class<?> valueClass;
        private final String name;

        Target(Class<V> viewClass, Class<?> valueClass, String name) {
            this.viewClass = viewClass;
            this.valueClass = valueClass;
            this.name = name;
        }

        Class<V> getViewClass() {
            return viewClass;
        }

        Method getMethod() throws NoSuchMethodException {
            return viewClass.getMethod(name, valueClass);
        }

        Method getGetter() throws NoSuchMethodException {
            if (name.startsWith(SETTER_PREFIX)) {
                String property = name.substring(SETTER_PREFIX.length());
                for (String prefix : GETTER_PREFIXES) {
                    try {
                        return viewClass.getMethod(prefix + property);
                    } catch (NoSuchMethodException e) {
                        // try the next prefix
                    }
                }
            }
            throw new NoSuchMethodException(name);
        }
    }
}
