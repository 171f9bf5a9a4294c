package com.apptimize;

/**
 * Thrown when a platform method that the code needs was not found at run time.
 */
public class MissingApiException extends RuntimeException {
    public MissingApiException() {
        super();
    }
}
