package com.apptimize;

import android.view.ViewGroup;

/**
 * Registers whether view groups clip their children. The property's key and setter name are hidden, so it binds no setter.
 */
public class ViewGroupBinder {
    public static void register(ViewRegistry registry) {
        registry.registerAndBind(Bindings.create("", ValueType.BOOLEAN, IdentityConverter.of(Boolean.class), Reflection.findMethod(ViewGroup.class, Boolean.TYPE, "")));
    }
}
