package com.apptimize;

import android.app.Activity;
import android.view.View;

/**
 * Told of the fragment lifecycle calls that LifecycleDispatcher hooks.
 */
interface LifecycleListener {
    void onActivity(Object fragment, Activity activity);

    void onStarted(Object fragment);

    void onPaused(Object fragment);

    void onDestroyed(Object fragment);

    void onViewCreated(Object fragment, View view);
}
