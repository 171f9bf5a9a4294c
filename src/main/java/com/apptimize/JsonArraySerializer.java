/*
 * Turns stored text back into a JSONArray; malformed text makes the constructor throw.
 */
package com.apptimize;

import org.json.JSONArray;

class JsonArraySerializer implements Serializer<JSONArray> {
    @Override
    public JSONArray deserialize(String serialized) {
        return new JSONArray(serialized);
    }
}
