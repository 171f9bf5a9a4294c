package com.apptimize;

/**
 * Thrown when a value cannot be converted between its JSON form and its view form.
 */
public class ConversionException extends RuntimeException {
    public ConversionException(String message) {
        super(message);
    }
}
