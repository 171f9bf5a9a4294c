package com.apptimize;

import java.util.Set;

class WhitelistApplyTask extends FeatureFlags {

    final Set whitelist;

    final HandlerThreadHolder holder;

    WhitelistApplyTask(
            HandlerThreadHolder holder,
            Set whitelist
    ) {
		this.holder = holder;
		this.whitelist = whitelist;
	}

	@Override
	public void run() {
		HandlerThreadHolder.ensureHandlerThread(holder);

		HandlerThreadHolder.releaseDeferred(holder, whitelist);
	}
}
