/*
 * Wraps the string form of a metadata JSON object in a ParseResult, turning any JSONException into
 * a ConfigException with the same message.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a metadata body for {@link Experiment#fromJson}.
 */
final class ExperimentParser {
    private ExperimentParser() {
    }

    static ParseResult parse(JSONObject json) throws ConfigException {
        try {
            return new ParseResult(json.toString());
        } catch (JSONException e) {
            throw new ConfigException(e.getMessage());
        }
    }
}
