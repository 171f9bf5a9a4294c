/*
 * Calls EventUploader.ensureHandlerThread for the uploader, then EventUploader.restoreState, in
 * that order.
 */
package com.apptimize;

class ReloadTask extends FeatureFlags {

    final EventUploader holder;

    ReloadTask(
            EventUploader holder
    ) {
		this.holder = holder;
	}

	@Override
	public void run() {
		EventUploader.ensureHandlerThread(holder);

		EventUploader.restoreState(holder);
	}
}
