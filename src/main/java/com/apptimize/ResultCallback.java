/*
 * Receives one ActivityLifecycleListener result through onResult.
 */
package com.apptimize;

public interface ResultCallback {
    void onResult(final ActivityLifecycleListener result);
}
