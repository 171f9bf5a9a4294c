package com.apptimize;

import android.content.res.Resources;
import android.view.View;

/**
 * Registers the background colour of views. The property's key and setter name are hidden, so it binds no setter.
 */
public class ResourceBinder {
    public static void register(ViewRegistry registry, Resources res) {
        registry.registerAndBind(Bindings.create("", ValueType.SINGLE, new IntColorConverter(), Reflection.findMethod(View.class, Integer.TYPE, "")));
    }
}
