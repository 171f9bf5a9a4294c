/*
 * Maps between drawables and URIs using the two maps the image loader keeps, holding the loader's
 * monitor during each lookup. Resources come from the loader as well.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Serves the drawables that the image loader holds in memory.
 */
class CachedDrawableResolver implements DrawableResolver {
    final ImageLoader loader;

    CachedDrawableResolver(ImageLoader loader, KnownKeySet unused) {
        this.loader = loader;
    }

    @Override
    public URI toUri(Drawable drawable) throws URISyntaxException {
        synchronized (loader) {
            URI uri = loader.uriByDrawable.get(drawable);
            // A drawable the loader has no URI for is reported as a URISyntaxException carrying
            // the drawable's text, never as a null result.
            if (uri == null) {
                throw new URISyntaxException(String.valueOf(drawable), ImageLoader.TAG);
            }
            return uri;
        }
    }

    /**
     * Does nothing; lookups here read only what the loader itself put in its maps.
     */
    @Override
    public void cacheDrawable(Drawable drawable) {
    }

    @Override
    public Drawable loadDrawable(URI uri) {
        synchronized (loader) {
            return loader.drawablesByUri.get(uri);
        }
    }

    @Override
    public Resources getResources() {
        return loader.getResources();
    }
}
