package com.apptimize;

import android.widget.Button;

/**
 * Registers whether buttons are enabled. The property's key and setter name are hidden, so it binds no setter.
 */
public class ButtonBinder {
    public static void register(ViewRegistry registry) {
        registry.registerAndBind(Bindings.create("", ValueType.BOOLEAN, IdentityConverter.of(Boolean.class), Reflection.findMethod(Button.class, Boolean.TYPE, "")));
    }
}
