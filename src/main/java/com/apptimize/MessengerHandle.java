package com.apptimize;

import android.app.Activity;

/**
 * Keeps a {@link ClientMessenger}'s connection to the app's sessions: connected while the app is in the foreground.
 */
class MessengerHandle implements ActivityLifecycleListener {
    final ClientMessenger owner;

    MessengerHandle(ClientMessenger owner, Placeholder marker) {
        this.owner = owner;
    }

    @Override
    public void onSessionStarted(Activity activity) {
        owner.setActive(false);
    }

    @Override
    public void onSessionEnded() {
        owner.setActive(true);
    }

    @Override
    public void onForeground(Activity activity) {
        owner.setActive(false);
    }
}
