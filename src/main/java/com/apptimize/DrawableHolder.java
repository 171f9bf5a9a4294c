/*
 * Holds one bitmap drawable as a drawable source, hands that bitmap to a resolver's cache and
 * answers every merge with it.
 */
package com.apptimize;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * A drawable value made of one bitmap.
 */
public class DrawableHolder extends AbstractDrawableSource {
    private final BitmapDrawable drawable;

    public DrawableHolder(SdkContext sdkContext, BitmapDrawable drawable) {
        super(sdkContext);
        this.drawable = drawable;
    }

    public BitmapDrawable getDrawable() {
        return drawable;
    }

    @Override
    public void applyToDrawables(DrawableResolver resolver) {
        // Nothing is resolved here; the bitmap is only given to the resolver's cache.
        resolver.cacheDrawable(drawable);
    }

    @Override
    public Drawable mergeWith(AbstractDrawableSource drawableSource) {
        // The other source is ignored, so the result is always this holder's own drawable.
        return drawable;
    }

    @Override
    public String getDescription() {
        return String.valueOf(drawable);
    }
}
