/*
 * Converts a color value to a JSON object of channels scaled from 0–255 down to 0.0–1.0, and back
 * again. Subclasses supply how channels are read out of the value and built into it.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ColorJsonConverter<T> implements Converter<JSONObject, T> {
    @Override
    public JSONObject toJson(T obj) throws JSONException {
        final int[] rgba = toRgbArray(obj);

        final JSONObject json = new JSONObject();
        json.put("", rgba[0] / 255.0);
        json.put("", rgba[1] / 255.0);
        json.put("", rgba[2] / 255.0);
        json.put("", rgba[3] / 255.0);
        return json;
    }

    protected abstract T fromRgb(int r, int g, int b);

    protected abstract int[] toRgbArray(T obj);

    @Override
    public T fromJson(JSONObject json) throws JSONException {
        // The 0.01 offset keeps truncation from losing a step: a stored fraction just under
        // 128/255, times 255.0, gives 127.99…, which casts to 127 without the offset and 128 with
        // it. Only three channels are passed to fromRgb.
        return fromRgb(
                (int) (0.01 + json.getDouble("") * 255.0),
                (int) (0.01 + json.getDouble("") * 255.0),
                (int) (0.01 + json.getDouble("") * 255.0));
    }

    @Override
    public Class<JSONObject> getJsonClass() {
        return JSONObject.class;
    }
}
