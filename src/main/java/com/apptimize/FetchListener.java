/*
 * Forwards each loaded image, with its URI and request id, to the image loader. The second
 * constructor argument is ignored.
 */
package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

class FetchListener implements ImageCallback {
    final ImageLoader loader;

    FetchListener(ImageLoader loader, KnownKeySet unused) {
        this.loader = loader;
    }

    @Override
    public void onImageLoaded(URI uri, Bitmap bitmap, int requestId) {
        loader.onBitmapLoaded(uri, bitmap, requestId);
    }
}
