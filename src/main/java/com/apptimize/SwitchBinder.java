package com.apptimize;

import android.widget.Switch;

/**
 * Registers the text of switches when on. The property's key and setter name are hidden, so it binds no setter.
 */
public class SwitchBinder {
    public static void register(ViewRegistry registry) {
        registry.registerAndBind(Bindings.create("", ValueType.SINGLE, IdentityConverter.of(CharSequence.class), Reflection.findMethod(Switch.class, CharSequence.class, "")));
    }
}
