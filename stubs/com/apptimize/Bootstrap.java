package com.apptimize;

import java.lang.reflect.Method;

/**
 * Stand-in for the native method-hooking engine as the view code uses it, which cannot run on a JVM:
 * {@link HookUtil} under the view code's names. It reports the engine inactive and installs no hook,
 * so the view code takes its own fallbacks.
 */
class Bootstrap extends HookUtil {
    static boolean available;

    static boolean isActive() {
        return false;
    }

    static void checkState() {
    }

    static boolean addHook(Method method, MethodHandler handler) {
        return false;
    }
}
