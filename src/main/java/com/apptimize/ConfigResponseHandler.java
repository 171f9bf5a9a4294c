/*
 * Handles a required config response: a non-null JSON object is parsed, turned into an experiment
 * for the given environment and stored in the shared state store. A parse failure is only logged,
 * so the stored experiment stays as it was. The endpoint and the warning message come from the
 * decoded string table.
 */
package com.apptimize;

import org.json.JSONObject;

class ConfigResponseHandler extends ResponseHandler<JSONObject> {
    final Environment env;
    final StateStore stateStore;
    /**
     * Decoded once at class load; index 0 is the endpoint name and index 1 the parse-failure log
     * message.
     */
    private static final String[] strings;

    static {
        strings = new String[] {
                decode(""),
                decode("")
        };
    }

    // Strings are stored XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 71;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interned so that equal decoded strings share one instance.
        return new String(chars).intern();
    }

    ConfigResponseHandler(StateStore stateStore, Environment env) {
        this.env = env;
        this.stateStore = stateStore;
    }

    @Override
    public boolean isRequired() {
        return true;
    }

    @Override
    public String getEndpoint() {
        return strings[0];
    }

    @Override
    public JSONObject getFallback() {
        return null;
    }

    @Override
    public void onResponse(JSONObject configJson) {
        // A null body is ignored and keeps whatever experiment the state store already holds.
        if (configJson != null) {
            try {
                ParseResult parsed = ExperimentParser.parse(configJson);
                Experiment experiment = Experiment.fromJson(parsed, env);
                stateStore.experiment.set(experiment);
            } catch (ConfigException e) {
                SdkLog.warningWithCause(StateStore.logTag, strings[1], e);
            }
        }
    }
}
