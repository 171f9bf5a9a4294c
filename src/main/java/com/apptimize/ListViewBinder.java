package com.apptimize;

import android.widget.ListView;

/**
 * Registers the divider height of list views. The property's key and setter name are hidden, so it binds no setter.
 */
public class ListViewBinder {
    public static void register(ViewRegistry registry) {
        registry.registerAndBind(Bindings.create("", ValueType.SINGLE, IdentityConverter.of(Integer.class), Reflection.findMethod(ListView.class, Integer.TYPE, "")));
    }
}
