package com.apptimize;

/**
 * A value computed on demand.
 * @param <E> The value's type.
 */
public interface Entity<E> {
    E compute();
}
