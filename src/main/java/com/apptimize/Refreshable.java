package com.apptimize;

/**
 * Told to refresh after the engine has processed new experiment data.
 */
interface Refreshable {
    void refresh();
}
