package com.apptimize;

/**
 * A value of type {@code V} held by a view of type {@code W}.
 */
public interface ViewAttribute<V, W> {
}
