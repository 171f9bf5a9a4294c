package com.apptimize;

/**
 * Listener a Transport tells of its state changes.
 */
interface Settings {
    void onStateChanged();

    void onTick();
}
