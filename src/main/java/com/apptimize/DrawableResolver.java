/*
 * Maps drawables to URIs and back, caches drawables, and exposes the Resources that supply display
 * metrics.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;

public interface DrawableResolver {
    URI toUri(Drawable drawable) throws URISyntaxException;
    void cacheDrawable(Drawable drawable);
    Drawable loadDrawable(URI uri);
    Resources getResources();
}
