/*
 * Calls EventUploader.ensureHandlerThread for the uploader, then passes the whitelist set to
 * EventUploader.releaseDeferred.
 */
package com.apptimize;

import java.util.Set;

class WhitelistApplyTask extends FeatureFlags {

    final Set whitelist;

    final EventUploader holder;

    WhitelistApplyTask(
            EventUploader holder,
            Set whitelist
    ) {
		this.holder = holder;
		this.whitelist = whitelist;
	}

	@Override
	public void run() {
		EventUploader.ensureHandlerThread(holder);

		EventUploader.releaseDeferred(holder, whitelist);
	}
}
