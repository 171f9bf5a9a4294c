package com.apptimize;

/**
 * Creates a Named Entity class.
 * @param <E> The specific object type.
 */
public abstract class NamedEntity<E> implements Entity<E> {
    public static int count;
    private String name = Tracer.describe(this);

    public String getName() {
        return name;
    }
}
