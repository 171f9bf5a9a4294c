/*
 * Holds an immutable, serializable record of three long values (firstSeen, lastSeen and count),
 * which can be read through package-private getters or written out as a JSONObject.
 */
package com.apptimize;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class TimeSpan implements Serializable {
    private final long firstSeen;
    private final long lastSeen;
    private final long count;

    TimeSpan(long firstSeen, long lastSeen, long count) {
        super();
        this.firstSeen = firstSeen;
        this.lastSeen = lastSeen;
        this.count = count;
    }

    /**
     * Builds a new JSONObject on each call, putting firstSeen, lastSeen and count in that order.
     */
    JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("", firstSeen);
        json.put("", lastSeen);
        json.put("", count);
        return json;
    }

    long getFirstSeen() {
        return firstSeen;
    }

    long getLastSeen() {
        return lastSeen;
    }

    long getCount() {
        return count;
    }
}
