package com.apptimize;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the next capture on the main thread after a delay; a new delay replaces the one pending.
 */
class CaptureScheduler extends Flags {
    static final long SETTLE_DELAY = 200L;

    final CaptureManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());

    CaptureScheduler(CaptureManager manager) {
        this.manager = manager;
    }

    void delay(long millis) {
        handler.removeCallbacks(this);
        handler.postDelayed(this, millis);
    }

    @Override
    public void run() {
        manager.capture();
    }
}
