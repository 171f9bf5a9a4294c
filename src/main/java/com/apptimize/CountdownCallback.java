package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the preprocessing step's continuation once the last of its fetches has ended; a failed fetch counts only
 * in {@link Mode#ALWAYS}.
 */
class CountdownCallback implements Callback {
    final CallbackDispatcher dispatcher;
    final AtomicInteger remaining;
    final Flags callback;
    final Mode mode;

    CountdownCallback(CallbackDispatcher dispatcher, AtomicInteger remaining, Flags callback, Mode mode) {
        this.dispatcher = dispatcher;
        this.remaining = remaining;
        this.callback = callback;
        this.mode = mode;
    }

    @Override
    public void onLoaded(String key) {
        countDown();
    }

    @Override
    public void onFailed(String key) {
        if (mode == Mode.ALWAYS) {
            countDown();
        }
    }

    private void countDown() {
        if (remaining.decrementAndGet() == 0) {
            callback.run();
        }
    }
}
