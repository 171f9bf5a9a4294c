package com.apptimize;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class LatchAwaitTask extends FeatureFlags {

    final CountDownLatch latch;

    final HandlerThreadHolder holder;

    LatchAwaitTask(
            HandlerThreadHolder holder,
            CountDownLatch latch
    ) {
		this.holder = holder;
		this.latch = latch;
	}

	@Override
	public void run() {
		try {
			HandlerThreadHolder.ensureHandlerThread(holder);

			latch.await(1, TimeUnit.SECONDS);

			// release
			HandlerThreadHolder.getFlushLatch(holder).compareAndSet(latch, null);
		}
		catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
