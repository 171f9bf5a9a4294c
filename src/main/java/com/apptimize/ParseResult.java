package com.apptimize;

import org.json.JSONObject;

/**
 * A metadata body as {@link ExperimentParser} parsed it.
 */
class ParseResult extends JSONObject {
    ParseResult(String source) {
        super(source);
    }
}
