/*
 * Every fetch outcome completes the hub under the key built from its host and path. Only success
 * carries the received set; failure, unreachable and aborted all complete with null.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.Set;

/**
 * Keeps the list that a host fetch brought.
 */
class ResponseListener implements HttpCallback<Set<String>> {
    final HostFetchTask task;

    ResponseListener(HostFetchTask task) {
        this.task = task;
    }

    /**
     * Reads the hub through the task's fetch task on every call rather than keeping its own
     * reference.
     */
    private ProviderHub hub() {
        return task.fetchTask.hub;
    }

    @Override
    public void onSuccess(Set<String> response, HttpURLConnection conn) {
        hub().complete(hub().host + hub().path, response, null);
    }

    @Override
    public void onFailure(HttpURLConnection conn) {
        hub().complete(hub().host + hub().path, null, null);
    }

    @Override
    public void onUnreachable() {
        hub().complete(hub().host + hub().path, null, null);
    }

    @Override
    public void onAborted() {
        hub().complete(hub().host + hub().path, null, null);
    }
}
