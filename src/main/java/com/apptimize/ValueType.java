package com.apptimize;

import java.util.List;
import java.util.Set;

/**
 * The kind of value something takes, with its class: the value kinds of targeting conditions
 * and the value types of view bindings.
 */
public final class ValueType<T> {
    static boolean flag;

    public static final ValueType<Object> SINGLE = new ValueType<Object>(Object.class);
    public static final ValueType<List> LIST = new ValueType<List>(List.class);
    public static final ValueType<Set> SET = new ValueType<Set>(Set.class);
    public static final ValueType<List> COMPOUND = new ValueType<List>(List.class);
    public static final ValueType<String> LOOKUP = new ValueType<String>(String.class);
    public static final ValueType<Object> UNKNOWN = new ValueType<Object>(Object.class);
    public static final ValueType<Boolean> BOOLEAN = new ValueType<Boolean>(Boolean.class);

    private final Class<T> valueClass;

    private ValueType(Class<T> valueClass) {
        this.valueClass = valueClass;
    }

    public Class<T> getValueClass() {
        return valueClass;
    }
}
