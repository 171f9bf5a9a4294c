package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

interface UploadListener {
    void onStart();

    void onStop();

    void onFinish();

    boolean isActive();

    void onMessage(String message);

    void onResults(Set<EventSource> sources);

    void onRequest(EntryBuilder<?, ?> request, Priority result);

    void onResponse(List<JSONObject> events, HttpURLConnection connection);

    void onPause();
}
