package com.apptimize;

import android.graphics.drawable.Drawable;

/**
 * A drawable value of a view property: it names the drawables it is made of and merges with a new value.
 */
public abstract class AbstractDrawableSource {
    protected AbstractDrawableSource(SdkContext sdkContext) {
    }

    public abstract void applyToDrawables(DrawableResolver resolver);

    public abstract Drawable mergeWith(AbstractDrawableSource drawableSource);

    public abstract String getDescription();
}
