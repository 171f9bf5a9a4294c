/*
 * Picks a drawable source class by the runtime type of a platform drawable; each source made here
 * gets a null SDK context.
 */
package com.apptimize;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.Collections;

/**
 * Wraps a platform drawable into the drawable source that fits its type.
 */
class DrawableAdapter {
    /**
     * State lists are checked first and get an empty list of state sets; any other type, null
     * included, throws ConversionException carrying the drawable's text.
     */
    static AbstractDrawableSource wrap(Drawable drawable) {
        if (drawable instanceof StateListDrawable) {
            return new StateListDrawableSource(null, (StateListDrawable) drawable, Collections.<int[]>emptyList());
        }
        if (drawable instanceof BitmapDrawable) {
            return new DrawableHolder(null, (BitmapDrawable) drawable);
        }
        throw new ConversionException(String.valueOf(drawable));
    }
}
