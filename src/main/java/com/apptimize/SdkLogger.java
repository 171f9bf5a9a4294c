package com.apptimize;

/**
 * The SDK's logger under another name; see {@link SdkLog}.
 */
class SdkLogger extends SdkLog {
    static boolean switchEnabled;
}
