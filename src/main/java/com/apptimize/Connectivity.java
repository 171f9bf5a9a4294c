package com.apptimize;

/**
 * Tells whether the device can reach the network.
 */
public interface Connectivity {
    boolean isOffline();
}
