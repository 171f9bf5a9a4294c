package com.apptimize;

class ThreadUtils {
    static boolean isMainThread() {
        return AppEnvironment.isMainThread();
    }
}
