/*
 * Answers every drawable load with one shared 1x1 ALPHA_8 bitmap drawable and records each
 * requested URI, so callers can read the requests with copyUris and reset them with clearUris.
 * Caching a drawable and mapping a drawable back to a URI both throw
 * UnsupportedOperationException.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

class PlaceholderDrawableSource implements DrawableResolver {
    private List<URI> uris;
    private BitmapDrawable placeholderDrawable;
    private Bitmap placeholderBitmap;
    final ImageLoader owner;

    private PlaceholderDrawableSource(ImageLoader owner) {
        this.owner = owner;
        uris = new ArrayList<URI>();
        placeholderBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
        // This must run after owner is assigned, because getResources reads it.
        placeholderDrawable = new BitmapDrawable(getResources(), placeholderBitmap);
    }
    public synchronized void clearUris() {
        uris.clear();
    }
    /**
     * Returns a copy, so the caller's list does not change as later loads are recorded.
     */
    public synchronized List<URI> copyUris() {
        return new ArrayList<URI>(uris);
    }
    @Override
    public void cacheDrawable(Drawable drawable) {
        throw new UnsupportedOperationException();
    }
    @Override
    public URI toUri(Drawable drawable) {
        throw new UnsupportedOperationException();
    }
    @Override
    public synchronized Drawable loadDrawable(URI uri) {
        uris.add(uri);
        return placeholderDrawable;
    }
    @Override
    public Resources getResources() {
        return owner.getResources();
    }

    /**
     * Ignores its second argument.
     */
    PlaceholderDrawableSource(ImageLoader owner, KnownKeySet unused) {
        this(owner);
    }
}
