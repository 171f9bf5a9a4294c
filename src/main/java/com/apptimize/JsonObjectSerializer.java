/*
 * Turns stored text back into a JSONObject; malformed text makes the constructor throw.
 */
package com.apptimize;

import org.json.JSONObject;

class JsonObjectSerializer implements Serializer<JSONObject> {
    @Override
    public JSONObject deserialize(String serialized) {
        return new JSONObject(serialized);
    }
}
