package com.apptimize;

/**
 * The dashboard endpoint that setup was given.
 */
class Defaults {
    private static volatile String endpoint;

    static void setEndpoint(String url) {
        endpoint = url;
    }

    static String endpoint() {
        return endpoint;
    }
}
