/*
 * When run, passes the manager and the stored listener list to
 * ExperimentManager.notifyProcessedListeners while holding this task's own monitor.
 */
package com.apptimize;

import java.util.List;

class ProcessedListenersTask extends FeatureFlags {

	final List listeners;

	final ExperimentManager manager;

	ProcessedListenersTask(
			ExperimentManager manager,
			List listeners
	) {
		this.manager = manager;
		this.listeners = listeners;
	}

	@Override
	public void run() {
		synchronized (this) {
			ExperimentManager.notifyProcessedListeners(this.manager, this.listeners);
		}
	}
}
