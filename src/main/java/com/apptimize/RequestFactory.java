/*
 * Creates a connection request for a URI, a callback and header name-value pairs.
 */
package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.util.List;

public interface RequestFactory {
    ConnectionRequest createRequest(URI destinationUrl, ConnectionCallback callback, List<Pair<String, String>> headers);
}
