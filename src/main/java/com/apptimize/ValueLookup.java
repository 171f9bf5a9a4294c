package com.apptimize;

/**
 * The session values that the lookup conditions of {@link TargetingCondition} test.
 */
public interface ValueLookup {
    boolean has(String key);

    Object get(String key);
}
