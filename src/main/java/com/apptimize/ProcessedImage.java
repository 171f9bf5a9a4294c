package com.apptimize;

import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

/**
 * A compressed screenshot: its bytes, the part of the screen it shows and the scale it was taken at.
 */
class ProcessedImage {
    static int check;

    final ImageProcessor processor;
    ByteArrayOutputStream data;
    Rect bounds;
    double scale;
    boolean fullFrame;

    ProcessedImage(ImageProcessor processor) {
        this.processor = processor;
    }
}
