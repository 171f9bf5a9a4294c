/*
 * Calls EventUploader.ensureHandlerThread, then waits up to one second for the latch. Whether the
 * latch was counted down or the wait timed out, it then clears the uploader's flush latch, but
 * only if that still holds this same latch.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class LatchAwaitTask extends FeatureFlags {

    final CountDownLatch latch;

    final EventUploader holder;

    LatchAwaitTask(
            EventUploader holder,
            CountDownLatch latch
    ) {
		this.holder = holder;
		this.latch = latch;
	}

	@Override
	public void run() {
		try {
			EventUploader.ensureHandlerThread(holder);

			latch.await(1, TimeUnit.SECONDS);

			// release
			EventUploader.getFlushLatch(holder).compareAndSet(latch, null);
		}
		catch (final InterruptedException e) {
			// Restores the interrupt flag so callers can see it; the flush latch is not cleared on
			// this path.
			Thread.currentThread().interrupt();
		}
	}
}
