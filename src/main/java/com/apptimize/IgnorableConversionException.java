package com.apptimize;

/**
 * A conversion failure that is expected for some views and only logged in debug builds.
 */
public class IgnorableConversionException extends ConversionException {
    public IgnorableConversionException(String message) {
        super(message);
    }
}
