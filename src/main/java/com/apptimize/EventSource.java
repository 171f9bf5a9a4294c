package com.apptimize;

/**
 * Where a tracked event comes from; its prefix starts the event's property keys.
 */
enum EventSource {
    CUSTOM("c"), DEVICE("d"), ENROLLMENT("e"), INTERNAL("i"), JSON("j"), METRIC("m");

    private final String prefix;

    EventSource(String prefix) {
        this.prefix = prefix;
    }

    String getKey() {
        return name().toLowerCase();
    }

    String getV3Prefix() {
        return prefix;
    }
}
