package com.apptimize;

import android.app.Application;

/**
 * The SDK's hold on the host app: its class loader and its activity callbacks. Made on the main
 * thread by {@link HostAppCreateTask}.
 */
class HostApp {
    final ClassLoader classLoader;
    final ActivityCallbacksWrapper callbacks;

    HostApp(Application application, ClassLoader classLoader) {
        this.classLoader = classLoader;
        this.callbacks = new ActivityCallbacksWrapper(application);
    }
}
