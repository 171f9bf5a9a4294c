package com.apptimize;

/**
 * Told how the fetch of one prefetched list ended.
 */
interface Callback {
    void onLoaded(String key);

    void onFailed(String key);
}
