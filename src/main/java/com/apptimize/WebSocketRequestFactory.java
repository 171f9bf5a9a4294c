/*
 * Implements RequestFactory by handing the destination URI, callback and header pairs, unchanged,
 * to a new ConnectionRequest and returning it.
 */
package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.util.List;

/**
 * Opens the dashboard's WebSocket connections.
 */
class WebSocketRequestFactory implements RequestFactory {
    @Override
    public ConnectionRequest createRequest(URI destinationUrl, ConnectionCallback callback, List<Pair<String, String>> headers) {
        return new ConnectionRequest(destinationUrl, callback, headers);
    }
}
