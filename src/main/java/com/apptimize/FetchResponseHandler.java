/*
 * Every outcome ends in exactly one hub.complete call with the task's URL and callback. Only
 * success passes the fetched set. A failure status, no connection and an unreadable body all pass
 * null, so the callback cannot tell these cases apart.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.Set;

/**
 * Keeps the list that a URL fetch brought and tells the waiting callback.
 */
class FetchResponseHandler implements HttpCallback<Set<String>> {
    final FetchUrlCallbackTask task;

    FetchResponseHandler(FetchUrlCallbackTask task) {
        this.task = task;
    }

    private void complete(Set<String> values) {
        task.task.dispatcher.hub.complete(task.task.url, values, task.task.callback);
    }

    @Override
    public void onSuccess(Set<String> response, HttpURLConnection conn) {
        complete(response);
    }

    @Override
    public void onFailure(HttpURLConnection conn) {
        complete(null);
    }

    @Override
    public void onUnreachable() {
        complete(null);
    }

    @Override
    public void onAborted() {
        complete(null);
    }
}
