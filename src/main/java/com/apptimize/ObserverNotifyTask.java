/*
 * Passes the wrapped NotifyStateChangeTask's from, to and origin values to the listeners in its
 * manager, in iterator order; while Flags.enabled is set, only the first listener is called.
 */
package com.apptimize;

import java.util.Iterator;

class ObserverNotifyTask extends FeatureFlags {

    final NotifyStateChangeTask task;

    ObserverNotifyTask(
            NotifyStateChangeTask task
    ) {
		this.task = task;
	}

	@Override
	public void run() {
        // Read once before the loop, so a change to Flags.enabled during notification does not
        // affect this pass.
        final boolean stopAfterFirst = Flags.enabled;
        for (Iterator iterator = task.manager.listeners.iterator(); iterator.hasNext(); ) {
            final SyncCallback listener = (SyncCallback) iterator.next();

            listener.onChange(task.from, task.to, task.origin);

            if (stopAfterFirst) {
	            break;
            }
        }
    }
}
