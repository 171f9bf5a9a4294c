package com.apptimize;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

/**
 * The service every process of the app binds: its Messenger reaches the ServiceBridgeImpl of this process.
 */
public class ApptimizeService extends Service {
    static final String TAG = ApptimizeService.class.getSimpleName();
    Messenger messenger;

    @Override
    public void onCreate() {
        super.onCreate();
        messenger = new ServiceMessengerProvider(this).compute();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MessengerBinderProvider(this).compute();
    }
}
