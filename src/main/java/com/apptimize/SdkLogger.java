package com.apptimize;

/**
 * The SDK's logger under another name; see {@link Log2}.
 */
class SdkLogger extends Log2 {
    static boolean switchEnabled;
}
