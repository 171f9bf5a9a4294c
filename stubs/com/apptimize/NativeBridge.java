package com.apptimize;

/**
 * Stand-in for the bridge to the native hook engine, which cannot run on a JVM. Nothing creates
 * it; it holds what the engine's tasks read and never starts anything.
 */
class NativeBridge {
    static final String TAG = NativeBridge.class.getSimpleName();
    static Integer initResult;

    final String config = null;
    final Hub hub = new Hub();

    static void access$400(NativeBridge bridge, boolean async) {
        bridge.setIsRunningAsync(async);
    }

    private boolean runningAsync;

    void setIsRunningAsync(boolean async) {
        runningAsync = async;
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
            Log2.debug(tag, msg + detail);
        }
    }
}
