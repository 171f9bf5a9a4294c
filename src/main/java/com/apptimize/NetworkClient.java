/*
 * Reports the device offline when the connectivity service shows no active network, or one that
 * isn't connected.
 */
package com.apptimize;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers from the system's connectivity service whether the device is offline.
 */
public class NetworkClient implements Connectivity {
    private final Context context;

    public NetworkClient(Context context) {
        // Keeps the application context rather than the one passed in.
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean isOffline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without the service, the device counts as online.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, so the device is offline.
        return info == null || !info.isConnected();
    }
}
