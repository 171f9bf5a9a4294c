package com.apptimize;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Stand-in for the bridge to the native hook engine, which cannot run on a JVM. It holds what the
 * engine's tasks read, and its start runs those tasks; with no native library the init call fails
 * into NativeInitTask's own catch, so initResult stays null and nothing is hooked.
 */
class NativeBridge {
    static final String TAG = NativeBridge.class.getSimpleName();
    static Integer initResult;

    final String config = null;
    final Hub hub = new Hub();

    // The engine's native entry; no native library is loaded on a JVM, so a call fails.
    static native Integer initNative(long artStart, long artEnd, long artEndX, long compilerStart, long compilerEnd,
            long compilerEndX, long crashStart, long crashEnd, String callbackClass, String callbackMethod,
            String config, String loggerClass, String loggerMethod, int targetSdkVersion, long runtimeOffset,
            long threadOffset, long classOffset, long methodOffset, long fieldOffset, boolean qaLogs, boolean sampled);

    // The engine's start: the native init (no library addresses on a JVM), then the switch to async.
    void start(int targetSdkVersion) {
        for (Method method : NativeBridge.class.getDeclaredMethods()) {
            if (Modifier.isNative(method.getModifiers())) {
                new NativeInitTask(this, method, 0, 0, 0, 0, 0, 0, 0, 0, null, null, null, null, targetSdkVersion,
                        new UnsafeOffsets(), false).run();
            }
        }
        new DeferredInitTask(this).run();
    }

    void setIsRunningAsync(boolean async) {
    }

    int getIdlePollSeconds(boolean foreground) {
        return -1;
    }

    void runNow() {
    }

    static final class Hub {
        private final Log log = new Log();

        Log getLog() {
            return log;
        }
    }

    static final class Log {
        void debug(String tag, String msg, Object detail) {
            SdkLog.debug(tag, msg + detail);
        }
    }
}
