package com.apptimize;

/**
 * The SDK's logger under another name; see {@link SdkLog}.
 */
class LogUtil extends SdkLog {
    static void notice(String tag, String msg) {
        info(tag, msg);
    }
}
