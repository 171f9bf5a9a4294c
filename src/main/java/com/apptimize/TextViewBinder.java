package com.apptimize;

import android.widget.TextView;

/**
 * Registers the text of text views. The property's key and setter name are hidden, so it binds no setter.
 */
public class TextViewBinder {
    public static void register(ViewRegistry registry) {
        registry.registerAndBind(Bindings.create("", ValueType.SINGLE, IdentityConverter.of(CharSequence.class), Reflection.findMethod(TextView.class, CharSequence.class, "")));
    }
}
