package com.apptimize;

/**
 * The SDK's logger under the name most of its classes use; see {@link SdkLog}.
 */
class ApptimizeLogger extends SdkLog {
    static boolean loopGuard;

    static void trace(String tag, String msg) {
        verbose(tag, msg);
    }

    static void logException(String tag, String msg, Throwable e) {
        error(tag, msg, e);
    }

    static void critical(String tag, String msg, Throwable e) {
        errorRelease(tag, msg, e);
    }
}
