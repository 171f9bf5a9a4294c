package com.apptimize;

import android.webkit.WebView;

/**
 * Registers the page of web views. The property's key and setter name are hidden, so it binds no setter.
 */
public class WebViewBinder {
    public static void register(ViewRegistry registry) {
        registry.registerAndBind(Bindings.create("", ValueType.SINGLE, IdentityConverter.of(String.class), Reflection.findMethod(WebView.class, String.class, "")));
    }
}
