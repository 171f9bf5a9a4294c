package com.apptimize;

import android.widget.ImageView;

/**
 * Registers the colour filter of image views. The property's key and setter name are hidden, so it binds no setter.
 */
public class ImageViewBinder {
    public static void register(ViewRegistry registry) {
        registry.registerAndBind(Bindings.create("", ValueType.SINGLE, new IntColorConverter(), Reflection.findMethod(ImageView.class, Integer.TYPE, "")));
    }
}
