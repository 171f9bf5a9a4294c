package com.apptimize;

/**
 * Thrown when the screen cannot be captured yet; the capture is retried later.
 */
public class CaptureException extends Exception {
    public CaptureException(String message) {
        super(message);
    }
}
