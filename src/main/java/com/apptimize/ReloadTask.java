package com.apptimize;

class ReloadTask extends FeatureFlags {

    final HandlerThreadHolder holder;

    ReloadTask(
            HandlerThreadHolder holder
    ) {
		this.holder = holder;
	}

	@Override
	public void run() {
		HandlerThreadHolder.ensureHandlerThread(holder);

		HandlerThreadHolder.restoreState(holder);
	}
}
