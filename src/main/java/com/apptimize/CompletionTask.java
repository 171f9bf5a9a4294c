/*
 * Runs the callbacks waiting on one image request: it removes their list from the loader under
 * requestId first, so a repeat run finds nothing and returns.
 */
package com.apptimize;

import java.util.List;

class CompletionTask extends Flags {
    final ImageLoader loader;
    final int requestId;

    CompletionTask(ImageLoader loader, int requestId) {
        this.loader = loader;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        List<FeatureFlags> callbacks = loader.callbacksById.remove(requestId);
        if (callbacks == null) {
            return;
        }
        for (FeatureFlags callback : callbacks) {
            callback.run();
        }
    }
}
