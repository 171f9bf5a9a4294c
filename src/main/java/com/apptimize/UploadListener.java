/*
 * Declares the operations of an upload sink: closing, holding and releasing its queue, setting the
 * customer id and event types, adding entries with a priority, and marking events sent over a
 * connection.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

interface UploadListener {
    void close();

    void holdQueue();

    void releaseQueue();

    boolean isClosed();

    void setCustomerId(String userId);

    void setEventTypes(Set<EventSource> eventTypes);

    void addEntry(EntryBuilder<?, ?> entry, Priority priority);

    void markSent(List<JSONObject> events, HttpURLConnection connection);

    void onEventTypesMissing();
}
