package com.apptimize;

/**
 * Which of the SDK's two databases a {@link Store} uses.
 */
public enum StoreType {
    DEFAULT,
    ALTERNATE
}
