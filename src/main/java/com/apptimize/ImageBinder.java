package com.apptimize;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Registers the image of image views, resolved through the image loader. The property's key and setter name are hidden, so it binds no setter.
 */
public class ImageBinder {
    public static void register(ViewRegistry registry, ImageLoader loader) {
        registry.registerAndBind(Bindings.create("", ValueType.SINGLE, DrawableConverter.forResolver(loader.createResolver()), Reflection.findMethod(ImageView.class, Drawable.class, "")));
    }
}
