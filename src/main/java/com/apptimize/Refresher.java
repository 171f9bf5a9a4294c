package com.apptimize;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the engine's results going out: a change of data schedules a refresh after {@link #DELAY_MILLIS}; when the
 * refresh finds new data, the pending entries are sent to the metadata's targets.
 */
class Refresher {
    static final long DELAY_MILLIS = 30000L;

    public ExperimentManager engine;

    private final SessionTimer timer;
    private volatile boolean stopped;

    Refresher(Environment environment) {
        this.timer = environment.timers().create(new EnvironmentRefreshTask(this, environment));
    }

    void attach(ExperimentManager manager) {
        engine = manager;
    }

    void onDataChanged() {
        if (stopped) return;
        timer.schedule(DELAY_MILLIS);
    }

    void refreshNow() {
        if (stopped) return;
        ExecutorHolder.backgroundExecutor.submit(new SendPendingTask(this));
    }

    void stop() {
        stopped = true;
        timer.cancel();
    }

    // Posts the pending entries to each target (named by its string form) until one accepts them;
    // returns that connection, or null when none did.
    HttpURLConnection send(List targets, Experiment experiment, ExperimentResults snapshot,
                           Map<String, Object> userAttributes, Map<String, Object> customAttributes,
                           long lastSent, List<JSONObject> entries, ProcessState state) {
        byte[] body = new JSONArray(entries).toString().getBytes();
        for (Object target : targets) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(String.valueOf(target)).openConnection();
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
                int status = conn.getResponseCode();
                if (status >= 200 && status <= 299) {
                    return conn;
                }
            } catch (IOException e) {
                // try the next target
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }
}
