package com.apptimize;

import android.app.Activity;

/**
 * A {@link ActivityLifecycleListener} that forwards events to a delegate listener unless the SDK
 * is disabled, and notifies {@link Diagnostics} when the SDK became disabled during the call.
 */
class GuardedLifecycleListener implements ActivityLifecycleListener {
    private final ActivityLifecycleListener delegate;
    private final ApptimizeStateStore gate;

    public GuardedLifecycleListener(ApptimizeStateStore gate, ActivityLifecycleListener delegate) {
        this.gate = gate;
        this.delegate = delegate;
    }

    @Override
    public void onSessionEnded() {
        if (!(null != gate && gate.isDisabled())) {
            delegate.onSessionEnded();

            if (null != gate && gate.isDisabled()) {
                Diagnostics.onSdkDisabled();
            }
        }
    }

    @Override
    public void onSessionStarted(Activity activity) {
        if (!(null != gate && gate.isDisabled())) {
            delegate.onSessionStarted(activity);

            if (null != gate && gate.isDisabled()) {
                Diagnostics.onSdkDisabled();
            }
        }
    }

    @Override
    public void onForeground(Activity activity) {
        if (!(null != gate && gate.isDisabled())) {
            delegate.onForeground(activity);

            if (null != gate && gate.isDisabled()) {
                Diagnostics.onSdkDisabled();
            }
        }
    }
}
