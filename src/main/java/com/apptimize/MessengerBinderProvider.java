/*
 * Supplies the binder of the service's messenger, or null when the service's messenger field is
 * null.
 */
package com.apptimize;

import android.os.IBinder;

class MessengerBinderProvider extends NamedEntity<IBinder> {
    final ApptimizeService service;

    MessengerBinderProvider(ApptimizeService service) {
        this.service = service;
    }

    @Override
    public IBinder compute() {
        return service.messenger == null ? null : service.messenger.getBinder();
    }
}
