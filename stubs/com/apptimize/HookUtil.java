package com.apptimize;

import java.lang.reflect.Method;

/**
 * Stand-in for the native method-hooking engine, which cannot run on a JVM.
 * It reports the engine unavailable and installs no hook, so the SDK takes its own fallbacks.
 */
class HookUtil {
    static boolean canRun() {
        return false;
    }

    static boolean isEngineReady() {
        return false;
    }

    static void shutdownEngine() {
    }

    static boolean hasActiveCalls() {
        return false;
    }

    static boolean addHookIfAbsent(Method method, MethodHandler handler) {
        return false;
    }

    static boolean addHookIfAbsentWithArgs(Method method, MethodHandler handler) {
        return false;
    }
}
