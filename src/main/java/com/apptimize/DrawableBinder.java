package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Registers the background drawable of views, resolved through the image loader. The property's key and setter name are hidden, so it binds no setter.
 */
public class DrawableBinder {
    public static void register(ViewRegistry registry, Resources res, ImageLoader loader) {
        registry.registerAndBind(Bindings.create("", ValueType.SINGLE, DrawableConverter.forResolver(loader.createResolver()), Reflection.findMethod(View.class, Drawable.class, "")));
    }
}
