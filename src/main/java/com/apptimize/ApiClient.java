package com.apptimize;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The HTTP client of the metadata download: requests a URL over {@link HttpURLConnection} and
 * hands the JSON body to an {@link HttpCallback}.
 */
class ApiClient {
    static final String tag = ApiClient.class.getSimpleName();

    final Random random = new Random();

    /**
     * Requests {@code url}: a GET, or a POST of {@code body} when it is not empty. Runs on the
     * caller's thread and ends in exactly one of the callback's four methods.
     */
    void request(String url, String body, HttpCallback<JSONObject> callback) {
        HttpURLConnection conn;
        int status;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            if (body != null && body.length() > 0) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            }
            status = conn.getResponseCode();
        } catch (IOException e) {
            callback.onUnreachable();
            return;
        }
        try {
            if (status < 200 || status > 299) {
                callback.onFailure(conn);
                return;
            }
            JSONObject json;
            try {
                json = new JSONObject(read(conn.getInputStream()));
            } catch (IOException e) {
                callback.onAborted();
                return;
            } catch (JSONException e) {
                callback.onAborted();
                return;
            }
            callback.onSuccess(json, conn);
        } finally {
            conn.disconnect();
        }
    }

    JSONArray parseArray(InputStream is) {
        try {
            return new JSONArray(read(is));
        } catch (IOException e) {
            throw new JSONException(e.getMessage());
        }
    }

    private static String read(InputStream is) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = is.read(buffer); n != -1; n = is.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            is.close();
        }
    }
}
