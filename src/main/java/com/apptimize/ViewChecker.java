package com.apptimize;

import android.view.View;
import android.webkit.WebView;

import java.util.HashSet;
import java.util.Set;

/**
 * Looks at each view before it is wrapped: with the hook engine, the engine's state is checked the first time
 * a view class is seen. It also tells which views draw their own content.
 */
class ViewChecker {
    private final Set<Class<?>> seen = new HashSet<Class<?>>();

    ViewChecker(ViewWrapperFactory factory, ClassLoader loader, Environment environment) {
    }

    synchronized void inspect(View view) {
        if (!Bootstrap.isActive() || !seen.add(view.getClass())) {
            return;
        }
        Bootstrap.checkState();
    }

    static boolean isSpecial(View view) {
        return view instanceof WebView;
    }
}
