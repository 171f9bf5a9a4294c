package com.apptimize;

import org.json.JSONException;

/**
 * Converts a value between its JSON form {@code S} and its view form {@code T}.
 */
public interface Converter<S, T> {
    S toJson(T value) throws JSONException;

    T fromJson(S json) throws JSONException;

    Class<S> getJsonClass();

    Class<T> getValueClass();
}
