package com.apptimize;

import java.util.concurrent.ExecutorService;

/**
 * The {@link ProviderHub} under the name its host fetch uses.
 */
class Controller extends ProviderHub {
    Controller(ExecutorService executor, Clock clock) {
        super(executor, clock);
    }
}
