package com.apptimize;

import java.util.concurrent.ExecutorService;

/**
 * The {@link ProviderHub} under the name the engine uses.
 */
class Manager extends ProviderHub {
    Manager(ExecutorService executor, Clock clock) {
        super(executor, clock);
    }
}
