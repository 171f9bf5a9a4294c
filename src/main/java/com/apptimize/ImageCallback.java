package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

/**
 * Receives the result of an image fetch; the bitmap is null when the fetch failed.
 */
public interface ImageCallback {
    void onImageLoaded(URI uri, Bitmap bitmap, int requestId);
}
