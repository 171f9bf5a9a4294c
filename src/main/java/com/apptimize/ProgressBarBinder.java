package com.apptimize;

import android.widget.ProgressBar;

/**
 * Registers the progress of progress bars. The property's key and setter name are hidden, so it binds no setter.
 */
public class ProgressBarBinder {
    public static void register(ViewRegistry registry) {
        registry.registerAndBind(Bindings.create("", ValueType.SINGLE, IdentityConverter.of(Integer.class), Reflection.findMethod(ProgressBar.class, Integer.TYPE, "")));
    }
}
