/*
 * Counts the latch down once while holding the uploader's lock, so the count-down is ordered with
 * any other code synchronized on that lock.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;

/**
 * A count down latch task.
 */
class LatchCountDownTask extends FeatureFlags {
    final CountDownLatch latch;
    final EventUploader uploader;
    LatchCountDownTask(EventUploader eventUploader, CountDownLatch latch) {
        this.uploader = eventUploader;
        this.latch = latch;
    }

    @Override
    public void run() {
        synchronized (EventUploader.getLock(uploader)) {
            latch.countDown();
        }
    }
}
