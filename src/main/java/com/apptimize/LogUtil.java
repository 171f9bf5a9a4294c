package com.apptimize;

/**
 * The SDK's logger under another name; see {@link Log2}.
 */
class LogUtil extends Log2 {
    static void notice(String tag, String msg) {
        info(tag, msg);
    }
}
