/*
 * Compares every pixel with the top-left one and returns the smallest Rect enclosing all pixels
 * that differ, or null if none do.
 */
package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Finds the part of a bitmap that differs from its background, the colour of its top left pixel.
 */
class BoundsDetector {
    Rect detect(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // An empty bitmap has no pixel (0,0) to read.
        if (width == 0 || height == 0) {
            return null;
        }
        int background = bitmap.getPixel(0, 0);
        // Minimums start past the edges and maximums at -1, so the first differing pixel sets all
        // four.
        int left = width;
        int top = height;
        int right = -1;
        int bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (bitmap.getPixel(x, y) != background) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            return null;
        }
        // Rect's right and bottom are exclusive, so a single differing pixel at (3,5) gives
        // Rect(3,5,4,6).
        return new Rect(left, top, right + 1, bottom + 1);
    }
}
