package com.apptimize;

/**
 * The callback of an image requested by URI alone: loading the image into memory is all it asks.
 */
class UriRequestCallback extends FeatureFlags {
    final ImageLoader loader;

    UriRequestCallback(ImageLoader loader) {
        this.loader = loader;
    }
}
