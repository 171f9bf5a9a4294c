package com.apptimize;

/**
 * Wraps a failure of a reflective call.
 */
public class ReflectionException extends RuntimeException {
    public ReflectionException(Throwable cause) {
        super(cause);
    }
}
